/*
 * Reads and writes connections_type rows, each an id and a name, on one open database. Inserts
 * reuse a statement compiled in the constructor, and updates and deletes match on _id. The read
 * methods map _id and cnt_name by column position onto new DBConnectionsType objects.
 */
package eu.valriza.cygnusdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBConnectionsTypeDao implements DBDao<DBConnectionsType> {
	
	/**
	 * Binds only the name, so the id held by the entity is never written on insert.
	 */
	private static final String INSERT = "insert into connections_type(cnt_name) values (?)"; 

	private SQLiteDatabase db;
	private SQLiteStatement insertStatement; 
	
	public DBConnectionsTypeDao(SQLiteDatabase db) {
		this.db = db;
		this.insertStatement = db.compileStatement(INSERT);
	}
	
	@Override
	public long save(DBConnectionsType entity) {
		insertStatement.clearBindings();
		insertStatement.bindString(1, entity.getName());
		// Returns the rowid of the new row; bindString rejects a null name before the insert runs.
		return insertStatement.executeInsert();
	}

	@Override
	public void update(DBConnectionsType entity) {
		ContentValues values = new ContentValues();
		values.put("cnt_name", entity.getName());
		db.update("connections_type", values, "_id = ?", new String[] { String.valueOf(entity.getId()) });
	}

	@Override
	public void delete(DBConnectionsType entity) {
		// Objects with id 0 or below were never stored, so no delete is issued.
		if (entity.getId() > 0) {
			db.delete("connections_type", "_id = ?", new String[] { String.valueOf(entity.getId()) });
		}
	}
	
	@Override
	public DBConnectionsType get(long i_id) {
		DBConnectionsType model = null;
		// Limit "1" returns at most one row; with none, null is returned.
		Cursor c = db.query("connections_type", 
				new String[]{ "_id", "cnt_name" }, 
				"_id = ?",
                new String[] { String.valueOf(i_id) }, null, null, null, "1");
        if (c.moveToFirst()) {
        	model = new DBConnectionsType();
        	model.setId(c.getLong(0));
        	model.setName(c.getString(1));
        }
        if ((c != null) && (!c.isClosed())) {
        	c.close();
        }
        return model;
	}

	@Override
	public List<DBConnectionsType> getAll() {
		List<DBConnectionsType> list = new ArrayList<DBConnectionsType>();
 
        // Sorted by cnt_name; an empty table yields an empty list.
        Cursor c = db.query("connections_type", 
        		new String[]{ "_id", "cnt_name" }, 
        		null, null, null, null, "cnt_name", null);
        
        if (c.moveToFirst()) {
            do {
            	DBConnectionsType model = new DBConnectionsType();
 
            	model.setId(c.getLong(0));
            	model.setName(c.getString(1));
            	
            	list.add(model);
            } while (c.moveToNext());
        }
        if ((c != null) && (!c.isClosed())) {
        	c.close();
        }
        return list;
	}

	public DBConnectionsType find(String name) {
		DBConnectionsType model = null;
		String hql = "select _id, cnt_name from connections_type where upper(cnt_name) = ? limit 1";
		// The argument is upper-cased with the device's default locale, so the result depends on
		// it: under a Turkish default, "i" becomes "İ" rather than "I". A null name throws here.
		Cursor c = db.rawQuery(hql, new String[] { name.toUpperCase(Locale.getDefault()) });
        
        if (c.moveToFirst()) {
        	model = new DBConnectionsType();
        	
        	model.setId(c.getLong(0));
        	model.setName(c.getString(1));
        }
        if ((c != null) && (!c.isClosed())) {
        	c.close();
        }
        return model;
	}
	
}
