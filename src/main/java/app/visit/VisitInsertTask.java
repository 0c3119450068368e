package app.visit;

import j.m_2;

import java.util.concurrent.Callable;

/**
 * Inserts a visit inside a transaction.
 */
public class VisitInsertTask implements Callable<m_2> {

	public final VisitDaoImpl dao;
	
	public final Visit visit;
	
	

	public VisitInsertTask(
		final VisitDaoImpl dao,
		final Visit visit)
	{
		super();

		this.dao = dao;
		this.visit = visit;
	}

	
	@Override
	public m_2 call() {
		
		// The closing call sits in finally, so it runs even when the insert throws; n() runs only
		// on success.
		this.dao.database.c();
		try {
			
			this.dao.insertionAdapter.a(this.visit);
			this.dao.database.n();
			return m_2.a;
			
		} finally {
			
			this.dao.database.e();

		}
		
	}

	
}
