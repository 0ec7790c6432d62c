/*
 * Gathers static helpers used across the app: debug logging and toasts, number, date and size
 * formatting, a network check, FTP task launching, display-language selection, file and intent
 * helpers, and first-run and rating dialogs. FtpConn either reuses a caller's CygnusFtpDataRecord
 * or builds one through NewCygnusFtpDataRecord from the stored connection, then hands it to
 * CygnusAsyncFtp.DoBackgroundTask. serviceRate and showRateDialog share three long settings in
 * CygnusConfigurations (install, last shown, last clicked). That shared state decides whether the
 * rating prompt appears again. Most helpers catch every exception and return an empty string, null
 * or false instead of throwing.
 */
package eu.valriza.cygnus;

import Environment2.Environment2_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import eu.valriza.cygnusdb.DBConnections;
import eu.valriza.cygnusdb.DBConnectionsType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Holds no state of its own; every member is static, and persistent state lives in
 * SharedPreferences and CygnusConfigurations.
 */
public class AppMethods {

    // Test
    public static void SaveLogTest3(String s_tag, String s_message) {
        // Public entry that reaches the private SaveLog, so callers outside the class can write a
        // debug line.
        SaveLog(s_tag,s_message);
    }

    public static void showToastTest3(Context con, String toast_message) {
        // Public entry to the private showToast, which always uses the long toast duration.
        showToast(con, toast_message);
    }

    // Save message to log
    private static void SaveLog(String s_tag, String s_message) {
        // Writes at debug level, so the message appears in logcat under the given tag.
        Log.d(s_tag,s_message);
    }

    // Create and show toast
    private static void showToast(Context con, String toast_message) {
        int toast_time = Toast.LENGTH_LONG;
        Toast.makeText(con, toast_message, toast_time).show();
    }

    // Events info
    public static void SaveLogOnEvent(int i_mode, String s_msg) {
        // Bit mask of the event sources to log. A mode passes only if all its bits are in the
        // mask, so with the mask at 0, only i_mode 0 passes, and it is logged as "Unknown-" plus
        // the message.
        int i_mode_evet_show = 0;
        if ((i_mode_evet_show & i_mode) == i_mode) {
            String s_activity;
            // Each case is a single bit (1, 2, 4, 8, 32). A combined value such as 3 falls to the
            // default label.
            switch (i_mode) {
                case 1:
                    s_activity = "main";
                    break;
                case 2:
                    s_activity = "editor";
                    break;
                case 4:
                    s_activity = "ftp";
                    break;
                case 8:
                    s_activity = "preferences";
                    break;
                case 32:
                    s_activity = "inherited";
                    break;
                default:
                    s_activity = "Unknown";
                    break;
            }
            SaveLog("LogCygnus1", s_activity+"-"+s_msg);
        }
    }

    // Show messages from service
    public static void showToastService(Context con, int mode, String s_data) {
        // An unmatched mode leaves the message empty, and an empty toast is still shown.
        String s_message = "";
        switch (mode) {
            case 0:
                s_message = s_data;
                break;
            case 1:
                s_message = con.getResources().getString(R.string.ftp_operations_is_finished);
                break;
            case 2:
                s_message = con.getResources().getString(R.string.ftp_operations_invalid)+" "+con.getResources().getString(R.string.ftp_operations_is_mandatory);
                break;
            case 3:
                s_message = con.getResources().getString(R.string.ftp_operations_invalid)+" "+con.getResources().getString(R.string.ftp_operations_port_range);
                break;
            case 4:
                // s_data is put into the connection-exists text through its format placeholder,
                // after the common "invalid" prefix.
                s_message = con.getResources().getString(R.string.ftp_operations_invalid)+" "+String.format(con.getResources().getString(R.string.ftp_operations_connection_already_exists),s_data);
                break;
            case 5:
                s_message = con.getResources().getString(R.string.file_operations_is_finished);
                break;
        }
        showToast(con, s_message);
    }

    // String, StringBuilder to Integer
    public static int StrToInt(String param) {
        // No try block: text that is not a decimal int throws NumberFormatException to the caller,
        // and null does too.
        return Integer.parseInt(param);
    }

