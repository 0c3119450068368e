package app.visit;

import kotlin.Unit;

import java.util.concurrent.Callable;

/**
 * Inserts a visit inside a transaction.
 */
public class VisitInsertTask implements Callable<Unit> {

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
	public Unit call() {
		
		// The closing call sits in finally, so it runs even when the insert throws;
		// setTransactionSuccessful() runs only on success.
		this.dao.database.beginTransaction();
		try {
			
			this.dao.insertionAdapter.insert(this.visit);
			this.dao.database.setTransactionSuccessful();
			return Unit.INSTANCE;
			
		} finally {
			
			this.dao.database.endTransaction();

		}
		
	}

	
}
