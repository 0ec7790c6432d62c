/*
 * Base for stored models, which holds a long id behind a getter and setter.
 */
package eu.valriza.cygnusdb;

public abstract class DBModelDataBase {

	// the row's _id ------------------------------------------------------------
	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long l_id) {
		this.id = l_id;
	}
}