    // Integer to String
    public static String IntToStr(int param) {
        return Integer.toString(param);
    }

    // Long to String
    public static String LongToStr(long param) {
        return Long.toString(param);
    }

    // File date to string
    public static String FileDateToStr(File f) {
        Locale loc = Locale.getDefault();
        // File.lastModified returns 0 for a missing file, so a missing file is formatted as the
        // epoch in the device's time zone.
        String s_last_mod  = new SimpleDateFormat("yyyy-MM-dd HH:mm", loc).format(f.lastModified());
        return s_last_mod;
    }

    // Date to string
    public static String DateToStr(Date d_date) {
        Locale loc = Locale.getDefault();
        // A new SimpleDateFormat is made on each call, so calls from several threads do not share
        // a formatter.
        String s_last_mod  = new SimpleDateFormat("yyyy-MM-dd HH:mm", loc).format(d_date);
        return s_last_mod;
    }

    // Size to string
    public static String formatSize(Locale loc, long size) {
        // Stays empty only if formatting throws, for example on a null Locale.
        String s_return = "";
        try {
            String s_mask = "%.0f";
            float f_size = size;
            String s_suffix = "B";

            // Sizes under 1024 keep the "%.0f" mask with suffix B, so 512 becomes "512B".
            if (size >= 1024) {
                s_suffix = "KB";
                // The division is done on long values before the float is assigned, so the KB
                // figure drops its fraction: 1536 gives 1 and "1KB".
                f_size = size / 1024;
                if (f_size >= 1024.0F) {
                    // MB and GB use two decimals: 5242880 gives 5120 KB, then 5.00 and "5.00MB".
                    s_mask = "%.2f";
                    s_suffix = "MB";
                    f_size = f_size / 1024.0F;
                    if (f_size >= 1024.0F) {
                        s_mask = "%.2f";
                        s_suffix = "GB";
                        f_size = f_size / 1024.0F;
                    }
                }
            }
            // The locale controls the decimal separator, so the same size may print with a comma
            // or a point.
            s_return = String.format(loc, s_mask, f_size)+s_suffix;
        } catch (Exception e) {}
        return s_return;
    }

    // Application info
    public static String GetAppInfo(Activity a_Activity, int i_mode) {
        // Mode 1 gives the package name, 2 the version name, and 3 the version code as text. Any
        // other mode, or a failed package lookup, returns "".
        String s_return = "";
        PackageInfo pInfo = null;
        try {
            pInfo = a_Activity.getPackageManager().getPackageInfo(a_Activity.getPackageName(), 0);
        } catch (Exception e) {}
        if (pInfo != null) {
            if (i_mode == 1) {
                // "?" stays as the result when reading the field throws.
                s_return = "?";
                try {
                    s_return = pInfo.applicationInfo.packageName.toString();
                } catch (Exception e) {}
            }
            if (i_mode == 2) {
                s_return = "?";
                try {
                    s_return = pInfo.versionName;
                } catch (Exception e) {}
            }
            if (i_mode == 3) {
                s_return = "?";
                try {
                    s_return = IntToStr(pInfo.versionCode);
                } catch (Exception e) {}
            }
        }
        return s_return;
    }

