/*
 * Stores and reads the app's settings in the private SharedPreferences file "CygnusPrefs", under
 * the public key names declared here. setConfigurationsDefault seeds every key on first start, or
 * restores interface defaults on existing keys when reset. The typed getters return "", 0 or false
 * when a key is missing or holds another type. The setters write only keys that already exist, so
 * setConfigurationsDefault(false) must run before any setter has an effect. Every method reopens
 * the file into the shared preferences field, and CheckAndSaveConfig reads that field as it was
 * last set.
 */
package eu.valriza.cygnus;

import Environment2.Environment2_2;

import android.content.Context;
import android.content.SharedPreferences;

/****************************************************************************************************
 *                                                                                                  *
 *                                      Cygnus Application                                          *
 *                                                                                                  *
 *      Config class - used for save and load application configurations                           *
 *                                                                                                  *
 *                                                                                                  *
 ****************************************************************************************************/

public class CygnusConfigurations {
  
  /**
   * Context used to open "CygnusPrefs"; set once by the constructor.
   */
  private Context priv_c_con = null;
  
  /**
   * The string values are the stored key names, so changing one leaves data saved under the old
   * name unreachable. The fields are public and not final, so other classes read them directly.
   */
  public static String CONST_DISPLAY_LANGUAGE_LIST = "pref_display_language_list";
  public static String CONST_VIEW_TITLE_ITEMS_LIST = "pref_view_title_items_list";
  public static String CONST_VIEW_TITLE_SIZE_LIST = "pref_view_title_size_list";
  public static String CONST_VIEW_TITLE_ICONS_TYPE_LIST = "pref_view_title_icons_type_list";
  
  public static String CONST_KEY_VIEW_THUMBNAILS = "pref_key_view_thumbnails";
  public static String CONST_KEY_VIEW_HIDDEN = "pref_key_view_hidden";
  
  public static String CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH = "pref_file_operations_full_search_path";
  public static String CONST_FILE_OPERATIONS_MODE_OPEN = "pref_file_operations_mode_open";
  
  public static String CONST_LEFT_PATH = "left_path";
  public static String CONST_RIGHT_PATH = "right_path";
  
  public static String CONST_LEFT_LIST_VIEW_POSITION = "left_listview_position";
  public static String CONST_RIGHT_LIST_VIEW_POSITION = "right_listview_position";
  
  public static String CONST_LEFT_TYPE = "left_type";
  public static String CONST_RIGHT_TYPE = "right_type";
  
  public static String CONST_ACTIVE_PANEL = "active_panel";
  
  public static String CONST_LEFT_VISIBILITY = "left_visibility";
  public static String CONST_RIGHT_VISIBILITY = "right_visibility";
  
  public static String CONST_LEFT_VIEW_DEFAULT_SORT = "left_view_default_sort";
  public static String CONST_RIGHT_VIEW_DEFAULT_SORT = "right_view_default_sort";
  
  /**
   * Licence entries: encrypted strings written by CygnusLicenceService and read back by
   * CygnusLicenceDataRecord; seeded as empty strings.
   */
  public static String CONST_DL = "dl";
  public static String CONST_DD = "dd";
  public static String CONST_DV = "dv";
  
  public static String CONST_FTP_VIEW_POSITION = "ftp_view_position";
  
  /**
   * Rate dialog times in epoch milliseconds: first run, last shown, last chosen.
   */
  public static String CONST_RFI = "rfi";
  public static String CONST_RLS = "rls";
  public static String CONST_RLC = "rlc";
  
  /**
   * Reassigned by every public method before use; CheckAndSaveConfig depends on
   * setConfigurationsDefault having just assigned it.
   */
  private SharedPreferences preferences;
  
  /**
   * Only keeps the context; no preferences are opened until a method runs.
   */
  public CygnusConfigurations(Context c_con) {
    priv_c_con = c_con;
  }
  
  /**
   * Writes one default. Without reset it fills only a missing key; with reset it overwrites only
   * an existing key, so a reset never creates keys. type_conf: 1 string, 2 int parsed from text, 3
   * boolean parsed from text, 4 long parsed from text; any other value writes nothing. A non-numeric int default throws,
   * and the caller then drops the whole batch.
   */
  private void CheckAndSaveConfig(SharedPreferences.Editor spe_editor, String s_name_conf, String s_default_value, int type_conf, boolean b_reset) {
    if((!preferences.contains(s_name_conf) && !b_reset) || ((preferences.contains(s_name_conf)) && b_reset)) {
      if(type_conf == 1) {
        spe_editor.putString(s_name_conf, s_default_value);
      } else if(type_conf == 2) {
        spe_editor.putInt(s_name_conf, Integer.parseInt(s_default_value));
      } else if(type_conf == 3) {
        spe_editor.putBoolean(s_name_conf, Boolean.parseBoolean(s_default_value));
      } else if(type_conf == 4) {
        spe_editor.putLong(s_name_conf, Long.parseLong(s_default_value));
      }
    }
  }
  
