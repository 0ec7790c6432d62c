/*
 * Holds the table and column names that DBConnectionsDao uses in its queries, and builds or
 * rebuilds the connections table when DBOpenHelper asks for it. The schema links each connection
 * to one connections_type row and requires a unique, non-null name.
 */
package eu.valriza.cygnusdb;

import android.database.sqlite.SQLiteDatabase;

public class DBConnectionsTable {
	
	// table name --------------------------------------------------------------
    public static final String TABLE_NAME = "connections";

    // table columns -----------------------------------------------------------
    public static class DBConnectionsColumns {
    	
    	public static final String CONNECTIONS_TYPE_ID = "connections_type_id";
        public static final String CON_NAME = "con_name";
        public static final String CON_SERVER = "con_server";
        public static final String CON_PORT = "con_port";
        public static final String CON_USER = "con_user";
        public static final String CON_PASSWORD = "con_password";
        public static final String CON_WORKING_DIRECTORY = "con_working_directory";
        
    }

    // database creation sql statement -----------------------------------------
    public static void onCreate(SQLiteDatabase database) {
        StringBuilder sb = new StringBuilder();
        // The finished statement reads CREATE TABLE connections (_id INTEGER PRIMARY KEY,
        // connections_type_id INTEGER NOT NULL, ... FOREIGN KEY(connections_type_id) REFERENCES
        // connections_type(_id));
        sb.append("CREATE TABLE " + TABLE_NAME + " (");
        // INTEGER PRIMARY KEY makes _id the rowid, the value executeInsert returns in
        // DBConnectionsDao.save.
        sb.append("_id INTEGER PRIMARY KEY,");
        sb.append(DBConnectionsColumns.CONNECTIONS_TYPE_ID + " INTEGER NOT NULL, ");
        // UNIQUE makes the database refuse a second connection with exactly the same name.
        sb.append(DBConnectionsColumns.CON_NAME	+ " TEXT UNIQUE NOT NULL, ");
        sb.append(DBConnectionsColumns.CON_SERVER + " TEXT NOT NULL, ");
        sb.append(DBConnectionsColumns.CON_PORT + " INT NULL, ");
        sb.append(DBConnectionsColumns.CON_USER + " TEXT NULL, ");
        sb.append(DBConnectionsColumns.CON_PASSWORD + " TEXT NULL, ");
        sb.append(DBConnectionsColumns.CON_WORKING_DIRECTORY + " TEXT NULL, ");
        sb.append("FOREIGN KEY(" + DBConnectionsColumns.CONNECTIONS_TYPE_ID + ") REFERENCES connections_type(_id)");
        sb.append(");");
        database.execSQL(sb.toString());
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops the table with all its rows and creates it again empty, so nothing is carried
        // across versions.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
