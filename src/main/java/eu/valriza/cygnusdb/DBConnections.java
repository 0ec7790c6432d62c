/*
 * Holds one row of the connections table in memory: a type reference, name, server, port, user,
 * password and working directory, plus the id kept in the inherited base class. DBConnectionsDao
 * fills it from a cursor through the setters and reads it back through the getters when inserting
 * or updating. DBDataManagerImpl uses its id to choose between those two.
 */
package eu.valriza.cygnusdb;

public class DBConnections extends DBModelDataBase {
	
	// private data members ----------------------------------------------------
    private long connections_type_id;
    private String con_name;
    private String con_server;
    private int con_port;
    private String con_user;
    private String con_password;
    private String con_working_directory;

	
	// constructors ------------------------------------------------------------
    public DBConnections() {
    	
    }

    /**
     * Sets the inherited id directly; passing 0 marks the object as not yet stored, so
     * DBDataManagerImpl.saveDBConnections inserts it rather than updating.
     */
    public DBConnections(long i_id, long l_connections_type_id, String s_name, String s_server, int l_port, String s_user, String s_password, String s_working_directory) {
    	this.id = i_id;
        this.connections_type_id = l_connections_type_id;
    	this.con_name = s_name;
    	this.con_server = s_server;
    	this.con_port = l_port;
    	this.con_user = s_user;
    	this.con_password= s_password;
    	this.con_working_directory = s_working_directory;
    }


	// public getter and setters -----------------------------------------------
    public long getConnectionsTypeId() {
        return connections_type_id;
    }

    /**
     * Takes the _id of a connections_type row; the schema declares connections_type_id a foreign
     * key to that table.
     */
    public void setConnectionsTypeId(long l_connections_type_id) {
        this.connections_type_id = l_connections_type_id;
    }

    public String getName() {
        return con_name;
    }

    public void setName(String s_name) {
        this.con_name = s_name;
    }

    public String getServer() {
        return con_server;
    }

    public void setServer(String s_server) {
        this.con_server = s_server;
    }

    public int getPort() {
        return con_port;
    }

    public void setPort(int l_port) {
        this.con_port = l_port;
    }

    public String getUser() {
        return con_user;
    }

    public void setUser(String s_user) {
        this.con_user = s_user;
    }

    public String getPassword() {
        return con_password;
    }

    public void setPassword(String s_password) {
        this.con_password = s_password;
    }

    public String getWorkingDirectory() {
        return con_working_directory;
    }

    public void setWorkingDirectory(String s_working_Directory) {
        this.con_working_directory = s_working_Directory;
    }

}
