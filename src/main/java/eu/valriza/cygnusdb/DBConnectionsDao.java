/*
 * Reads and writes connections rows on one open SQLite database. Inserts go through a statement
 * compiled once in the constructor and rebound on each call, while updates and deletes match on
 * _id. The three read methods map the same eight-column projection onto a new DBConnections by
 * column position. The database passed in must stay open as long as this object is used, since the
 * compiled statement belongs to it.
 */
package eu.valriza.cygnusdb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale") public class DBConnectionsDao implements DBDao<DBConnections> {
	
	/**
	 * The placeholder order fixes the bind indices in save: 1 is the type id and 7 the working
	 * directory.
	 */
	private static final String INSERT = "insert into connections(connections_type_id,con_name,con_server,con_port,con_user,con_password,con_working_directory) values (?, ?, ?, ?, ?, ?, ?)"; 

	private SQLiteDatabase db;
	private SQLiteStatement insertStatement; 
	
	public DBConnectionsDao(SQLiteDatabase db) {
		this.db = db;
		// Compiled once and reused by every save; it is tied to this database handle.
		this.insertStatement = db.compileStatement(INSERT);
	}
	
	@Override
	public long save(DBConnections entity) {
		// Drops the values left from the previous insert before the new ones are bound.
		insertStatement.clearBindings();
		insertStatement.bindLong(1, entity.getConnectionsTypeId());
		// bindString rejects null, so name, server, user, password and working directory must all
		// be non-null to insert, although the schema allows NULL for the last three.
		insertStatement.bindString(2, entity.getName());
		insertStatement.bindString(3, entity.getServer());
		insertStatement.bindLong(4, entity.getPort());
		insertStatement.bindString(5, entity.getUser());
		insertStatement.bindString(6, entity.getPassword());
		insertStatement.bindString(7, entity.getWorkingDirectory());
		// Returns the new rowid, which equals _id because _id is declared INTEGER PRIMARY KEY; the
		// entity's own id is left unchanged.
		return insertStatement.executeInsert();
	}

	@Override
	public void update(DBConnections entity) {
		// ContentValues accepts null strings, so unlike save, an update can write NULL into the
		// nullable columns.
		ContentValues values = new ContentValues();
		values.put(DBConnectionsTable.DBConnectionsColumns.CONNECTIONS_TYPE_ID, entity.getConnectionsTypeId());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_NAME, entity.getName());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_SERVER, entity.getServer());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_PORT, entity.getPort());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_USER, entity.getUser());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_PASSWORD, entity.getPassword());
		values.put(DBConnectionsTable.DBConnectionsColumns.CON_WORKING_DIRECTORY, entity.getWorkingDirectory());
		// Matches the row by the inherited id; an id with no matching row changes nothing and
		// raises no error.
		db.update(DBConnectionsTable.TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(entity.getId()) });
	}

	@Override
	public void delete(DBConnections entity) {
		// Ids of 0 or below belong to objects never stored, so no delete is issued for them.
		if (entity.getId() > 0) {
			db.delete(DBConnectionsTable.TABLE_NAME, "_id = ?", new String[] { String.valueOf(entity.getId()) });
		}
	}
	
	@Override
	public DBConnections get(long i_id) {
		DBConnections model = null;
		// The projection order sets the cursor indices read below, 0 for _id through 7 for the
		// working directory, and the limit "1" returns at most one row.
		Cursor c = db.query(DBConnectionsTable.TABLE_NAME, 
				new String[]{ 
					"_id", 
					DBConnectionsTable.DBConnectionsColumns.CONNECTIONS_TYPE_ID, 
					DBConnectionsTable.DBConnectionsColumns.CON_NAME,
					DBConnectionsTable.DBConnectionsColumns.CON_SERVER,
					DBConnectionsTable.DBConnectionsColumns.CON_PORT,
					DBConnectionsTable.DBConnectionsColumns.CON_USER,
					DBConnectionsTable.DBConnectionsColumns.CON_PASSWORD,
					DBConnectionsTable.DBConnectionsColumns.CON_WORKING_DIRECTORY }, 
				"_id = ?",
                new String[] { String.valueOf(i_id) }, null, null, null, "1");
        // With no row for the id, model stays null and null is returned.
        if (c.moveToFirst()) {
        	model = new DBConnections();
        	model.setId(c.getLong(0));
        	model.setConnectionsTypeId(c.getLong(1));
        	model.setName(c.getString(2));
        	model.setServer(c.getString(3));
        	model.setPort(c.getInt(4));
        	model.setUser(c.getString(5));
        	model.setPassword(c.getString(6));
        	model.setWorkingDirectory(c.getString(7));
        }
        if ((c != null) && (!c.isClosed())) {
        	c.close();
        }
        return model;
	}

	@Override
	public List<DBConnections> getAll() {
		List<DBConnections> list = new ArrayList<DBConnections>();
 
        // Returns every row sorted by con_name; an empty table gives an empty list, not null.
        Cursor c = db.query(DBConnectionsTable.TABLE_NAME, 
        		new String[]{ 
        			"_id", 
        			DBConnectionsTable.DBConnectionsColumns.CONNECTIONS_TYPE_ID, 
 					DBConnectionsTable.DBConnectionsColumns.CON_NAME,
 					DBConnectionsTable.DBConnectionsColumns.CON_SERVER,
 					DBConnectionsTable.DBConnectionsColumns.CON_PORT,
 					DBConnectionsTable.DBConnectionsColumns.CON_USER,
 					DBConnectionsTable.DBConnectionsColumns.CON_PASSWORD,
 					DBConnectionsTable.DBConnectionsColumns.CON_WORKING_DIRECTORY }, 
 			null, null, null, null, DBConnectionsTable.DBConnectionsColumns.CON_NAME, null);
        
        if (c.moveToFirst()) {
            do {
            	DBConnections model = new DBConnections();
 
            	model.setId(c.getLong(0));
            	model.setConnectionsTypeId(c.getLong(1));
            	model.setName(c.getString(2));
            	model.setServer(c.getString(3));
            	model.setPort(c.getInt(4));
            	model.setUser(c.getString(5));
            	model.setPassword(c.getString(6));
            	model.setWorkingDirectory(c.getString(7));
            	
            	list.add(model);
            } 
            while (c.moveToNext());
        }
        if ((c != null) && (!c.isClosed())) {
        	c.close();
        }
        return list;
	}

	public DBConnections find(String name) {
		DBConnections model = null;
		// Both sides are compared in upper case, so a search for "mySrv" sends "MYSRV" and matches
		// a stored "MySrv".
		String hql = "select " +
                   "_id, " +
				   DBConnectionsTable.DBConnectionsColumns.CONNECTIONS_TYPE_ID + ", " + 
		           DBConnectionsTable.DBConnectionsColumns.CON_NAME + ", " +
				   DBConnectionsTable.DBConnectionsColumns.CON_SERVER + ", " +
				   DBConnectionsTable.DBConnectionsColumns.CON_PORT + ", " +
				   DBConnectionsTable.DBConnectionsColumns.CON_USER + ", " +
				   DBConnectionsTable.DBConnectionsColumns.CON_PASSWORD + ", " +
				   DBConnectionsTable.DBConnectionsColumns.CON_WORKING_DIRECTORY +
           " from " +  DBConnectionsTable.TABLE_NAME + " where upper(" +
		   DBConnectionsTable.DBConnectionsColumns.CON_NAME + ") = ? limit 1";
		Cursor c = null;
		try {
			// Locale.ROOT keeps the upper-casing the same on every device whatever its language
			// setting; a null name throws here before any query runs.
			c = db.rawQuery(hql, new String[] { name.toUpperCase(Locale.ROOT) });
        
	        if (c.moveToFirst()) {
	        	model = new DBConnections();
	        	
	        	model.setId(c.getLong(0));
	        	model.setConnectionsTypeId(c.getLong(1));
	        	model.setName(c.getString(2));
	        	model.setServer(c.getString(3));
	        	model.setPort(c.getInt(4));
	        	model.setUser(c.getString(5));
	        	model.setPassword(c.getString(6));
	        	model.setWorkingDirectory(c.getString(7));
	        }
	        if ((c != null) && (!c.isClosed())) {
	        	c.close();
	        }
		}
		catch (Exception e) {
			// The cursor is closed, and the error goes to the caller as in get and getAll.
			if ((c != null) && (!c.isClosed())) {
				c.close();
			}
			throw e;
		}
        return model;
	}
	
}