    // Get date and time
    public static String GetDateTime() {
        // Each field starts empty, so if the Calendar steps throw, the result is "-- ::". The
        // padding below skips empty strings because their length is 0.
        String mYear = "";
        String mMonth = "";
        String mDay = "";
        String mHour = "";
        String mMinute = "";
        String mSecond = "";
        // Get date
        try {
            final Calendar c = Calendar.getInstance();
            mYear = IntToStr(c.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based
            mMonth = IntToStr(c.get(Calendar.MONTH) + 1);
            mDay = IntToStr(c.get(Calendar.DAY_OF_MONTH));
            mHour = IntToStr(c.get(Calendar.HOUR_OF_DAY));
            mMinute = IntToStr(c.get(Calendar.MINUTE));
            mSecond = IntToStr(c.get(Calendar.SECOND));
        } catch (Exception e) {
        }
        // Pads one-digit values to two digits, so month 3 becomes "03" and minute 5 becomes "05",
        // which gives a fixed-width "yyyy-MM-dd HH:mm:ss" text.
        if (mMonth.length() == 1) {
            mMonth = "0" + mMonth;
        }
        if (mDay.length() == 1) {
            mDay = "0" + mDay;
        }
        if (mHour.length() == 1) {
            mHour = "0" + mHour;
        }
        if (mMinute.length() == 1) {
            mMinute = "0" + mMinute;
        }
        if (mSecond.length() == 1) {
            mSecond = "0" + mSecond;
        }
        String result = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
        return result;
    }

    // Check connection
    public static boolean CheckConn(Context c) {
        // Returns true only when an active network exists and reports itself connected. A missing
        // service, no active network or an exception all give false.
        boolean b_connection = false;
        try {
            // The first information is whether or not connected to connectivity
            ConnectivityManager connectivity = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                b_connection = false;
            } else {
                NetworkInfo network_info = connectivity.getActiveNetworkInfo();
                if (network_info == null) {
                    b_connection = false;
                } else
                if (network_info.isConnected()) {
                    b_connection = true;
                } else {
                    b_connection = false;
                }
            }
        } catch (Exception e) {
        }
        return b_connection;
    }

    // FTP connection
    public static void FtpConn(CygnusApplication CygnusDBApp, Activity a_activity, boolean b_ApplicationVersionPro, int i_active_panel, int i_thread_mode, int i_mode, String s_ftp_connection_name, Handler main_Handler, CygnusFtpDataRecord cfdr, boolean b_change_to_parent_dir, boolean b_change_to_working_dir, String s_work_dir, String s_current_dir, ArrayList<File> al_file, ArrayList<MyObject> al_my_object, File path_source_base, String path_destionation, boolean b_first_connect) {
        // Builds a separate Resources object from the activity's assets, display metrics and
        // configuration. The background task and the error toast read strings from it.
        Resources res = new Resources(a_activity.getAssets(), a_activity.getResources().getDisplayMetrics(), a_activity.getResources().getConfiguration());

        CygnusFtpDataRecord cfdr_local;
        if (cfdr != null) {
            // Get mFTPClient
            cfdr_local = cfdr;
            // A reused record may hold no client yet, so a plain FTPClient is created. An FTPS
            // connection is picked only when a new record is built.
            if (cfdr_local.mFTPClient==null) {
                cfdr_local.mFTPClient = new FTPClient();
            }
            // Get other data
            if (i_thread_mode != cfdr_local.mThreadMode) cfdr_local.mThreadMode = i_thread_mode;
            if (i_mode != cfdr_local.mMode) cfdr_local.mMode = i_mode;
            if (b_change_to_parent_dir != cfdr_local.mChangeToParentDir) cfdr_local.mChangeToParentDir = b_change_to_parent_dir;
            if (b_change_to_working_dir != cfdr_local.mChangeToWorkingDir) cfdr_local.mChangeToWorkingDir = b_change_to_working_dir;
            if (s_work_dir != cfdr_local.mWorkDir) cfdr_local.mWorkDir = s_work_dir;
            if (s_current_dir != cfdr_local.mCurrentDir) cfdr_local.mCurrentDir = s_current_dir;
        } else {
            // A record built here starts from the stored connection and ignores the other
            // parameters of the reused-record branch.
            cfdr_local = NewCygnusFtpDataRecord(CygnusDBApp, s_ftp_connection_name, b_first_connect, s_work_dir, s_current_dir, i_active_panel, i_mode);
        }
        // If building a new record failed, no task is started and an error names the connection.
        if (cfdr_local != null) {
            // Execute FTP background task
            new CygnusAsyncFtp.DoBackgroundTask(a_activity, b_ApplicationVersionPro, res, main_Handler, i_thread_mode, al_file, al_my_object, path_source_base, path_destionation, false, cfdr_local).execute();
        } else {
            showToastService(a_activity, 0, String.format(res.getString(R.string.application_error), s_ftp_connection_name));
        }

    }

