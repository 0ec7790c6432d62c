/*
 * Hosts an info screen whose header row has six tappable frames: two open store pages through
 * AppMethods, one shows the pro offer, two swap the content area between a home fragment and an
 * information fragment, and one closes the screen. The selected fragment index lives in
 * i_fragment_index. displayView sets it, onSaveInstanceState writes it, and onRestoreInstanceState
 * reads it back before onResume redisplays it. On first creation the intent extra chooses the
 * starting fragment. Each lifecycle callback logs its own name through AppMethods.SaveLogOnEvent
 * and ignores any exception.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class ActivityAppInfoMain extends Activity {

	private FrameLayout apim_fl_app;
	private FrameLayout apim_fl_rate;
	private FrameLayout apim_fl_buy_full_version;
	private FrameLayout apim_fl_home;
	private FrameLayout apim_fl_information;
	private FrameLayout apim_fl_close;

	private ImageButton apim_ib_home;

	/**
	 * Index of the fragment last passed to displayView, where -1 means none yet, which lets
	 * onResume skip redisplay. It is written even for positions that map to no fragment.
	 */
	private int i_fragment_index 			= -1;

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);

		try {

			// All setup sits in one try block, so if any view lookup or listener fails, the later
			// steps are skipped without notice, including the first displayView.
			setContentView (eu.valriza.cygnus.R.layout.activity_app_info_main);

	        apim_fl_app = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_app);
	        apim_fl_app.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The store page address is the play-store URL resource with the package name
	            	// from getPackageNameService appended. With false this is the same address
	            	// that the home fragment's check-version link opens.
	            	AppMethods.openWWWLink (ActivityAppInfoMain.this, getResources().getString (
	            			eu.valriza.cygnus.R.string.tf_www_play_google_com) +
                    		AppMethods.getPackageNameService (
                    		ActivityAppInfoMain.this, false));
	            }
	        });
	        apim_fl_rate = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_rate);
	        apim_fl_rate.setOnClickListener (new View.OnClickListener() {
	            public void onClick (View v) {
	            	AppMethods.openRateLink (ActivityAppInfoMain.this, AppMethods.getPackageNameService (
	            			ActivityAppInfoMain.this, false));
	            }
	        });
	        apim_fl_buy_full_version = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_buy_full_version);
	        apim_fl_buy_full_version.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	AppMethods.showBuyPro (ActivityAppInfoMain.this);
	            }
	        });

	        // FIRST VIEW - APPLICATION MENU BUTTON
	        apim_fl_home = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_home);
	        apim_ib_home = (ImageButton) findViewById (eu.valriza.cygnus.R.id.apim_ib_home);
	        // The home button's image comes from AppMethods.getApplicationIcon, not from the
	        // layout, so it follows whatever resource id that method returns.
	        apim_ib_home.setImageResource (AppMethods.getApplicationIcon());
	        apim_fl_home.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	// FIRST VIEW - APPLICATION MENU BUTTON
	            	displayView (0);
	            }
	        });
	        // SECOND VIEW - INFORMATION BUTTON
	        apim_fl_information = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_information);
	        apim_fl_information.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	// SECOND VIEW - INFORMATION BUTTON
	            	displayView (1);
	            }
	        });

	        apim_fl_close = (FrameLayout) findViewById (eu.valriza.cygnus.R.id.apim_fl_close);
	        apim_fl_close.setOnClickListener (new View.OnClickListener() {
	            public void onClick (View v) {
	            	finish();
	            }
	        });

	        // fragment requested by the starting intent
	        int i_start_fragment		= getIntent().getIntExtra ("i_start_fragment", -1);
	        // On a fresh start the extra picks the fragment, falling back to 0 when absent. After
	        // recreation nothing is shown here, because the saved index is restored later and
	        // onResume redisplays it.
	        if (savedInstanceState == null) {
	            if (i_start_fragment != -1) {
	            	displayView (i_start_fragment);
		        } else {
		        	displayView (0); // default 0 = home
	            }
	        }

	        AppMethods.SaveLogOnEvent (128, "onCreate");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		try {

	    	// restore fragment
	    	if (i_fragment_index != -1) {
	        	// This runs on every resume, so the current fragment is replaced by a new instance
	        	// each time the screen comes back, not only after recreation.
	        	displayView (i_fragment_index);
	        }

	        AppMethods.SaveLogOnEvent (128, "onResume");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onStart() {

		super.onStart();

		try {

	        AppMethods.SaveLogOnEvent (128, "onStart");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onRestart() {

		super.onRestart();

		try {

	        AppMethods.SaveLogOnEvent (128, "onRestart");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		try {

	        AppMethods.SaveLogOnEvent (128, "onPause");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onStop() {

		super.onStop();

		try {

	        AppMethods.SaveLogOnEvent (128, "onStop");

		} catch (Exception ex) {
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {

	        AppMethods.SaveLogOnEvent (128, "onDestroy");

		} catch (Exception ex) {
		}

	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {

	    super.onConfigurationChanged (newConfig);

	    try {

	        AppMethods.SaveLogOnEvent (128, "onConfigurationChanged");

	    } catch (Exception ex) {
		}

	}

    @Override
    protected void onSaveInstanceState (Bundle outState) {

    	super.onSaveInstanceState (outState);

    	try {

    		// Saved under "fragment_index". The value -1 is saved too when nothing was displayed.
    		outState.putInt("fragment_index", i_fragment_index);

    	} catch (Exception ex) {
		}

    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {

    	super.onRestoreInstanceState (savedInstanceState);

    	try {

            // The framework calls this between onStart and onResume, so the index read here is in
            // place when onResume calls displayView.
            i_fragment_index = savedInstanceState.getInt ("fragment_index");

    	} catch (Exception ex) {
		}

    }

	// open fragment function
	private void displayView (int position) {

		try {

			Fragment fragment = null;
			// Only 0 (home) and 1 (information) create a fragment. Any other value, e.g. an intent
			// extra of 5, leaves the container unchanged.
			switch (position) {
				case 0 :
					fragment = new ActivityAppInfoMainFragmentHome();
					break;
				case 1 :
					fragment = new ActivityAppInfoMainFragmentInformation();
					break;
				default :
			        break;
			}

			if (fragment != null) {
				FragmentManager fragmentManager = getFragmentManager();
				// replace removes whatever fragment sits in the container, so at most one of the
				// two is shown at a time.
				fragmentManager.beginTransaction().replace (eu.valriza.cygnus.R.id.apim_fl_frame_container, fragment).commit();
			}

			// store fragment index
	    	i_fragment_index = position;

		} catch (Exception ex) {
		}

	}

}
