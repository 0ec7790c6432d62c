/*
 * Creates the connections_type table, with an integer key and a unique, non-null name. On upgrade
 * it drops the table and creates it again, so its rows are lost whatever the two versions are.
 */
package eu.valriza.cygnusdb;

import android.database.sqlite.SQLiteDatabase;

public class DBConnectionsTypeTable {

	// table name --------------------------------------------------------------
    public static final String TABLE_NAME = "connections_type";

    // database creation sql statement -----------------------------------------
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, cnt_name TEXT UNIQUE NOT NULL);");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
