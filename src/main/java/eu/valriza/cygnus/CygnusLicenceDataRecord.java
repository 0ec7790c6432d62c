/*
 * Reads the three licence entries dl, dd and dv through CygnusConfigurations and decrypts each
 * non-empty one with CygnusCrypto. It packs them into a LicenceDataRecord, along with the stored
 * licence time in minutes and how many minutes have passed since then. GetDataLicence returns null
 * when dd is empty or when any read or decryption throws. CygnusLicenceService.IsAppLicence uses
 * the record to compare dl with the device id and to compare the elapsed minutes with one week.
 */
package eu.valriza.cygnus;

import java.util.Calendar;

/****************************************************************************************************
 *                                                                                                  *
 *                                      Cygnus Application                                          *
 *                                                                                                  *
 *    CygnusLicenceDataRecord  - class used to obtain data from app configuration.                  * 
 *                               Data are encrypted strings like:                                   *
 *                               dl - Device Android Id - 16 chars                                  *
 *                               dd - Device Date/Time of licence installation                      *
 *                               dv - Application version                                           *
 *                                                                                                  *
 ****************************************************************************************************/

public class CygnusLicenceDataRecord {
  
  /**
   * Settings source the licence strings are read from.
   */
  private CygnusConfigurations cldr_cc_configuration;
  
  /**
   * Inner, non-static record whose package-private fields CygnusLicenceService reads directly; all
   * times are minutes since the epoch.
   */
  public class LicenceDataRecord {
    String ldr_s_CONST_DL;
    String ldr_s_CONST_DD;
    String ldr_s_CONST_DV;
    long ldr_l_CONST_DD_IN_MIN;
    long ldr_l_NOW_IN_MIN;
    long ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN;
    public LicenceDataRecord(String s_CONST_DL, 
                                                            String s_CONST_DD,
                                                            String s_CONST_DV,
                                                            long l_CONST_DD_IN_MIN,
                                                            long l_NOW_IN_MIN,
                                                            long i_DIFF_BETWEEN_DD_AND_NOW_IN_MIN) {
      this.ldr_s_CONST_DL = s_CONST_DL;
      this.ldr_s_CONST_DD = s_CONST_DD;
      this.ldr_s_CONST_DV = s_CONST_DV;
      this.ldr_l_CONST_DD_IN_MIN = l_CONST_DD_IN_MIN;
      this.ldr_l_NOW_IN_MIN = l_NOW_IN_MIN;
      this.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN = i_DIFF_BETWEEN_DD_AND_NOW_IN_MIN;
    }
  }
  
  public CygnusLicenceDataRecord(CygnusConfigurations cc) {
    this.cldr_cc_configuration = cc;
  }
  
  /**
   * A record is built whenever dd is non-empty, even if dl or dv are still "", so callers must
   * check each string.
   */
  public LicenceDataRecord GetDataLicence() {
    LicenceDataRecord ldr = null;
    try {
      String s_CONST_DL = cldr_cc_configuration.getStringConfigurationsByName(CygnusConfigurations.CONST_DL);
      if(!s_CONST_DL.equals("")) {
        s_CONST_DL = CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), s_CONST_DL);
      }
      
      String s_CONST_DV = cldr_cc_configuration.getStringConfigurationsByName(CygnusConfigurations.CONST_DV);
      if(!s_CONST_DV.equals("")) {
        s_CONST_DV = CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), s_CONST_DV);
      }
      
      String s_CONST_DD = cldr_cc_configuration.getStringConfigurationsByName(CygnusConfigurations.CONST_DD);
      if(!s_CONST_DD.equals("")) {        
        s_CONST_DD = CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), s_CONST_DD);
        // If dd does not parse as a number, both times fall back to 0 and the difference stays 0,
        // which IsAppLicence treats as still within the week.
        long l_CONST_DD_IN_MIN = 0;
        long l_NOW_IN_MIN = 0;
        long l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN = 0;
        try {
          Calendar cal = Calendar.getInstance();
          l_CONST_DD_IN_MIN = Long.parseLong(s_CONST_DD);
          // Milliseconds divided by 60000 gives whole minutes, the same unit SaveAllowLicence
          // stores. Example: stored 28000000, now 28010080, so the difference is 10080 minutes.
          l_NOW_IN_MIN = cal.getTimeInMillis()/60000;    
          l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN = l_NOW_IN_MIN - l_CONST_DD_IN_MIN;
        } catch (Exception ww) {
          l_CONST_DD_IN_MIN = 0;
          l_NOW_IN_MIN = 0;
        }   
        ldr = new LicenceDataRecord(s_CONST_DL, 
                                                                             s_CONST_DD,
                                                                             s_CONST_DV,
                                                                             l_CONST_DD_IN_MIN,
                                                                             l_NOW_IN_MIN,
                                                                             l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN);
      }
    } catch (Exception ww) {
    }
    // null means no usable record: dd was empty, or an earlier step threw.
    return ldr;
  }
}
