/*
 * Declares no members; VisitDaoImpl implements it with its own public methods.
 */
package app.visit;

public interface VisitDao {

}
