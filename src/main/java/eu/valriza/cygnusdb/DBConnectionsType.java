/*
 * Holds one connections_type row in memory, the inherited id and a name, read and written by
 * DBConnectionsTypeDao.
 */
package eu.valriza.cygnusdb;

public class DBConnectionsType extends DBModelDataBase {
	
	// private data members ----------------------------------------------------
    private String cnt_name;
	
	// constructors ------------------------------------------------------------
    public DBConnectionsType() {

    }

    /**
     * DBOpenHelper seeds types with id 0; that id is never stored, because save binds only the
     * name.
     */
    public DBConnectionsType(long i_id, String s_name) {
    	this.id = i_id;
    	this.cnt_name = s_name;
    }

	// public getter and setters -----------------------------------------------
    public String getName() {
        return cnt_name;
    }

    public void setName(String s_name) {
        this.cnt_name = s_name;
    }

}
