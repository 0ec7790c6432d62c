/*
 * Switches and reports the app's display language through the context's Resources, and shows any
 * failure in a plain alert dialog from DialogsManager. getStarted chooses the first language: the
 * system language if the app's language list offers it, else "en". getSystemLanguage reads the
 * device setting regardless of the app's own choice.
 */
package eu.valriza.cygnus;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/****************************************************************************************************
 *                                                                                                  *
 *                                      Cygnus Application                                          *
 *                                                                                                  *
 *  CygnusMultiLanguages class - used for setup and get application language                        * 
 *                                                                                                  *
 *                                                                                                  *
 ****************************************************************************************************/

public class CygnusMultiLanguages {
  
  private Context priv_c_con = null;
  
  public CygnusMultiLanguages(Context c_con) {
    priv_c_con = c_con;
  }
  
  /**
   * Builds a Configuration holding only a Locale made from the language code and applies it to the
   * context's Resources, so later lookups through them use that language.
   */
  public void changeLanguage(String s_language) {
    try {        
      Resources res = priv_c_con.getResources();
      Locale l_myLocale = new Locale(s_language);
      Configuration c_config = new Configuration();
      c_config.locale = l_myLocale;
      priv_c_con.getResources().updateConfiguration(c_config, res.getDisplayMetrics());
            } catch (Exception ww)
     {
      DialogsManager dm = new DialogsManager();
      dm.createPlainAlertDialog(priv_c_con, priv_c_con.getResources().getString(R.string.warning), ww.toString());
     }
  }
  
  /**
   * Returns "" after showing the warning dialog if reading the locale throws.
   */
  public String getLanguage() {
    String s_language = "";
    try {        
      Resources res = priv_c_con.getResources();
      s_language = res.getConfiguration().locale.getLanguage().toString();
      
            } catch (Exception ww)
     {
      DialogsManager dm = new DialogsManager();
      dm.createPlainAlertDialog(priv_c_con, priv_c_con.getResources().getString(R.string.warning), ww.toString());
     }
    return s_language;
  }
  
  /**
   * The device's language, whatever language the app has set for itself.
   */
  public String getSystemLanguage() {
    // Resources.getSystem() is not affected by updateConfiguration on the app context, so this
    // still reports the device language after changeLanguage.
    return Resources.getSystem().getConfiguration().locale.getLanguage();
  }
  
  /**
   * The language to use when none is chosen: the system language when the app ships it (the
   * language list's values), else the default "en". s_service names the caller.
   */
  public String getStarted(String s_sys_language, String s_service) {
    // Example: system "de" with "de" in the list returns "de"; a language missing from the list
    // falls through to "en".
    for (String s_language : priv_c_con.getResources().getStringArray(R.array.pref_display_language_list_values)) {
      if (s_language.equals(s_sys_language)) {
        return s_sys_language;
      }
    }
    return "en";
  }
}
