/*
 * Creates the app's SQLite database on first open and rebuilds its tables when DATABASE_VERSION is
 * raised. On creation it builds connections_type, fills it with one row per entry of a string
 * array resource, and then builds connections, so the types exist before any connection refers to
 * them.
 */
package eu.valriza.cygnusdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.valriza.cygnus.R;

public class DBOpenHelper extends SQLiteOpenHelper {
	
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cygnus";
    
    private Context context;
    
    DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // connections_type table
        DBConnectionsTypeTable.onCreate(db);

        //load connections_type data
        DBConnectionsTypeDao connections_typeDao = new DBConnectionsTypeDao(db);
        // Each string in the array becomes one row, inserted in array order. The DAO works on the
        // db passed in, because calling getWritableDatabase inside onCreate fails as a recursive
        // open.
        String[] connections_types = context.getResources().getStringArray(R.array.connections_type_map_array_value);
        for (String connections_type_name : connections_types) {
        	connections_typeDao.save(new DBConnectionsType(0, connections_type_name));
        }

        // connections table
        DBConnectionsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the stored version is below DATABASE_VERSION;
        // DBConnectionsTable.onUpgrade drops every connection row, so stored connections do not
        // survive a version change.
        DBConnectionsTypeTable.onUpgrade(db, oldVersion, newVersion);
        DBConnectionsTable.onUpgrade(db, oldVersion, newVersion);
    }

}
