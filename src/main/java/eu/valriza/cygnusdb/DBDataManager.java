/*
 * Declares the single entry point for both tables: lookup by id, full lists, lookup by name, saves
 * and deletes for connection types and connections.
 */
package eu.valriza.cygnusdb;

import java.util.List;

public interface DBDataManager {
	
	//DBConnectionsType
	public DBConnectionsType getDBConnectionsType(long db_connections_typeId);
	public List<DBConnectionsType> getAllDBConnectionsType();
	public DBConnectionsType findDBConnectionsType(String db_connections_typeName);
	public long saveDBConnectionsType(DBConnectionsType db_connections_type);
	public void deleteDBConnectionsType(DBConnectionsType db_connections_type);
	
	//DBConnections
	public DBConnections getDBConnections(long db_connectionsId);
	public List<DBConnections> getAllDBConnections();
	public DBConnections findDBConnections(String db_connectionsName);
	/**
	 * The returned long is a row id for an insert; DBDataManagerImpl returns 0 when it updates an
	 * existing connection instead.
	 */
	public long saveDBConnections(DBConnections db_connections);
	public void deleteDBConnections(DBConnections db_connections);

}