  /**
   * With b_reset false, fills any keys that are missing; with true, overwrites existing interface
   * keys and leaves language, licence and rate keys as they are. All writes go into one editor
   * committed once at the end, so an exception anywhere before commit silently drops every pending
   * write in the batch.
   */
  public void setConfigurationsDefault(boolean b_reset) {
    try {  
      // Must be assigned before the first CheckAndSaveConfig call, which tests keys against this
      // field.
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      
      //FIRST START
      //DISPLAY LANGUAGE = EN
      if(!b_reset) {
        // Language is only seeded on first start; a reset never touches it.
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "en", 1, b_reset);
      }
            
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, "B", 1, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, "B", 1, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, "B", 1, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS, "true", 3, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_KEY_VIEW_HIDDEN, "false", 3, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH, "true", 3, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN, "false", 3, b_reset);
            
      // Both panels start at the absolute path of the primary external storage. If this lookup
      // throws, the catch skips commit and all earlier defaults in the batch are lost too.
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_LEFT_PATH, Environment2_2.getPrimaryExternalStorage().getFile().getAbsoluteFile().toString(), 1, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RIGHT_PATH, Environment2_2.getPrimaryExternalStorage().getFile().getAbsoluteFile().toString(), 1, b_reset);
      
      // List positions are stored as ints; IntToStr(0) gives "0", which type 2 parses back to 0.
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_LEFT_LIST_VIEW_POSITION, CygnusMethods.IntToStr(0), 2, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RIGHT_LIST_VIEW_POSITION, CygnusMethods.IntToStr(0), 2, b_reset);
      
      // Panel types and the active panel default to int 1.
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_LEFT_TYPE, "1", 2, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RIGHT_TYPE, "1", 2, b_reset);
      
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_ACTIVE_PANEL, "1", 2, b_reset);
      
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_LEFT_VISIBILITY, "true", 3, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RIGHT_VISIBILITY, "true", 3, b_reset);
      
      // Default sort for each panel is int 1.
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_LEFT_VIEW_DEFAULT_SORT, CygnusMethods.IntToStr(1), 2, b_reset);
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RIGHT_VIEW_DEFAULT_SORT, CygnusMethods.IntToStr(1), 2, b_reset);
      
      CheckAndSaveConfig(editor, CygnusConfigurations.CONST_FTP_VIEW_POSITION, CygnusMethods.IntToStr(0), 2, b_reset);
      
      // Licence and rate keys are only seeded, so a reset keeps the stored licence data and
      // rate-dialog times.
      if(!b_reset) {
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_DL, "", 1, b_reset);
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_DD, "", 1, b_reset);
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_DV, "", 1, b_reset);
        // Because it fills only a missing key, this keeps the time of the very first run on later
        // starts.
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RFI, Long.toString(AppMethodsDate.getTimeInMillis()), 4, b_reset);
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RLS, "0", 4, b_reset);
        CheckAndSaveConfig(editor, CygnusConfigurations.CONST_RLC, "0", 4, b_reset);
      }
      
      // commit writes to storage synchronously before returning.
      editor.commit();
    } catch (Exception ww) {
    }
  }
  
  /**
   * Returns "" when the key is missing, or when getString throws because the key holds a value of
   * another type.
   */
  public String getStringConfigurationsByName(String s_name_conf) {
    String s_return = "";
    try {
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        s_return = preferences.getString(s_name_conf, "");    
      }
    } catch (Exception ww) {
      s_return = "";
    }
    return s_return;
  }
  
  /**
   * An unknown key leaves the editor empty, so the commit writes nothing and the value is
   * discarded without notice.
   */
  public void setStringConfigurationsByName(String s_name_conf, String s_value) {
    try {
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      if(preferences.contains(s_name_conf)) {
        editor.putString(s_name_conf, s_value);
      }
      editor.commit();
    } catch (Exception ww) {
    }
  }
  
  /**
   * A stored 0 and a missing key both return 0, so callers cannot tell them apart.
   */
  public int getIntConfigurationsByName(String s_name_conf) {
    int i_return = 0;
    try {
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        i_return = preferences.getInt(s_name_conf, 0);  
      }
    } catch(Exception ww) {
        i_return = 0;
      }
    return i_return;
  }
  
  /**
   * Only existing keys are updated, so the key must have been seeded by setConfigurationsDefault
   * first.
   */
  public void setIntConfigurationsByName(String s_name_conf, int i_value) {
    try {  
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(s_name_conf, i_value);  
        editor.commit();
      }
    } catch (Exception ww) {
    }
  }
  
  /**
   * Returns false for a missing key or one stored with another type.
   */
  public boolean getBooleanConfigurationsByName(String s_name_conf) {
    boolean b_return = false;
    try {
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        b_return = preferences.getBoolean(s_name_conf, false);
      }
    } catch (Exception ww) {
      b_return = false;
    }
    return b_return;
  }
  
  public void setBooleanConfigurationsByName(String s_name_conf, boolean b_value) {
    try {  
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(s_name_conf, b_value);
        editor.commit();
      }
    } catch (Exception ww) {
    }
  }  
  
  /**
   * Returns 0 when the key is missing or not a long.
   */
  public long getLongConfigurationsByName(String s_name_conf) {
    long l_return = 0;
    try {
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        l_return = preferences.getLong(s_name_conf, 0);
      }
    } catch (Exception ww) {
      l_return = 0;
    }
    return l_return;
  }
  
  /**
   * Same rule as the other setters: a missing key is never created.
   */
  public void setLongConfigurationsByName(String s_name_conf, long l_value) {
    try {  
      preferences = priv_c_con.getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE);
      if(preferences.contains(s_name_conf)) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(s_name_conf, l_value);
        editor.commit();
      }
    } catch (Exception ww) {
    }
  }
}
