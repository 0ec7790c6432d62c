/*
 * Decides whether the app is licensed, first from the locally stored encrypted record and then
 * through the Google Play licensing LicenseChecker. CygnusLicenceServiceDone reads the device's
 * ANDROID_ID and the stored record, and starts an online check when the local result is negative.
 * When the server allows access, the record is saved again with the current time, which renews the
 * one-week window. Failures go to the main Handler as message 500, with arg1 1 for a retryable or
 * offline case and 0 otherwise. CygnusLicenceServiceDestroy releases the checker if one was
 * created.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Calendar;

/****************************************************************************************************
 *                                                                                                  *
 *                                      Cygnus Application                                          *
 *                                                                                                  *
 *      CygnusLicenceService class - used for obtain and use app licence                            *
 *                                                                                                  *
 *                                                                                                  *
 ****************************************************************************************************/

public class CygnusLicenceService extends CygnusMainActivity {
  
  private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0};
    
  private Context c_cls_context2;
  private Activity a_cls_activity;
  
  private Handler h_mainHandler;
  /**
   * When true, the listed device ids get a licence record saved before the online check runs.
   */
  private boolean LicenceTestMode = false;
  
  private LicenseCheckerCallback mLicenseCheckerCallback;

  private LicenseChecker mChecker = null;

  private CygnusConfigurations cls_cc_configuration;
  public String Device_Android_Id = "";
      
  /**
   * Result of IsAppLicence: 1 valid and recent, -2 valid but older than a week, -1 none or for
   * another device. The callback reads it so that only -1 produces denial messages.
   */
  public int ModeCheckLic = 0;
  
  public CygnusLicenceService(Context c_context, Activity a_activity, CygnusConfigurations cc, Handler main_Handler, boolean b_LicenceTestMode) {
    this.c_cls_context2 = c_context;
    this.a_cls_activity = a_activity;
    this.h_mainHandler = main_Handler;
    this.cls_cc_configuration = cc;
    this.LicenceTestMode = b_LicenceTestMode;
  }
  
  public void CygnusLicenceServiceDestroy() {
    if (mChecker != null) {
      mChecker.onDestroy();
    }
  }
  
  /**
   * arg1 carries the outcome code and arg2 is always 0.
   */
  private void SendMessageToHandler(int i_mode, int i_arg1) {
    Message msg = h_mainHandler.obtainMessage();
    msg.what = i_mode;
    msg.arg1 = i_arg1;
    msg.arg2 = 0;
    h_mainHandler.sendMessage(msg);
  }
  
  /**
   * s_key is the licensing public key handed to LicenseChecker. When the local result is 1, no
   * checker is created, so later destroy and check calls have nothing to act on.
   */
  public void CygnusLicenceServiceDone(String s_key) {
    this.ModeCheckLic = IsAppLicence();
    if(this.ModeCheckLic < 0) {
      mLicenseCheckerCallback = new MyLicenseCheckerCallback();
      mChecker = new LicenseChecker(c_cls_context2, new ServerManagedPolicy(c_cls_context2,
        new AESObfuscator(SALT, c_cls_context2.getPackageName(), Device_Android_Id)), s_key);
      
      //MODE FOR TEST LICENCE SAVE FOR DEBUG DEVICES
      if(this.LicenceTestMode) {
      
        //TEST MODE - DEBUG DEVICES
        if(    Device_Android_Id.equals("2c1de07f2c79c2b0")
            || Device_Android_Id.equals("55436756e0122487")
            || Device_Android_Id.equals("9774d56d682e549c")) {
          
          SaveAllowLicence();
      
        }
      }
      // Receives the mode computed before any test-mode save, so test devices still go through the
      // online check.
      doCheck(this.ModeCheckLic);
    }
  }
  
  /**
   * b_connection stays true once checkAccess is called; the result then arrives through the
   * callback.
   */
  public void doCheck(int i_mode) {
    boolean b_connection = true;
    try {
      ConnectivityManager connectivity = (ConnectivityManager) c_cls_context2.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity == null) {
        b_connection = false;
      } else {
        NetworkInfo i = connectivity.getActiveNetworkInfo();
        if (i == null) {
          b_connection = false;
        } else {
          // Either connected or available is enough to attempt the server check.
          if(i.isConnected() || i.isAvailable()) {
            mChecker.checkAccess(mLicenseCheckerCallback);
          } else {
            b_connection = false;
          }
        }
      }
    } catch (Exception ww) {
      b_connection = false;
    }
    // Only an unlicensed start (-1) reports an offline failure. Example: mode -2 with no network
    // sends nothing, and the stale local record stays in use.
    if(!b_connection && i_mode == -1) {
      SendMessageToHandler(500, 1);
    }
  }
  
  /**
   * Returns -1 unless all three strings are non-empty and dl equals this device's id. Example: a
   * licence saved 10081 minutes ago gives -2, and one saved 10000 minutes ago gives 1. The stored
   * version string is not compared.
   */
  private int IsAppLicence() {
    int i_return = -1;
    CygnusLicenceDataRecord.LicenceDataRecord ldr = null;
    try {
      Device_Android_Id = Settings.Secure.getString(c_cls_context2.getContentResolver(), Settings.Secure.ANDROID_ID);
        
      CygnusLicenceDataRecord cldr = new CygnusLicenceDataRecord(cls_cc_configuration);
      ldr = cldr.GetDataLicence();
    } catch (Exception ww) {
      ldr = null;
    }
    
    if(ldr != null
        && !ldr.ldr_s_CONST_DL.equals("")
        && !ldr.ldr_s_CONST_DV.equals("")
        && !ldr.ldr_s_CONST_DD.equals("")) {
          if(ldr.ldr_s_CONST_DL.equals(Device_Android_Id)) {
            if(ldr.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN > 10080) { // 10080 minutes = 1 week
              i_return = -2;
            } else {
              i_return = 1;
            }
          }
        }
    
    return i_return;
  }
    
  /**
   * Writes dl, dv and dd in that order through setStringConfigurationsByName, which updates only
   * existing keys, so this depends on setConfigurationsDefault having seeded them. If the version
   * step throws, it returns early and dd keeps its old time.
   */
  private void SaveAllowLicence() {
    
    //DEVICE ID
    String s_dl = "";
    try {
      s_dl = CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), Device_Android_Id);
    } catch (Exception ww) {
      s_dl = "";
    }
    
    try {
      if(!s_dl.equals("")) {
        this.cls_cc_configuration.setStringConfigurationsByName(CygnusConfigurations.CONST_DL, s_dl);
      }
            
      //APP VERSION
      String s_dv = CygnusMethods.GetAppInfo(a_cls_activity, 3);
      if(!s_dv.equals("")) {
        s_dv = CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), s_dv);
        this.cls_cc_configuration.setStringConfigurationsByName(CygnusConfigurations.CONST_DV, s_dv);  
      }
    } catch(Exception ww) {
      return;
    }

    //LICENCE DATE (MINUTES)
    String s_dd = "";
    try {
      try {
        Calendar cal = Calendar.getInstance();
        // Stores minutes since the epoch, the unit GetDataLicence subtracts from.
        s_dd = CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), CygnusMethods.LongToStr(cal.getTimeInMillis()/60000));
      } catch (Exception ww) {
        s_dd = "";
      }   
      if(!s_dd.equals("")) {
        this.cls_cc_configuration.setStringConfigurationsByName(CygnusConfigurations.CONST_DD, s_dd);  
      }
    } catch(Exception ww) {
    }  
   }

  /**
   * Receives LicenseChecker results; isFinishing() is the inherited activity method of this
   * object, not of a_cls_activity.
   */
  private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
    @Override
    public void allow(int reason) {
      if (isFinishing()) {
        // Don't update UI if Activity is finishing.
        return;
      }
      // Should allow user access.
      SaveAllowLicence();
    }

    @Override
    public void dontAllow(int reason) {
      if (isFinishing()) {
        // Don't update UI if Activity is finishing.
        return;
      }
      // For -2, a denial sends nothing and leaves the existing local record in place.
      if(ModeCheckLic == -1) {
        // 291 = retry (probably a lost connection with the licensing service)
        if(reason == 291) {
          SendMessageToHandler(500, 1);
        } else {
          SendMessageToHandler(500, 0);
        }
      }
    }

    /**
     * Unlike dontAllow, this sends 500 with arg1 0 for any mode.
     */
    @Override
    public void applicationError(int errorCode) {
      // There is something wrong with the application setup; do not attempt to retry.
      SendMessageToHandler(500, 0);
    }
  }
}