    /**
     * Looks up the named connection and its type in the data manager and returns a new record, or
     * null if any step throws, such as when the name is not found.
     */
    public static CygnusFtpDataRecord NewCygnusFtpDataRecord(CygnusApplication CygnusDBApp, String s_ftp_connection_name, boolean b_first_connect, String s_work_dir, String s_current_dir, int i_active_panel, int i_mode) {
        CygnusFtpDataRecord cfdr_return = null;
        try {
            // Find DBConnections and DBConnectionsType
            DBConnections db_connection = CygnusDBApp.getDataManager().findDBConnections(s_ftp_connection_name);
            DBConnectionsType db_connection_type = CygnusDBApp.getDataManager().getDBConnectionsType(db_connection.getConnectionsTypeId());
            // Generate FTPClient or FTPSClient
            FTPClient mFTPClient = new FTPClient();
            // The FTPS type name selects FTPSClient. Any other type name keeps the plain
            // FTPClient.
            if (db_connection_type.getName().toString().equals("FTPS")) {
                mFTPClient = new FTPSClient();
            }
            // Working and current dir
            String s_work_dir_thread;
            String s_current_dir_thread;
            // On the first connect, both the working and the current directory start at the
            // connection's stored working directory. Later connects keep the paths the caller
            // passes.
            if (b_first_connect) {
                s_work_dir_thread = db_connection.getWorkingDirectory();
                s_current_dir_thread = db_connection.getWorkingDirectory();
            } else {
                s_work_dir_thread = s_work_dir;
                s_current_dir_thread = s_current_dir;
            }
            // Create new CygnusFtpDataRecord
            cfdr_return = new CygnusFtpDataRecord(
                    db_connection.getName(),
                    db_connection.getServer(),
                    db_connection.getPort(),
                    db_connection.getUser(),
                    CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), db_connection.getPassword()),
                    "",
                    mFTPClient,
                    s_work_dir_thread,
                    s_current_dir_thread,
                    false,
                    true,
                    null,
                    i_active_panel,
                    CygnusAsyncFtp.i_no_operation_ftp_03_list,
                    i_mode);
        } catch (Exception e) {
        }
        return cfdr_return;
    }

    public static String GetDeviceAndroidId(Context c) {
        String s_return = "";
        try {
            // Returns "" if the settings lookup throws.
            s_return = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return s_return;
    }

    /**
     * Returns true only for an exact match with one of the four listed ID strings. A null argument
     * throws NullPointerException because equals is called on it.
     */
    public static boolean IsDeviceOwner(String s_device_android_id) {
        boolean b_return = false;
        if (
            (s_device_android_id.equals("DEVICE_ANDROID_ID_1")) ||
            (s_device_android_id.equals("DEVICE_ANDROID_ID_2")) ||
            (s_device_android_id.equals("DEVICE_ANDROID_ID_3")) ||
            (s_device_android_id.equals("DEVICE_ANDROID_ID_4"))
        ) {
            b_return = true;
        }
        return b_return;
    }

    // Language service
    public static String LanguageService(Context con, String s_service) {
        // Returns "" if the language or configuration objects cannot be created, or if reading the
        // stored setting throws before the result is first set.
        String s_return = "";
        CygnusMultiLanguages cml;
        CygnusConfigurations cc;
        try {
            cml = new CygnusMultiLanguages(con);
            cc = new CygnusConfigurations(con);
        } catch (Exception e) {
            return s_return;
        }
        try {
            // Get languages
            String s_app_language = cml.getLanguage();
            String s_sys_language = cml.getSystemLanguage();
            String s_conf_language = cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST).toString();

            // The default result is the current app language. It is kept when the stored setting
            // names that same language.
            s_return = s_app_language;
            // If Conf is "", then one language show
            if ((!s_conf_language.equals("")) && (!s_conf_language.equals("#"))) {
                // If (App = Conf) then don't change language
                if (s_app_language.equals(s_conf_language)) {
                    // Languages are the same
                } else {
                    // Languages are different
                    cml.changeLanguage(s_conf_language);
                    s_return = s_conf_language;
                }
            } else {
                // If "", then save System / "Language"
                // If "#", then don't save
                String s_new_language = "#";
                if (s_conf_language.equals("")) {
                    // An empty setting is stored as "#", so later calls take the "#" path, and
                    // the language is the one that path gives.
                    cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, s_new_language);
                    s_new_language = cml.getStarted(s_sys_language, s_service);
                } else {
                    s_new_language = cml.getStarted(s_sys_language, s_service);
                    s_return = s_new_language;
                }
                // If "#" then don't change App language
                if (s_conf_language.equals("#")) {
                    // With "#", the app language changes only when getStarted gives a different
                    // one. The result is that language either way.
                    if (s_app_language.equals(s_new_language)) {
                        // Languages are the same
                    } else {
                        // Languages are different
                        cml.changeLanguage(s_new_language);
                        s_return = s_new_language;
                    }
                    // If "" then change App language
                } else {
                    // Reached only when the setting was "". The language from getStarted is
                    // applied without comparing it with the current one.
                    cml.changeLanguage(s_new_language);
                    s_return = s_new_language;
                }
            }
        } catch (Exception e) {
        }
        return s_return;
    }

    // Get the extension of a file.
    public static String getExtension(File f_file) {
        String s_extension = "";
        try {
            // MimeTypeMap reads the extension from the file URI text. It gives "" when the name
            // has no dot, and "" is also returned if that fails.
            s_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f_file).toString());
        } catch (Exception e) {
        }
        return s_extension;
    }

    /**
     * Cuts at the last dot anywhere in the string, so "archive.tar.gz" gives "archive.tar",
     * ".hidden" gives "", and a name with no dot comes back unchanged.
     */
    public static String stripExtension (String str) {
        // Handle null case specially.
        if (str == null) return null;
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");
        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;
        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }

    public static File getCardCacheDir(Context context) {
        File f_path = null;
        try {
            // Returns the absolute form of the directory from Environment2_2, or null if that call
            // throws.
            f_path = Environment2_2.getCardCacheDir(context).getAbsoluteFile();
        } catch (Exception e) {}
        return f_path;
    }

    public static File getFileFromString(String s_dir_and_file_name) {
        File f_file = null;
        try {
            // The File constructor throws on a null path, and that gives null here.
            f_file = new File(s_dir_and_file_name);
        } catch (Exception e) {}
        return f_file;
    }

    // Public File constructors:
    // public File(File dirPath, String name);

    public static File getFileFromString(File f_dir, String s_file_name) {
        File f_file = null;
        try {
            // A null f_dir is accepted by File and resolves the name alone. A null name makes the
            // constructor throw, which returns null.
            f_file = new File(f_dir, s_file_name);
        } catch (Exception e) {}
        return f_file;
    }

    // public File(String dirPath, String name);

    public static File getFileFromString(String s_dir, String s_file_name) {
        File f_file = null;
        try {
            // Same rules as the File overload: a null s_dir makes File use the name alone, and a
            // null name gives null.
            f_file = new File(s_dir, s_file_name);
        } catch (Exception e) {}
        return f_file;
    }

    // Get consts
    public static String getConsts(Boolean is_service_AdMob) {
        String s_show_const = "";
        // Unboxing the Boolean throws NullPointerException on null. false gives "{e}", and true
        // gives "".
        if (!is_service_AdMob) {
            s_show_const += "{e}";
        }
        return s_show_const;
    }



    // Begin --- Share application, rate application, buy pro
    // Get package name
    public static String getPackageNameService(Context c_context, boolean b_pro) {
        String s_return = "";
        try {
            if (!b_pro) {
                s_return = c_context.getPackageName();
            } else {
                // For the pro variant, "pro" is appended straight onto the current package name,
                // with no separator.
                s_return = c_context.getPackageName()+"pro";
            }
        } catch (Exception e) {}
        return s_return;
    }



    // Intent get
    public static Intent getSendEmailIntent(Context c_context, String s_address, String s_subject, String s_text) {
        Intent return_intent = null;
        try {
            return_intent = new Intent(Intent.ACTION_SENDTO);
            return_intent.setType("text/plain");
            return_intent.putExtra(Intent.EXTRA_SUBJECT, s_subject);
            return_intent.putExtra(Intent.EXTRA_TEXT, s_text);
            // The mailto URI carries the address. FLAG_ACTIVITY_NEW_TASK lets the intent start
            // from a non-activity context.
            return_intent.setData(Uri.parse("mailto:" + s_address));
            return_intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            // Don't show dialog if no application will be found
            List<ResolveInfo> resolvers = c_context.getPackageManager().queryIntentActivities( return_intent, PackageManager.MATCH_DEFAULT_ONLY );
            // Returns null when no activity can handle the intent, so callers skip startActivity
            // instead of hitting ActivityNotFoundException.
            if (resolvers.isEmpty()) return_intent = null;
        } catch (Exception e) {}
        return return_intent;
    }

    public static void sendEmail(Context c_context, String s_address, String s_subject, String s_text) {
        try {
            Intent intent_send_email = getSendEmailIntent(c_context, s_address, s_subject, s_text);
            // Nothing happens when no mail app can handle the intent, or when any step throws.
            if (intent_send_email != null) c_context.startActivity(intent_send_email);
        } catch (Exception e) {}
    }

    public static Intent getWWWIntent(Context c_context, String s_address) {
        Intent return_intent = null;
        try {
            // Uri.parse does not check the address. The resolver query below decides whether
            // anything can open it.
            return_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_address));
            // Don't show dialog if no application will be found
            List<ResolveInfo> resolvers = c_context.getPackageManager().queryIntentActivities( return_intent, PackageManager.MATCH_DEFAULT_ONLY );
            if (resolvers.isEmpty()) return_intent = null;
        } catch (Exception e) {}
        return return_intent;
    }

    public static void openWWWLink(Context c_context, String s_address) {
        try {
            Intent intent_www = getWWWIntent(c_context, s_address);
            // No browser found means nothing happens and no error is shown.
            if (intent_www != null) c_context.startActivity(intent_www);
        } catch (Exception e) {}

    }

    public static void openRateLink(Context c_context, String s_package_name) {
        try {
            // Trying to open Google Store
            Intent intent_rate = getWWWIntent(c_context, c_context.getResources().getString(R.string.tf_www_market)+s_package_name );
            // If no application in the Google Store then use other browser
            if (intent_rate == null) {
                intent_rate = getWWWIntent(c_context, c_context.getResources().getString(R.string.tf_www_play_google_com)+s_package_name );
            }
            // When neither prefix resolves, nothing is opened.
            if (intent_rate != null) c_context.startActivity(intent_rate);
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
    }

    // Method (show activity buy PRO version)
    public static void showBuyPro(Context context) {
        Intent intent_buy_pro = new Intent(context, ActivityBuyPro.class);
        // A plain startActivity: a non-activity context without FLAG_ACTIVITY_NEW_TASK may throw,
        // and nothing here catches that.
        context.startActivity(intent_buy_pro);
    }
    // End --- Share application, rate application, buy pro

    // Method (get application icon Id)
    public static int getApplicationIcon() {
        return R.drawable.cygnus;
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) throws Resources.NotFoundException {
        // The themed getDrawable overload exists from API 21. Older releases use the overload
        // without a theme, so the theme argument is ignored there.
        if (Build.VERSION.SDK_INT >= 21) {
            return res.getDrawable(id, theme);
        } else {
            return res.getDrawable(id);
        }
    }

    @SuppressLint("NewApi")
    public static void setTextAppearance(Context context, TextView tv_textview, int resId) {
        // The single-argument setTextAppearance exists from API 23. Older releases need the form
        // that takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            tv_textview.setTextAppearance(context, resId);
        } else {
            tv_textview.setTextAppearance(resId);
        }
    }

    public static void showPolitycyDialog(final Context context) {
        // Show policy dialog on first run
        SharedPreferences settings = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // The flag defaults to true, so the dialog shows on a fresh install or after the
        // preferences are cleared.
        if (settings.getBoolean("isFirstRun", true)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Set dialog title
            alertDialogBuilder
                    .setTitle(context.getResources().getString(R.string.c_cookies_title))
                    .setMessage(context.getResources().getString(R.string.c_cookies_body))
                    .setNeutralButton(context.getResources().getString(R.string.d_close),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.d_more),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // The more button opens the policy link through openWWWLink, so
                            // nothing happens when no browser can open it.
                            openWWWLink(context, context.getResources().getString(R.string.tf_google_politycy));
                        }
                    })
                    .show();
            // If all is ok, then save preference False
            settings.edit().putBoolean("isFirstRun", false).commit();
        }
    }

    // Method (get application name)
    public static String getApplicationName(Context context) {
        // Gives the full application name string, which serviceRate formats into the rating
        // message.
        return context.getResources().getString(R.string.app_name_full_descd);
    }

    // Method (show rate dialog)
    // R.string.d_rate_please
    // R.string.tf_rate_desc
    // return (true)  - show rate dialog
    // return (false) - don't show rate dialog
    public static boolean serviceRate(final Context context) {
        // Returns true only when the rating dialog was shown on this call.
        boolean b_return = false;
        try {
            // Create objects of classes
            CygnusConfigurations c_configuration = new CygnusConfigurations(context);
            // If no connection, then quit
            if (!CheckConn(context)) return b_return;
            // Const
            long l_install_time = c_configuration.getLongConfigurationsByName(CygnusConfigurations.CONST_RFI);
            long l_last_show_time = c_configuration.getLongConfigurationsByName(CygnusConfigurations.CONST_RLS);
            long l_last_click_time = c_configuration.getLongConfigurationsByName(CygnusConfigurations.CONST_RLC);
            // Time now
            long l_now = AppMethodsDate.getTimeInMillis();
            // 1 day
            long l_delta = 1000 * 60 * 60 * 24;
            // If has not yet clicked
            if (l_last_click_time == 0){
                // If has shown now
                long l_check_time = l_last_show_time > 0
                        ? l_last_show_time
                        : l_install_time;
                if (l_now - l_check_time > l_delta) {
                    // Stores the show time before the dialog opens, so a cancel waits another full
                    // day before the next prompt.
                    c_configuration.setLongConfigurationsByName(CygnusConfigurations.CONST_RLS, l_now);
                    String s_app_name = getApplicationName(context);
                    String s_title = String.format(context.getResources().getString(R.string.tf_rate_desc), s_app_name);
                    // The request text goes in as the dialog title and the formatted description
                    // as its message.
                    showRateDialog(
                        context,
                        context.getResources().getString(R.string.d_rate_please),
                        s_title);
                    b_return = true;
                }
            }
        } catch (Exception e) {
        }
        return b_return;
    }

    // Method (show rate dialog)
    public static void showRateDialog(final Context context, String s_title, String s_message) {
        // Not cancelable, so the user must pick one of the three buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Set title
        alertDialogBuilder.setTitle(s_title);
        // Set dialog message
        alertDialogBuilder
                .setMessage(s_message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Open rate
                        openRateLink(context, getPackageNameService(context, false));
                        // Write to application time last check
                        CygnusConfigurations c_configuration = new CygnusConfigurations(context);
                        // Recording the click time stops serviceRate from asking again.
                        c_configuration.setLongConfigurationsByName(CygnusConfigurations.CONST_RLC, AppMethodsDate.getTimeInMillis());
                        dialog.cancel();
                    }
                }
                        )
                .setNeutralButton(context.getResources().getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel stores no click time, so serviceRate can prompt again a
                                // day after the last showing.
                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(context.getResources().getString(R.string.button_dont),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                CygnusConfigurations c_configuration = new CygnusConfigurations(context);
                                // The don't button stores a click time just as OK does, which
                                // stops later prompts without opening the store.
                                c_configuration.setLongConfigurationsByName(CygnusConfigurations.CONST_RLC, AppMethodsDate.getTimeInMillis());
                                dialog.cancel();
                            }
                        }
                );
        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show it
        alertDialog.show();
    }



}
