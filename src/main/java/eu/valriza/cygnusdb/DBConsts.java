/*
 * Gives fixed names for the database file and its full path on the device.
 */
package eu.valriza.cygnusdb;

import android.os.Environment;

public class DBConsts {
	
    private DBConsts() {
    }
    
    private static final String APP_PACKAGE_NAME = "eu.valriza.cygnus";
    
    public static final String DATABASE_NAME = "cygnus.db";

    /**
     * With a data directory of /data this gives /data/data/eu.valriza.cygnus/databases/cygnus.db.
     */
    public static final String DATABASE_PATH = Environment.getDataDirectory() + "/data/" + APP_PACKAGE_NAME +"/databases/" + DATABASE_NAME;

}
