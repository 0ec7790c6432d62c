/*
 * Opens the database once through DBOpenHelper and routes each DBDataManager call to one of two
 * DAOs that share that handle. A saved connection type is always inserted, while a connection is
 * inserted or updated depending on its id.
 */
package eu.valriza.cygnusdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBDataManagerImpl implements DBDataManager {
	
	private Context context;
	private SQLiteDatabase db;
	
	private DBConnectionsTypeDao connections_typeDao;
	private DBConnectionsDao connectionsDao;

	public DBDataManagerImpl(Context context) {
		this.context = context;
		SQLiteOpenHelper openHelper = new DBOpenHelper(this.context);
		// Opening the writable database runs DBOpenHelper.onCreate or onUpgrade when needed. It
		// must happen before the DAOs are built, because each compiles its insert statement
		// against this handle.
		this.db = openHelper.getWritableDatabase();
		this.connections_typeDao = new DBConnectionsTypeDao(this.db);
		this.connectionsDao = new DBConnectionsDao(this.db);
	}

	/**
	 * Returns the same handle the DAOs use, so a caller that closes it leaves both DAOs unusable.
	 */
	public SQLiteDatabase getDb() {
		return this.db;
	}

	@Override
	public DBConnectionsType getDBConnectionsType(long db_connections_typeId) {
		return connections_typeDao.get(db_connections_typeId);
	}

	@Override
	public List<DBConnectionsType> getAllDBConnectionsType() {
		return connections_typeDao.getAll();
	}
	
	@Override
	public DBConnectionsType findDBConnectionsType(String name) {
		return connections_typeDao.find(name);
	}

	@Override
	public long saveDBConnectionsType(DBConnectionsType db_connections_type) {
		return connections_typeDao.save(db_connections_type);
	}
	
	@Override
	public void deleteDBConnectionsType(DBConnectionsType db_connections_type) {
		connections_typeDao.delete(db_connections_type);
	}
    
	@Override
	public DBConnections getDBConnections(long db_connectionsId) {
        return connectionsDao.get(db_connectionsId);
	}

	@Override
	public List<DBConnections> getAllDBConnections() {
		return connectionsDao.getAll();
	}
	
	@Override
	public DBConnections findDBConnections(String name) {
		return connectionsDao.find(name);
	}

	@Override
	public long saveDBConnections(DBConnections db_connections) {
        // Stays 0 on the update path, so callers get a row id only for new connections: id 0
        // inserts and returns the new rowid, while id 5 updates row 5 and returns 0.
        long l_return = 0;
        if (db_connections.getId() == 0) {
            l_return = connectionsDao.save(db_connections);
        }
        else {
            connectionsDao.update(db_connections);
        }
        return l_return;
	}
	
	@Override
	public void deleteDBConnections(DBConnections db_connections) {
		connectionsDao.delete(db_connections);
	}
	
}
