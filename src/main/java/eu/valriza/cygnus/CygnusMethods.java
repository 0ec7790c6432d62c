/*
 * Stateless static helpers shared across the app: debug logging, number and string conversion,
 * file date and byte-size formatting, package info lookup, a zero-padded timestamp string and a
 * connectivity test.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/****************************************************************************************************
 *                                                                                                  *
 *                                      Cygnus Application                                          *
 *                                                                                                  *
 *      Methods class - used for different transformations common used methods                      *
 *                                                                                                  *
 *                                                                                                  *
 ****************************************************************************************************/

public class CygnusMethods {
  
  public static void SaveLog(String tag, String msg)   {
    Log.d(tag, msg);
  }
  
  /**
   * Throws NumberFormatException for null or non-numeric text; it does not catch this.
   */
  public static int StrToInt(String param) {
    return Integer.parseInt(param);
  }

  public static String IntToStr(int param) {
    return Integer.toString(param);
  }
  
  public static String LongToStr(long param) {
    return Long.toString(param);
  }
  
  /**
   * lastModified returns 0 for a missing file, so such a file is formatted as the epoch in the
   * default time zone.
   */
  public static String DateToStr(File file) {
    String s_last_mod = "";
    Locale loc = Locale.getDefault();
    s_last_mod = new SimpleDateFormat("yyyy-MM-dd HH:mm", loc).format(file.lastModified());
    return s_last_mod;
  }
  
  /**
   * Picks B, KB, MB or GB by repeated division by 1024, with no decimals below MB and two decimals
   * from MB up. The locale sets the decimal separator. Example: 5242880 becomes 5120 KB, then
   * 5.00MB.
   */
  public static String formatSize(Locale loc, long size) {
    String s_return = "";
    try {
      String s_mask = "%.0f";
      float f_size = size;
      String s_suffix = "B";
            
      if (size >= 1024) {
        s_suffix = "KB";
        // Long division truncates before the float conversion, so 1536 bytes becomes 1 and prints
        // "1KB".
        f_size = size / 1024;
        if (f_size >= 1024) {
          s_mask = "%.2f";
          s_suffix = "MB";
          f_size /= 1024;
          if (f_size >= 1024) {
            s_mask = "%.2f";
            s_suffix = "GB";
            f_size /= 1024;
          }
        }
      }
      s_return = (String.format(loc, s_mask, f_size))+s_suffix;
    } catch (Exception ww) {
      s_return = "";
    }
    return s_return;
  }
  
  /**
   * Mode 1 returns the package name, 2 the version name (which may itself be null), and 3 the
   * version code as text. Any other mode, or package info that cannot be read, gives "", and "?"
   * means reading the chosen field threw.
   */
  public static String GetAppInfo(Activity a_Activity, int i_mode) {
    String s_return =  "";
    PackageInfo pInfo = null;
    try {
      pInfo = a_Activity.getPackageManager().getPackageInfo(a_Activity.getPackageName(), 0);
    } catch(Exception ww) {
    }
    
    if(pInfo != null) {
 
      //PACKAGE NAME
      if(i_mode == 1) {
        s_return = "?";
        try {
          s_return = pInfo.applicationInfo.packageName.toString();
        } catch(Exception ww) {
        }
      }
      
      //VERSION NAME
      if(i_mode == 2) {
        s_return = "?";
        try {
          s_return = pInfo.versionName;
        } catch(Exception ww) {
        }
      }
      
      //VERSION CODE
      if(i_mode == 3) {
        s_return = "?";
        try {
          s_return = IntToStr(pInfo.versionCode);
        } catch(Exception ww) {
        }
      }
    }
    return s_return;
  }
  
  /**
   * Builds "YYYY-MM-DD HH:MM:SS" in local time, padding single digits with a leading zero; for
   * example, month 3 becomes "03". If Calendar throws, the fields stay empty and only the
   * separators are returned.
   */
  public static String GetDateTime() {
    String s_result = "";
    String mYear = "";
    String mMonth = "";
    String mDay = "";
    String mHour = "";
    String mMinute = "";
    String mSecond = "";
    try {
      Calendar c = Calendar.getInstance();
      mYear = CygnusMethods.IntToStr(c.get(Calendar.YEAR));
      // Calendar.MONTH is zero-based
      mMonth = CygnusMethods.IntToStr(c.get(Calendar.MONTH) + 1);
      mDay = CygnusMethods.IntToStr(c.get(Calendar.DAY_OF_MONTH));
      mHour = CygnusMethods.IntToStr(c.get(Calendar.HOUR_OF_DAY));
      mMinute = CygnusMethods.IntToStr(c.get(Calendar.MINUTE));
      mSecond = CygnusMethods.IntToStr(c.get(Calendar.SECOND));
    } catch(Exception ww) {
    }
    if(mMonth.length() == 1) {
      mMonth = "0"+mMonth;
    }
    if(mDay.length() == 1) {
      mDay = "0"+mDay;
    }
    if(mHour.length() == 1) {
      mHour = "0"+mHour;
    }
    if(mMinute.length() == 1) {
      mMinute = "0"+mMinute;
    }
    if(mSecond.length() == 1) {
      mSecond = "0"+mSecond;
    }
    s_result = mYear+"-"+mMonth+"-"+mDay+" "+mHour+":"+mMinute+":"+mSecond;
    return s_result;
  }
  
  /**
   * Stricter than doCheck in CygnusLicenceService: only isConnected counts, not isAvailable.
   */
  public static boolean CheckConn(Context c)   {
    boolean b_connection = false;
    try {
      ConnectivityManager connectivity = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity == null) {
        b_connection = false;
      } else {
        NetworkInfo network_info = connectivity.getActiveNetworkInfo();
        if (network_info == null) {
          b_connection = false;
        } else {
          if (network_info.isConnected()) {
            b_connection = true;
          } else {
            b_connection = false;
          }
        }
      }
    } catch (Exception ww) {
      b_connection = false;
    }
    return b_connection;
  }
}
