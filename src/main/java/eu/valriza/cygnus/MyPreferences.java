/*
 * Preference screen that keeps its widgets and the "CygnusPrefs" SharedPreferences file in step.
 * onCreate applies the stored display language, loads the XML screen, copies stored values into
 * the widgets through getPreferences and fills the summaries. onPause writes the widget values
 * back through setPrefereces. A language change or a reset restarts the screen by finishing and
 * relaunching the same intent from onPause. When list-related settings changed, onStop sends
 * message 106 to the static main_Handler, which other code must assign before this screen sends
 * anything.
 */
package eu.valriza.cygnus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

public class MyPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
		
	public  static final String CYGNUS_FILE_PREFS		= "CygnusPrefs";
	/**
	 * Handler of the main screen; SendMessageToHandler posts 106 and 107 to it directly.
	 */
	public static Handler main_Handler;
	 
	private SharedPreferences sp_preferences;	
	/**
	 * Set by a list-affecting change, a reset or the relaunch extra; onStop sends 106 only when it
	 * is true.
	 */
	private boolean IsRefreshListView = false;
	/**
	 * Cleared only by a reset, so that onPause does not overwrite the defaults the handler writes
	 * with the widgets' old values.
	 */
	private boolean IsSetPreferencesWhenPause = true;
	/**
	 * Set by restartActivity; onPause uses it once to relaunch PreferencesIntent.
	 */
	private boolean IsRestartIntent = false;
	/**
	 * The launching intent, kept so restartActivity can add the refresh extra and onPause can
	 * start it again.
	 */
	private Intent	PreferencesIntent;
	
    ListPreference lp_pref_display_language_list; 
    ListPreference lp_pref_view_title_items_list; 
    ListPreference lp_pref_view_title_size_list;
    ListPreference lp_pref_view_title_icons_type_list;
    CheckBoxPreference cb_pref_key_view_thumbnails;
    CheckBoxPreference cb_pref_key_view_hidden;
    CheckBoxPreference	cb_pref_file_operations_full_search_path;
    CheckBoxPreference 	cb_pref_file_operations_mode_open;
    
    Preference p_other_settings_exit_link;
    Preference p_pref_other_settings_reset_preferences; 
       
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception during setup is caught and ignored, so the steps after it are skipped
		// without notice.
		try {			
			PreferencesIntent = getIntent();
			// set when the screen restarted itself with a list setting changed or reset
			IsRefreshListView = PreferencesIntent.getBooleanExtra("IsRefreshListView", false);
			CygnusConfigurations cc = new CygnusConfigurations(this);
			CygnusMultiLanguages cml = new CygnusMultiLanguages(this);	
			
			// The language is switched before addPreferencesFromResource inflates the XML, so the
			// screen's titles load in the configured language.
			String CurrentLanguage = cml.getLanguage().toString();
			String ConfiguredLanguage = cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST).toString();
			
			if (!CurrentLanguage.equals(ConfiguredLanguage)){
				cml.changeLanguage(cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST));
			}
			
			addPreferencesFromResource(R.xml.preferences);	
			
			// The framework saves widget edits to the PreferenceManager's store; setPrefereces
			// copies the widget values into this file in onPause.
			sp_preferences = getSharedPreferences(CYGNUS_FILE_PREFS, MODE_PRIVATE);	

	        lp_pref_display_language_list = (ListPreference)findPreference(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST);
	        // This listener and the three like it return true, so every new value is accepted
	        // without checks.
	        lp_pref_display_language_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            public boolean onPreferenceChange(Preference preference, Object newVal) {                
	            	return true;
	            }
	        });    		
	        
	        lp_pref_view_title_items_list = (ListPreference)findPreference(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST);
	        lp_pref_view_title_items_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            public boolean onPreferenceChange(Preference preference, Object newVal) {
	            	return true;
	            }
	        });  
	        
	        lp_pref_view_title_size_list = (ListPreference)findPreference(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST);
	        lp_pref_view_title_size_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            public boolean onPreferenceChange(Preference preference, Object newVal) {
	            	return true;
	            }
	        });  

	        
	        lp_pref_view_title_icons_type_list = (ListPreference)findPreference(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST);
	        lp_pref_view_title_icons_type_list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            public boolean onPreferenceChange(Preference preference, Object newVal) {	            		            	
	            	return true;
	            }
	        });	          
	        
	        cb_pref_key_view_thumbnails = (CheckBoxPreference)findPreference(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS);
	        cb_pref_key_view_hidden = (CheckBoxPreference)findPreference(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN);
	        cb_pref_file_operations_full_search_path = (CheckBoxPreference)findPreference(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH); 
	        cb_pref_file_operations_mode_open = (CheckBoxPreference)findPreference(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN); 
    
	        // The exit entry may be absent from the XML, hence the null check. Tapping it only
	        // finishes, and the values are still saved in onPause.
	        p_other_settings_exit_link = getPreferenceManager().findPreference("pref_other_settings_exit_link");
	        if (p_other_settings_exit_link != null) {
	        	p_other_settings_exit_link.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    			public boolean onPreferenceClick(Preference preference) {
	    				finish();
						return true;	    				
	    			}
	    		});   
	        }
	      
	        p_pref_other_settings_reset_preferences = getPreferenceScreen().findPreference("pref_other_settings_reset_preferences");
	        // Returning false keeps the reset entry from storing a value. It asks the main handler
	        // to write the defaults (107) and restarts the screen without saving in onPause.
	        p_pref_other_settings_reset_preferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					SendMessageToHandler(107);
					IsRefreshListView = true;
					IsSetPreferencesWhenPause = false;
					restartActivity();
					return false;				
				}
			});
	        
	        // Widget values are loaded before the summaries are built, so each summary shows the
	        // stored entry and not the XML default.
	        getPreferences();
	        
	        // initSummary recurses into categories to reach their leaf preferences.
	        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
	            initSummary(sp_preferences, getPreferenceScreen().getPreference(i));
	        }
	        
	        SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences(); 
	        // Registered after the values are loaded; later writes to the PreferenceManager's
	        // store reach onSharedPreferenceChanged.
	        sharedPrefs.registerOnSharedPreferenceChangeListener(this);	             

		} catch (Exception e) {
		}		
	}

    /**
     * finish() leads to onPause, which saves the values (unless reset) and then relaunches the
     * same intent. The relaunched screen sends 106 when it stops, once the main screen has read
     * the new values again.
     */
    private void restartActivity() {
		IsRestartIntent = true;    	
		PreferencesIntent.putExtra("IsRefreshListView", IsRefreshListView);
		finish();
	}
    
	/**
	 * Back only finishes; saving happens in onPause, as on any other exit.
	 */
	public void onBackPressed ()
    {
    	finish();
    }       
	
	@Override
    protected void onStart() {
        super.onStart(); 
    }
    
    @Override
    protected void onRestart() {
        super.onRestart(); 
    }

    @Override
    protected void onResume() {
        super.onResume(); 
    }
    
    @Override
    protected void onPause() {
    	
    	// Saves the widget values on each pause unless a reset cleared the flag.
    	if (IsSetPreferencesWhenPause){    		
    		setPrefereces();
    		IsSetPreferencesWhenPause = true;
    	}    	
    	// relaunch the same intent after finish() to apply a language change or reset
    	if (IsRestartIntent){
    		// Cleared before startActivity, so this instance relaunches at most once.
    		IsRestartIntent = false;
    		startActivity(PreferencesIntent);    		
    	}    	
        super.onPause();
    }
    
    @Override
    protected void onStop() {
    	// A relaunched screen inherits the flag through the "IsRefreshListView" extra and sends
    	// 106 when it in turn stops.
    	if (IsRefreshListView) SendMessageToHandler(106);
        super.onStop();
    }
    
    /**
     * Takes a message from main_Handler's pool, with what set to the code and both args 0. The
     * handler processes it later on its own looper, not inside this call.
     */
    private void SendMessageToHandler(int i_mode){
    
    	Message msg = main_Handler.obtainMessage();
 	   	msg.what = i_mode;
 	   	msg.arg1 = 0;
 	   	msg.arg2 = 0;
 	   	main_Handler.sendMessage(msg);     
    }

	/**
	 * Walks the tree depth first: categories recurse over their children and leaves get a summary,
	 * using sp_preferences at every level.
	 */
	private void initSummary(SharedPreferences sharedPreferences, Preference pref){
		if (pref instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) pref;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(sp_preferences, pCat.getPreference(i));
			}
		} else {
			updatePrefSummary(sp_preferences, pref.getKey());
		}
	}

	/**
	 * Looks the key up with findPreference. A list shows the readable entry for its current value,
	 * a text entry shows its text, and other kinds such as check boxes keep their summary.
	 * getEntry returns null when the value matches no entry, which clears the summary.
	 */
	@SuppressWarnings("deprecation")
	private void updatePrefSummary(SharedPreferences sharedPreferences, String key) {
		
		Preference pref = findPreference(key);

		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
		if (pref instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) pref;
			pref.setSummary(editTextPref.getText());
        }		
	}
    
	/**
	 * A default applies only when the key is missing from CygnusPrefs. Each list falls back to its
	 * first entry value, for example getEntryValues()[0] for the language, and each check box
	 * falls back to false.
	 */
	private void getPreferences() {
		lp_pref_display_language_list.setValue(sp_preferences.getString(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, lp_pref_display_language_list.getEntryValues()[0].toString()));			
		lp_pref_view_title_items_list.setValue(sp_preferences.getString(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, lp_pref_view_title_items_list.getEntryValues()[0].toString()));
		lp_pref_view_title_size_list.setValue(sp_preferences.getString(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, lp_pref_view_title_size_list.getEntryValues()[0].toString()));
		lp_pref_view_title_icons_type_list.setValue(sp_preferences.getString(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, lp_pref_view_title_icons_type_list.getEntryValues()[0].toString()));
		cb_pref_key_view_thumbnails.setChecked(sp_preferences.getBoolean(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS, false));
		cb_pref_key_view_hidden.setChecked(sp_preferences.getBoolean(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN, false));
		cb_pref_file_operations_full_search_path.setChecked(sp_preferences.getBoolean(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH, false));
		cb_pref_file_operations_mode_open.setChecked(sp_preferences.getBoolean(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN, false));
	}
	
	/**
	 * Writes all eight values in one synchronous commit; any exception is caught and ignored, and
	 * then nothing is saved.
	 */
	private void setPrefereces() {
		try {		
			
			SharedPreferences.Editor editor = sp_preferences.edit();
			
			editor.putString(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, lp_pref_display_language_list.getValue());
			editor.putString(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, lp_pref_view_title_items_list.getValue());
			editor.putString(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, lp_pref_view_title_size_list.getValue());
			editor.putString(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, lp_pref_view_title_icons_type_list.getValue());
			editor.putBoolean(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS, cb_pref_key_view_thumbnails.isChecked());
			editor.putBoolean(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN, cb_pref_key_view_hidden.isChecked());
			editor.putBoolean(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH, cb_pref_file_operations_full_search_path.isChecked());
			editor.putBoolean(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN, cb_pref_file_operations_mode_open.isChecked());			
			
			editor.commit();
			
		} catch (Exception e) {
		}			
	}
	
	/**
	 * Runs for each write to the PreferenceManager's store. A language change restarts the screen
	 * instead of updating a summary.
	 */
	@SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		if (key.equals(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST)) 
		{
			restartActivity();		
		} else updatePrefSummary(sharedPreferences, key);

		// The hidden, thumbnail and three title-list keys change what the main list shows, so they
		// mark it for the 106 refresh that onStop sends.
		if ((key.equals(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN)) || (key.equals(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST)) || (key.equals(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST)) || (key.equals(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST)) || (key.equals(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS)) ){

			IsRefreshListView = true;
	
		}
	}	
}
