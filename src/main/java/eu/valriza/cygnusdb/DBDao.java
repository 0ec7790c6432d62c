/*
 * Data-access contract for one entity type: save, update, delete, get by id, and get all.
 */
package eu.valriza.cygnusdb;

import java.util.List;

public interface DBDao<T> {

	long save(T entity);

	void update(T entity);

	void delete(T entity);

	T get(long id);

	List<T> getAll();
}
