/*
 * A two-panel file manager screen: a left and a right CygnusDirFileService each drive one
 * ListView, a path text view above it and a footer below it, and exactly one panel is active at a
 * time. onCreate builds the configuration, language, licence check and both panel services, and
 * onResume rebuilds the whole layout through onCreateService, restores each panel from
 * CygnusConfigurations and wires every button. onPause writes that panel state back for the next
 * onCreateService. Buttons act on the active panel and hand copy, move, delete, create, rename,
 * search and info work to background tasks that are given main_Handler. Numbered messages arriving
 * on main_Handler refresh one or both panels, store a search result or show the licence dialog.
 * Each refresh goes through RefreshList, which reloads the panel, rewrites its texts and
 * re-enables the header and sort buttons through ButtonService.
 */
package eu.valriza.cygnus;

import Environment2.Environment2_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * CygnusActivePanel holds 1 for the left panel and 2 for the right; it is 0 only until the first
 * SetActivePanel, and every button handler, footer refresh and handler message picks its panel
 * service from it.
 */
public class CygnusMainActivity extends Activity {

	// AdMod (BEGIN)
	private static final boolean AdModLoadFromGoogle = true;
	private static final boolean AdModTestMode = false;	

	/**
	 * Ad unit identifier passed to each banner that AdService creates.
	 */
	private static final String AdModUniquqID = "YOUR_ADMOB_PUBLISHER_ID";

	/**
	 * The banner currently in the layout, or null when none has been made; AdService destroys the
	 * previous one before it creates a replacement, and onDestroy destroys the last one.
	 */
	private AdView adView = null;

	/**
	 * Set on each new banner after loadAd; every callback body is empty, so a received ad, a
	 * failed load or a click on the banner changes nothing on this screen.
	 */
	private class MyAdListener implements AdListener {

		@Override
		public void onDismissScreen(Ad ad) {
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		}

		@Override
		public void onLeaveApplication(Ad ad) {
		}

		@Override
		public void onPresentScreen(Ad ad) {
		}

		@Override
		public void onReceiveAd(Ad ad) {
		}

	}

	// AdMod (END)

	// License (BEGIN)
	private static final boolean LicenceTestMode = false;
	/**
	 * Handed to CygnusLicenceServiceDone in onCreate, once per activity instance.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// License (END)

	static Context CygnusMainActivityContext = null;

	/**
	 * Display and file-operation settings copied from CygnusConfigurations at the start of every
	 * onCreateService; ConfigPrefFileOperationsModeOpen later decides in the context menu whether
	 * a file opens straight away or through a chooser.
	 */
	static boolean ConfigPrefFileOperationsFullSearchPath = false;
	static boolean ConfigPrefFileOperationsModeOpen = false;
	static boolean ConfigPrefKeyViewHidden = false;
	static boolean ConfigPrefKeyViewThumbnails = false;
	static String ConfigPrefViewTitleItemsList = "";
	static String ConfigPrefViewTitleSizeList = "";
	static String ConfigPrefViewTitleIconsTypeList = "";

	/**
	 * Static references to the views of the current layout; onCreateService looks them up again
	 * after its setContentView, so after each resume they refer to the freshly inflated views and
	 * not to those of an earlier layout.
	 */
	static ListView lvMainLeft = null;
	static ListView lvMainRight = null;

	static TextView tvMainTopLeft1 = null;
	static TextView tvMainBottomLeft1 = null;

	static TextView tvMainTopRight1 = null;
	static TextView tvMainBottomRight1 = null;

	/**
	 * Filled once in onCreate; SetActivePanel paints the active panel's path and footer views with
	 * the selected colour and style, and the other panel's views with the unselected pair.
	 */
	static Resources resResources = null;
	static int global_color_selected = 0;
	static int global_color_unselected = 0;

	static int global_style_selected = 0;
	static int global_style_unselected = 0;

	/**
	 * Sort codes of the two panels: onCreateService loads them from configuration and copies them
	 * into each service's DFSSortType, the three sort buttons toggle them, ButtonService reads
	 * them to choose icons, and onPause stores them.
	 */
	static int CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;
	static int CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;

	static boolean ClickService = false;

	/**
	 * Left and right panel services, created in onCreate with panel numbers 1 and 2 (the same
	 * values CygnusActivePanel uses) and main_Handler; onCreateService later gives each its
	 * ListView, context, item layout, source type, root and current path.
	 */
	CygnusDirFileService cdfs_left = null;
	CygnusDirFileService cdfs_right = null;

	/**
	 * Read in onCreate and onCreateService and written in onPause; message 107 replaces it with a
	 * new instance reset to defaults, and the new values are only applied at the next
	 * onCreateService.
	 */
	CygnusConfigurations cc = null;

	CygnusMultiLanguages cml = null;

	/**
	 * Licence checker created in onCreate with this activity, cc and main_Handler; the retry
	 * button calls doCheck on it and onDestroy releases it.
	 */
	CygnusLicenceService cls = null;

	/**
	 * Rebuilt on each press of the settings button.
	 */
	Intent preferences_intent;

	RelativeLayout rlBottom = null;
	LinearLayout lv_CatalogLayout = null;

	RelativeLayout rlMainLeft = null;
	RelativeLayout rlMainRight = null;

	ImageButton btn_llHeader_noactive_panel_off = null;
	ImageButton btn_llHeader_booth_panel_equal = null;

	TextView tv_llHeader_noactive_panel_off = null;

	ImageButton btn_llHeader_Root = null;
	ImageButton btn_llHeader_DirUp = null;

	ImageButton btn_llBottom_SortByName = null;
	ImageButton btn_llBottom_SortBySize = null;
	ImageButton btn_llBottom_SortByDateTime = null;

	/**
	 * Both are set to 0 at the start of onCreateService so that the following SetActivePanel sees
	 * a changed panel number and repaints the headers; once a panel is chosen they hold 1 and 2 in
	 * either order.
	 */
	int CygnusActivePanel = 0;
	int CygnusNoActivePanel = 0;

	/**
	 * Shown or hidden state of each panel, loaded in onCreateService, flipped by the panel-off
	 * button, applied by VisibilityPanelService and saved in onPause.
	 */
	boolean CygnusLeftPanelVisibility = true;
	boolean CygnusRightPanelVisibility = true;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity and every branch below runs on that thread. Each what value is
	 * tested on its own, and only the branch with the matching value runs; an unknown code is
	 * ignored.
	 */
	public final Handler main_Handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;

			// 100: the active panel is read again from its source and redrawn.
			if (what == 100) {
				RefreshActivePanel(1);
			}
			// 101 and 102 make the left or the right panel active; visibility and button state are
			// reapplied even when that panel was already active.
			if (what == 101) {
				SetActivePanel(1);
			}
			if (what == 102) {
				SetActivePanel(2);
			}
			// 103: only the footers are rewritten; the left footer always, the right one only
			// while the right panel is active.
			if (what == 103) {
				RefreshTextViewData(CygnusActivePanel);
			}
			// 104 carries a list in obj, which becomes the active panel's mListSearchFile before
			// that panel is refreshed with mode 2 instead of the usual 1; CheckSearchList later
			// reports a non-empty list to the copy and move tasks.
			if (what == 104) {

				if (CygnusActivePanel == 1) {

					cdfs_left.mListSearchFile = (List) msg.obj;

				} else {

					cdfs_right.mListSearchFile = (List) msg.obj;

				}

				RefreshActivePanel(2);

			}

			// 105 reloads only the non-active panel, 106 reloads both, active first.
			if (what == 105) {
				RefreshNoActivePanel(1);
			}

			if (what == 106) {
				RefreshActivePanel(1);
				RefreshNoActivePanel(1);
			}
			// 107 replaces cc with a new store reset to defaults; the screen shows the new
			// settings at the next onCreateService, for example on the next resume.
			if (what == 107) {

				// setuj predvolenu konfiguraciu

				cc = new CygnusConfigurations(CygnusMainActivity.this);
				cc.setConfigurationsDefault(true);

			}

			// ZAPNUTIE PREZENTACIE DIALOGOV (BEGIN)
			if (what == 500) {
				if (arg1 == 1) {
					displayDialog(true);
				}
				if (arg1 == 0) {
					displayDialog(false);
				}
			}
			// ZAPNUTIE PREZENTACIE DIALOGOV (END)
		}

	};

	/**
	 * All setup sits in one try block; an exception stops it at that point and leaves every later
	 * field at its default value, and the caller is not told.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setuj konfiguracie pre dany system (BEGIN)
		super.onCreate(savedInstanceState);
		try {
			// The window feature must be requested before setContentView, and the custom title
			// layout can only be set after the content view exists; reversing these steps makes
			// the window calls throw.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_cygnus_main);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.window_title);

			// Stored statically because SetActivePanel uses it for setTextAppearance.
			CygnusMainActivityContext = this;

			cc = new CygnusConfigurations(CygnusMainActivityContext);
			// Called with false here and with true by message 107.
			cc.setConfigurationsDefault(false);

			cml = new CygnusMultiLanguages(CygnusMainActivityContext);
			// The language is changed only when the stored value differs from the current one,
			// compared as strings; when they match, no change is made.
			String s_default_language_list = cml.getLanguage().toString();
			String s_config_language_list = cc.getStringConfigurationsByName(
					CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST).toString();

			if (!s_default_language_list.equals(s_config_language_list)) {
				cml.changeLanguage(cc
						.getStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST));
			}

			// The licence service receives this activity, cc and main_Handler, then is started
			// with the key.
			cls = new CygnusLicenceService(CygnusMainActivityContext, this,
					cc, main_Handler, LicenceTestMode);
			cls.CygnusLicenceServiceDone(BASE64_PUBLIC_KEY);

			// The services exist before onResume runs, because onCreateService and the restored
			// state below both write into them.
			cdfs_left = new CygnusDirFileService(1, main_Handler);
			cdfs_right = new CygnusDirFileService(2, main_Handler);

			resResources = this.getResources();

			// Colours are resolved once; the style values are resource ids that setTextAppearance
			// resolves later.
			global_color_selected = resResources
					.getColor(R.color.text_tab_selected);
			global_color_unselected = resResources
					.getColor(R.color.text_tab_unselected);

			global_style_selected = R.style.text_view_selected;
			global_style_unselected = R.style.text_view_unselected;

			// Restores each panel's checked-item list saved by onSaveInstanceState under the same
			// keys; a missing key leaves that panel's list as the service constructed it.
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("key_left_list_files_checked")) {
					cdfs_left.moListView = savedInstanceState
							.getParcelableArrayList("key_left_list_files_checked");
				}
				if (savedInstanceState.containsKey("key_right_list_files_checked")) {
					cdfs_right.moListView = savedInstanceState
							.getParcelableArrayList("key_right_list_files_checked");
				}
			}

		} catch (Exception e) {
		}
		// (END)

	}

	/**
	 * Called from onCreateService after its setContentView, so the banner always goes into the
	 * fresh layout. With a connection a new banner is added to lv_CatalogLayout; without one the
	 * bottom bar is made half as tall and the ad area is removed. Because the layout was just
	 * inflated, the halving starts from the layout's own height each time: 120 px becomes 60 px,
	 * not 30 px on a second resume. A wrap_content height (-2) becomes -1, which is match_parent,
	 * and match_parent (-1) becomes 0.
	 */
	private void AdService() {
		// AdMod(BEGIN)
		try {
			boolean b_check_conn = CygnusMethods.CheckConn(CygnusMainActivityContext);

			rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
			lv_CatalogLayout = (LinearLayout) findViewById(R.id.lv_CatalogLayout);

			if (b_check_conn == true) {
				// With AdModLoadFromGoogle false a connected device gets no banner, and the bottom
				// bar keeps its full height.
				if (CygnusMainActivity.AdModLoadFromGoogle == true) {
					// Create the adView & request
					AdRequest adRequest = new AdRequest();
					// the banner of the previous resume's layout is destroyed before it is replaced //
					if (adView != null) {
						adView.destroy();
					}
					adView = new AdView(this, AdSize.BANNER,
							CygnusMainActivity.AdModUniquqID);

					// Add the adView to it
					lv_CatalogLayout.addView(adView);

					// Initiate a generic request to load it with an ad
					adView.loadAd(adRequest);

					adView.setAdListener(new MyAdListener());
				}

			} else {
				RelativeLayout.LayoutParams lp_rlBottom = (RelativeLayout.LayoutParams) rlBottom
						.getLayoutParams();
				lp_rlBottom.height = lp_rlBottom.height / 2;
				rlBottom.setLayoutParams(lp_rlBottom);
				lv_CatalogLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		// AdMod(END)

	}

	@Override
	protected void onStart() {
		super.onStart();
	};

	/**
	 * Gives this activity back to the application object, pairing with detach in
	 * onSaveInstanceState; an exception there is ignored and the restart continues.
	 */
	@Override
	protected void onRestart() {

		try {
			// call onRestart for stateless objects recovery (BEGIN)
			((CygnusApplication)getApplication()).attach(this);
			// (END)

		} catch (Exception e) {
		}

		super.onRestart();

	}

	// Called once the activity is ready to start interacting with the user.
	// At this point the activity is at the top of the activity stack, with user
	// input going to the activity.
	@Override
	protected void onResume() {

		// onCreateService runs on every resume, so each return to the screen (for example after
		// the preferences screen closes) rebuilds the layout, views and listeners and reads the
		// settings again.
		try {
			onCreateService();
		} catch (Exception e) {
		}
		super.onResume();
	}

	// Called when the system is about to start resuming a previous activity.
	// This is typically used to commit unsaved changes to persistent data, stop
	// animations and anything that consumes CPU, and so on
	@Override
	protected void onPause() {

		// Writes everything onCreateService reads back: source types, active panel, paths, first
		// visible list rows, visibility and sort codes. An exception in any write skips all the
		// writes after it; for example, a null ListView in a service stops the visibility and sort
		// writes. Each saved position is a first visible row, which setSelection later scrolls
		// back to the top of the list.
		try {
			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_TYPE,
					cdfs_left.DFSSourceType);
			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_TYPE,
					cdfs_right.DFSSourceType);
			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_ACTIVE_PANEL,
					CygnusActivePanel);

			// A panel without a current path keeps its stored path, and the writes go on.
			if (cdfs_left.DFSCurrentPath != null) {
				cc.setStringConfigurationsByName(CygnusConfigurations.CONST_LEFT_PATH,
						cdfs_left.DFSCurrentPath.getPath());
			}
			if (cdfs_right.DFSCurrentPath != null) {
				cc.setStringConfigurationsByName(CygnusConfigurations.CONST_RIGHT_PATH,
						cdfs_right.DFSCurrentPath.getPath());
			}

			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_LIST_VIEW_POSITION,
					cdfs_left.DFSCygnusLV.getFirstVisiblePosition());
			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_LIST_VIEW_POSITION,
					cdfs_right.DFSCygnusLV.getFirstVisiblePosition());

			cc.setBooleanConfigurationsByName(CygnusConfigurations.CONST_LEFT_VISIBILITY,
					CygnusLeftPanelVisibility);
			cc.setBooleanConfigurationsByName(CygnusConfigurations.CONST_RIGHT_VISIBILITY,
					CygnusRightPanelVisibility);

			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_VIEW_DEFAULT_SORT,
					CygnusLeftPanelViewDefaultSort);
			cc.setIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_VIEW_DEFAULT_SORT,
					CygnusRightPanelViewDefaultSort);

		} catch (Exception e) {
		}

		super.onPause();

	}

	// Called when the activity is no longer visible to the user.
	// This may happen because it is being destroyed, or because another
	// activity (either an existing one or a new one) has been resumed and is
	// covering it
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The banner is destroyed first, so a failure in the licence call cannot keep the banner
	 * alive; a null cls after a failed onCreate throws here and is ignored.
	 */
	@Override
	protected void onDestroy() {

		// AdMod(BEGIN)
		try {

			if (adView != null) {
				adView.destroy();
			}

			cls.CygnusLicenceServiceDestroy();

		} catch (Exception e) {
		}
		// AdMod(END)

		super.onDestroy();
	}

	// Diaplaj dialogu
	public void displayDialog(final boolean showRetry) {
		// Posting to main_Handler makes showDialog run on that handler's thread wherever this is
		// called from; the flag becomes dialog id 1 for retry and 0 for buy. Managed dialogs are
		// built once per id and reused afterwards.
		main_Handler.post(new Runnable() {
			public void run() {
				showDialog(showRetry ? 1 : 0);
			}
		});
	}

	// Diaplaj dialogu vytvaraj novy
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds the retry dialog and any other id builds the buy dialog.
		// setCancelable(false) means back cannot dismiss it, so the user has to pick a button.
		final boolean bRetry = id == 1;

		return new AlertDialog.Builder(CygnusMainActivity.this)
				.setTitle(
						resResources.getString(R.string.unlicensed_dialog_title))
				.setMessage(
						bRetry ? getResources().getString(
								R.string.unlicensed_dialog_retry_body)
								: getResources().getString(
										R.string.unlicensed_dialog_body))
				.setCancelable(false)
				.setPositiveButton(
						bRetry ? R.string.retry_button : R.string.buy_button,
						new DialogInterface.OnClickListener() {
							// The listener keeps its own copy of the retry flag that chose the
							// dialog's text.
							boolean mRetry = bRetry;

							public void onClick(DialogInterface dialog,
									int which) {

								if (mRetry) {

									// Retry asks the licence service to check again; the dialog
									// closes and stays closed until the next request to show it.
									cls.doCheck(-1);

								} else {

									// Buy opens the store page of this app's package, then
									// finishes the activity.
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://market.android.com/details?id="
													+ getPackageName()));
									startActivity(marketIntent);
									finish();

								}
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Quit finishes the activity in both dialog variants.
								finish();

							}
						}).create();
	}

	/**
	 * Saves both panels' checked-item lists under the keys that onCreate reads, then detaches from
	 * the application object before the state is handed to super.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save in lists selected items (BEGIN)
		try {
			outState.putParcelableArrayList("key_left_list_files_checked", cdfs_left.moListView);
			outState.putParcelableArrayList("key_right_list_files_checked", cdfs_right.moListView);
			// call onSaveInstanceState for stateless objects save (BEGIN)
			((CygnusApplication)getApplication()).detach(this);
			// (END)
		} catch (Exception e) {
		}
		// (END)
		super.onSaveInstanceState(outState);
	}

	// Manazuje histori stisknutych tlacitok (back) (BEGIN)
	private static final int PERIOD = 2000;
	/**
	 * Time of the last back press that found no parent. It stays 0 until the first such press.
	 */
	private long lastPressedTime;

	/**
	 * Back goes up one directory, or shows a hint when there is no parent. A second back within
	 * PERIOD ms of a back that showed the hint finishes the activity. For example, a press at 10000 ms sets
	 * lastPressedTime to 10000, and a press at 11500 ms exits (1500 < 2000). Any other key returns
	 * false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b_result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// The next down press is measured against the time stored by a back that found no
				// parent: one at 11500 ms after a stored 10000 ms exits. After a back that found a
				// parent nothing is stored, so the old value stays and rapid backs keep walking
				// up.
				if (event.getDownTime() - lastPressedTime < PERIOD) {

					finish();
					b_result = true;

				} else {
					try {

						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = cdfs_left.changeDirToUp();

						} else {
							f_path = cdfs_right.changeDirToUp();
						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.press_again_to_exit),
									Toast.LENGTH_SHORT).show();
							// Only a back that found no parent arms the exit, so quick backs
							// keep going up while parent directories remain.
							lastPressedTime = event.getEventTime();
						}

					} catch (Exception e) {
					}

					// The key counts as handled even when changeDirToUp throws, so the system's
					// default back action never runs for this key.
					b_result = true;

				}
				break;
			}
		}

		return b_result;
	}

	// (END)

	// call onRestore for stateless objects recovery (BEGIN)
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored-state order is onStart, this method, then onResume, so the attach comes before
		// onCreateService rebuilds the screen.
		try {
			((CygnusApplication)getApplication()).attach(this);
		} catch (Exception e) {
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	// (END)

	// Vytvaraj obsluhu pri vytvarani listViewItems
	public void onCreateService() {

		// Rebuilds the screen in two try blocks: this one reads settings, inflates the layout,
		// sets up the banner, looks up views and restores both panels; the second sets every
		// listener. Because they are separate, an exception in the first part does not stop the
		// second from running, although null views can still make it fail.
		try {

			ConfigPrefViewTitleItemsList = cc.getStringConfigurationsByName(
					CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST).toString();
			ConfigPrefViewTitleSizeList = cc.getStringConfigurationsByName(
					CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST).toString();
			ConfigPrefViewTitleIconsTypeList = cc.getStringConfigurationsByName(
					CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST).toString();

			ConfigPrefKeyViewThumbnails = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS);
			ConfigPrefKeyViewHidden = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN);

			ConfigPrefFileOperationsFullSearchPath = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH);
			ConfigPrefFileOperationsModeOpen = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN);

			// Replaces the layout inflated in onCreate; every view field below must be looked up
			// again from this new layout.
			setContentView(R.layout.activity_cygnus_main);

			// AdMod (BEGIN)
			AdService();
			// AdMod (END)

			tvMainTopLeft1 = (TextView) findViewById(R.id.tvMainTopLeft1);
			tvMainBottomLeft1 = (TextView) findViewById(R.id.tvMainBottomLeft1);

			tvMainTopRight1 = (TextView) findViewById(R.id.tvMainTopRight1);
			tvMainBottomRight1 = (TextView) findViewById(R.id.tvMainBottomRight1);

			rlMainLeft = (RelativeLayout) findViewById(R.id.rlMainLeft);
			rlMainRight = (RelativeLayout) findViewById(R.id.rlMainRight);

			tv_llHeader_noactive_panel_off = (TextView) findViewById(R.id.tv_llHeader_noactive_panel_off);

			btn_llHeader_noactive_panel_off = (ImageButton) findViewById(R.id.btn_llHeader_noactive_panel_off);
			btn_llHeader_booth_panel_equal = (ImageButton) findViewById(R.id.btn_llHeader_booth_panel_equal);

			btn_llHeader_Root = (ImageButton) findViewById(R.id.btn_llHeader_Root);
			btn_llHeader_DirUp = (ImageButton) findViewById(R.id.btn_llHeader_DirUp);

			btn_llBottom_SortByName = (ImageButton) findViewById(R.id.btn_llBottom_SortByName);
			btn_llBottom_SortBySize = (ImageButton) findViewById(R.id.btn_llBottom_SortBySize);
			btn_llBottom_SortByDateTime = (ImageButton) findViewById(R.id.btn_llBottom_SortByDateTime);

			// Both panels default to visible; the stored flags then overwrite the defaults.
			CygnusLeftPanelVisibility = true;
			CygnusRightPanelVisibility = true;

			boolean b_cygnus_visibility = true;

			b_cygnus_visibility = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_LEFT_VISIBILITY);
			CygnusLeftPanelVisibility = b_cygnus_visibility;

			b_cygnus_visibility = cc
					.getBooleanConfigurationsByName(CygnusConfigurations.CONST_RIGHT_VISIBILITY);
			CygnusRightPanelVisibility = b_cygnus_visibility;

			// Each panel's stored sort code replaces the ascending-name default, both in the
			// static field and in the service's DFSSortType, before the first list is read.
			CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;
			CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;

			int i_cygnus_sort = CygnusLeftPanelViewDefaultSort;

			i_cygnus_sort = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_VIEW_DEFAULT_SORT);
			CygnusLeftPanelViewDefaultSort = i_cygnus_sort;
			cdfs_left.DFSSortType = i_cygnus_sort;

			i_cygnus_sort = CygnusRightPanelViewDefaultSort;
			i_cygnus_sort = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_VIEW_DEFAULT_SORT);
			CygnusRightPanelViewDefaultSort = i_cygnus_sort;
			cdfs_right.DFSSortType = i_cygnus_sort;

			// twins panels (BEGIN)
			CygnusActivePanel = 0;
			CygnusNoActivePanel = 0;

			int i_cygnus_active_panel = 1;
			i_cygnus_active_panel = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_ACTIVE_PANEL);

			// The stored active panel is used only when that panel is visible; otherwise the left
			// panel becomes active. A stored 2 with the right panel hidden gives 1, and a stored 0
			// also gives 1.
			if (((i_cygnus_active_panel == 1) && (CygnusLeftPanelVisibility == true))
					|| ((i_cygnus_active_panel == 2) && (CygnusRightPanelVisibility == true))) {

				SetActivePanel(i_cygnus_active_panel);
			} else {
				SetActivePanel(1);
			}
			// twins panels (end)

			lvMainLeft = (ListView) findViewById(R.id.lvMainLeft);

			// konfiguracia pre ľavý panel (BEGIN)
			cdfs_left.DFSCygnusContext = CygnusMainActivity.this;
			// Each service receives the current screen orientation along with its list, context
			// and item layout.
			cdfs_left.DFSCygnusOrientation = resResources.getConfiguration().orientation;

			cdfs_left.DFSCygnusLV = lvMainLeft;
			// Long presses on this list now reach onCreateContextMenu.
			registerForContextMenu(cdfs_left.DFSCygnusLV);

			cdfs_left.DFSCygnusLayout = R.layout.item_data;

			cdfs_left.DFSSourceType = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_TYPE);

			// The root for the stored source type is found first, because GetCurrentFileFromConfig
			// falls back to it when the stored path is gone.
			cdfs_left.DFSRoot = CygnusDirFileService.GetRootPath(CygnusMainActivity.this,
					resResources, cdfs_left.DFSSourceType, cdfs_left, true);

			File f_path = GetCurrentFileFromConfig(cdfs_left.DFSSourceType, 1,
					cdfs_left.DFSRoot);
			cdfs_left.DFSCurrentPath = f_path;

			// ak je nastaveny koren adresara taZ mozes vykonat aktualizaciu
			// zoznamu (BEGIN)
			if (cdfs_left.DFSRoot != null) {
				RefreshList(1, 1, false, false);
			}
			// (END)
			int i_position = 0;
			i_position = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_LEFT_LIST_VIEW_POSITION);

			// Scrolls to the first visible row that onPause saved; 0 shows the top.
			cdfs_left.DFSCygnusLV.setSelection(i_position);

			// (END)

			lvMainRight = (ListView) findViewById(R.id.lvMainRight);

			// konfiguracia pre pravý panel (BEGIN)
			cdfs_right.DFSCygnusContext = CygnusMainActivity.this;
			cdfs_right.DFSCygnusOrientation = resResources.getConfiguration().orientation;

			cdfs_right.DFSCygnusLV = lvMainRight;
			registerForContextMenu(cdfs_right.DFSCygnusLV);

			cdfs_right.DFSCygnusLayout = R.layout.item_data;

			cdfs_right.DFSSourceType = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_TYPE);

			cdfs_right.DFSRoot = CygnusDirFileService.GetRootPath(
					CygnusMainActivity.this, resResources,
					cdfs_right.DFSSourceType, cdfs_right, true);

			f_path = GetCurrentFileFromConfig(cdfs_right.DFSSourceType, 2,
					cdfs_right.DFSRoot);
			cdfs_right.DFSCurrentPath = f_path;

			// ak je nastaveny koren adresara taZ mozes vykonat aktualizaciu
			// zoznamu (BEGIN)
			if (cdfs_right.DFSRoot != null) {
				RefreshList(2, 1, false, false);
			}
			// (END)
			i_position = 0;
			i_position = cc
					.getIntConfigurationsByName(CygnusConfigurations.CONST_RIGHT_LIST_VIEW_POSITION);

			cdfs_right.DFSCygnusLV.setSelection(i_position);

			// (END)

			serviceClickTextView(tvMainTopLeft1, 1);
			serviceClickListView(lvMainLeft, 1, cdfs_left);
			serviceClickTextView(tvMainBottomLeft1, 1);

			serviceClickTextView(tvMainTopRight1, 2);
			serviceClickListView(lvMainRight, 2, cdfs_right);
			serviceClickTextView(tvMainBottomRight1, 2);

		} catch (Exception e) {

		}

		try {

			// If either panel is hidden both are shown again; otherwise the non-active panel is
			// hidden. With left active and both visible, a first click hides the right panel and a
			// second click shows it again. SetActivePanel with the unchanged number only reapplies
			// visibility and button icons.
			btn_llHeader_noactive_panel_off.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {

						if ((CygnusLeftPanelVisibility == false || CygnusRightPanelVisibility == false)) {

							CygnusLeftPanelVisibility = true;
							CygnusRightPanelVisibility = true;

						} else {

							if (CygnusActivePanel == 1) {
								CygnusRightPanelVisibility = false;
							}

							if (CygnusActivePanel == 2) {
								CygnusLeftPanelVisibility = false;
							}

						}

						SetActivePanel(CygnusActivePanel);

					} catch (Exception e) {
					}

				}
			});

			// The active panel's listing (as a list of its own, so later reads of one folder don't
			// change the other panel), source type, root and current path are copied to the other
			// panel.
			btn_llHeader_booth_panel_equal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (CygnusActivePanel == 1) {

							cdfs_right.directoryListing = new ArrayList<CygnusDirFileService.ElementRecords>(cdfs_left.directoryListing);

							cdfs_right.DFSSourceType = cdfs_left.DFSSourceType;

							cdfs_right.DFSRoot = cdfs_left.DFSRoot;

							cdfs_right.DFSCurrentPath = cdfs_left.DFSCurrentPath;

						} else {

							cdfs_left.directoryListing = new ArrayList<CygnusDirFileService.ElementRecords>(cdfs_right.directoryListing);

							cdfs_left.DFSSourceType = cdfs_right.DFSSourceType;

							cdfs_left.DFSRoot = cdfs_right.DFSRoot;

							cdfs_left.DFSCurrentPath = cdfs_right.DFSCurrentPath;

						}

						// Only the non-active panel is redrawn, with true for the list view and
						// false for reading from source.
						RefreshList(CygnusNoActivePanel, 1, true, false);
					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_Refresh = (ImageButton) findViewById(R.id.btn_llHeader_Refresh);

			btn_llHeader_Refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						// Reloads the active panel from its source with its current path and sort.
						RefreshList(CygnusActivePanel, 1, true, true);

					} catch (Exception e) {
					}
				}
			});

			btn_llHeader_Root.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						// A null result from changeDirToRoot means the panel did not change, so
						// nothing is redrawn.
						File f_path;
						if (CygnusActivePanel == 1) {

							f_path = cdfs_left.changeDirToRoot();

						} else {
							f_path = cdfs_right.changeDirToRoot();
						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			btn_llHeader_DirUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						// Same step as the back key, but a missing parent only leaves the panel as
						// it is and never arms an exit.
						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = cdfs_left.changeDirToUp();

						} else {
							f_path = cdfs_right.changeDirToUp();
						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_System = (ImageButton) findViewById(R.id.btn_llHeader_System);

			// GetRootPath is given the active panel's service and false, unlike onCreateService's
			// true; a non-null result triggers a full reload. The application-dir, internal and
			// external card handlers below differ only in the source constant they pass.
			btn_llHeader_System.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources, CygnusDirFileService.internal_001,
									cdfs_left, false);

						} else {
							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources, CygnusDirFileService.internal_001,
									cdfs_right, false);
						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_ApplicationDir = (ImageButton) findViewById(R.id.btn_llHeader_ApplicationDir);

			btn_llHeader_ApplicationDir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources, CygnusDirFileService.internal_002,
									cdfs_left, false);

						} else {
							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources, CygnusDirFileService.internal_002,
									cdfs_right, false);
						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_InternalCard = (ImageButton) findViewById(R.id.btn_llHeader_InternalCard);

			btn_llHeader_InternalCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources,
									CygnusDirFileService.external_101, cdfs_left, false);

						} else {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources,
									CygnusDirFileService.external_101, cdfs_right, false);

						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_ExternalCard = (ImageButton) findViewById(R.id.btn_llHeader_ExternalCard);

			btn_llHeader_ExternalCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						File f_path;

						if (CygnusActivePanel == 1) {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources,
									CygnusDirFileService.external_102, cdfs_left, false);

						} else {

							f_path = CygnusDirFileService.GetRootPath(
									CygnusMainActivity.this, resResources,
									CygnusDirFileService.external_102, cdfs_right, false);

						}

						if (f_path != null) {
							RefreshList(CygnusActivePanel, 1, true, true);
						}

					} catch (Exception e) {
					}
				}
			});

			ImageButton btn_llHeader_MenuSettings = (ImageButton) findViewById(R.id.btn_llHeader_MenuSettings);

			btn_llHeader_MenuSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						// The handler is stored in the static MyPreferences field before the
						// screen starts, so the preferences screen can post to this activity.
						preferences_intent = new Intent(CygnusMainActivity.this, MyPreferences.class);

						MyPreferences.main_Handler = main_Handler;
						startActivity(preferences_intent);

					} catch (Exception e) {

					}
				}
			});

			ImageButton btn_llHeader_MenuInformation = (ImageButton) findViewById(R.id.btn_llHeader_MenuInformation);

			btn_llHeader_MenuInformation
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources resResourcesInformation = new Resources(
										getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								// The info dialog runs as a background task with the info
								// operation code and no files or paths.
								CygnusAsyncSecond.DoBackgroundTask DoBackgroundTask = new CygnusAsyncSecond.DoBackgroundTask(
										CygnusMainActivity.this,
										resResourcesInformation,
										main_Handler, CygnusAsyncSecond.i_no_operation_30_info_dialog,
										null, null, null, false);

								DoBackgroundTask.execute();

							} catch (Exception e) {

							}
						}
					});

			// The checked items of the active panel (GetFilesFromListViewToArrayListFile with
			// true) are copied from its current path into the other panel's current path, given as
			// a string. is_search tells the task whether the source panel currently holds a
			// non-empty search result. If the other panel has no current path, the exception is
			// ignored and no task starts.
			ImageButton btn_llBottom_CopyFiles = (ImageButton) findViewById(R.id.btn_llBottom_CopyFiles);

			btn_llBottom_CopyFiles
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources res = new Resources(getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
								local_rootDirectoriesAndFiles.clear();

								if (CygnusActivePanel == 1) {

									boolean is_search = CheckSearchList(cdfs_left);

									local_rootDirectoriesAndFiles = cdfs_left
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_01_coping,
											local_rootDirectoriesAndFiles,
											cdfs_left.DFSCurrentPath,
											cdfs_right.DFSCurrentPath
													.getAbsolutePath()
													.toString(), is_search);

									DoBackgroundTask.execute();

								} else {

									boolean is_search = CheckSearchList(cdfs_right);

									ArrayList<File> local_rootDirectoriesAndFilesRight = new ArrayList<File>();
									local_rootDirectoriesAndFilesRight = cdfs_right
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_01_coping,
											local_rootDirectoriesAndFilesRight,
											cdfs_right.DFSCurrentPath,
											cdfs_left.DFSCurrentPath
													.getAbsolutePath()
													.toString(), is_search);

									DoBackgroundTask.execute();

								}

							} catch (Exception e) {

							}

						}
					});

			// Works like copy with the move operation code; the flag is held as a Boolean and
			// unboxed into the task's constructor.
			ImageButton btn_llBottom_MoveFiles = (ImageButton) findViewById(R.id.btn_llBottom_MoveFiles);

			btn_llBottom_MoveFiles
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources res = new Resources(getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
								local_rootDirectoriesAndFiles.clear();

								Boolean is_search = false;

								if (CygnusActivePanel == 1) {

									is_search = CheckSearchList(cdfs_left);

									local_rootDirectoriesAndFiles = cdfs_left
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_02_moving,
											local_rootDirectoriesAndFiles,
											cdfs_left.DFSCurrentPath,
											cdfs_right.DFSCurrentPath
													.getAbsolutePath()
													.toString(), is_search);

									DoBackgroundTask.execute();

								} else {

									is_search = CheckSearchList(cdfs_right);

									ArrayList<File> local_rootDirectoriesAndFilesRight = new ArrayList<File>();
									local_rootDirectoriesAndFilesRight = cdfs_right
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_02_moving,
											local_rootDirectoriesAndFilesRight,
											cdfs_right.DFSCurrentPath,
											cdfs_left.DFSCurrentPath
													.getAbsolutePath()
													.toString(), is_search);

									DoBackgroundTask.execute();

								}

							} catch (Exception e) {

							}

						}
					});

			// Delete passes the same source, destination and file arguments as copy, but always
			// reports false for a search result.
			ImageButton btn_llBottom_DeleteFiles = (ImageButton) findViewById(R.id.btn_llBottom_DeleteFiles);

			btn_llBottom_DeleteFiles
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources res = new Resources(getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
								local_rootDirectoriesAndFiles.clear();

								if (CygnusActivePanel == 1) {

									local_rootDirectoriesAndFiles = cdfs_left
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_03_deleting,
											local_rootDirectoriesAndFiles,
											cdfs_left.DFSCurrentPath,
											cdfs_right.DFSCurrentPath
													.getAbsolutePath()
													.toString(), false);

									DoBackgroundTask.execute();

								} else {

									ArrayList<File> local_rootDirectoriesAndFilesRight = new ArrayList<File>();
									local_rootDirectoriesAndFilesRight = cdfs_right
											.GetFilesFromListViewToArrayListFile(true);

									CygnusAsync.DoBackgroundTask DoBackgroundTask = new CygnusAsync.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler, CygnusAsync.i_no_operation_03_deleting,
											local_rootDirectoriesAndFilesRight,
											cdfs_right.DFSCurrentPath,
											cdfs_left.DFSCurrentPath
													.getAbsolutePath()
													.toString(), false);

									DoBackgroundTask.execute();

								}

							} catch (Exception e) {

							}

						}
					});

			// Checks every item in the active panel, then rewrites the footer counts; the unselect
			// button below does the same with false.
			ImageButton btn_llBottom_SelectAll = (ImageButton) findViewById(R.id.btn_llBottom_SelectAll);

			btn_llBottom_SelectAll
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								if (CygnusActivePanel == 1) {

									cdfs_left.CkeckedUnChecked(true);

								} else if (CygnusActivePanel == 2) {

									cdfs_right.CkeckedUnChecked(true);

								}

								RefreshTextViewData(CygnusActivePanel);
							} catch (Exception e) {
							}
						}
					});

			ImageButton btn_llBottom_UnSelectAll = (ImageButton) findViewById(R.id.btn_llBottom_UnSelectAll);

			btn_llBottom_UnSelectAll
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								if (CygnusActivePanel == 1) {

									cdfs_left.CkeckedUnChecked(false);

								} else if (CygnusActivePanel == 2) {

									cdfs_right.CkeckedUnChecked(false);

								}

								RefreshTextViewData(CygnusActivePanel);
							} catch (Exception e) {
							}
						}
					});

			// sort types: 1/2 by name, 3/4 by size, 5/6 by date and time
			btn_llBottom_SortByName
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								if (CygnusActivePanel == 1) {

									if ((CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_001_string_ab)
											&& (CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_002_string_ba)) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;

									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_001_string_ab) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_002_string_ba;
										
									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_002_string_ba) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;
										
									}

									cdfs_left.DFSSortType = CygnusLeftPanelViewDefaultSort;

								}

								if (CygnusActivePanel == 2) {

									if ((CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_001_string_ab)
											&& (CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_002_string_ba)) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;

									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_001_string_ab) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_002_string_ba;
										
									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_002_string_ba) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_001_string_ab;
										
									}

									cdfs_right.DFSSortType = CygnusRightPanelViewDefaultSort;
								}

								RefreshList(CygnusActivePanel, 1, true, false);

							} catch (Exception e) {
							}
						}

					});

			// Same rule for size: any other kind starts at 3, otherwise 3 and 4 swap.
			btn_llBottom_SortBySize
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								if (CygnusActivePanel == 1) {

									if ((CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_003_size_12)
											&& (CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_004_size_21)) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_003_size_12;

									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_003_size_12) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_004_size_21;

									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_004_size_21) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_003_size_12;

									}

									cdfs_left.DFSSortType = CygnusLeftPanelViewDefaultSort;

								}

								if (CygnusActivePanel == 2) {

									if ((CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_003_size_12)
											&& (CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_004_size_21)) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_003_size_12;

									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_003_size_12) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_004_size_21;

									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_004_size_21) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_003_size_12;

									}

									cdfs_right.DFSSortType = CygnusRightPanelViewDefaultSort;
								}

								RefreshList(CygnusActivePanel, 1, true, false);

							} catch (Exception e) {
							}
						}
					});

			// Same rule for date and time: any other kind starts at 5, otherwise 5 and 6 swap.
			btn_llBottom_SortByDateTime
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								if (CygnusActivePanel == 1) {

									if ((CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_005_datetime_12)
											&& (CygnusLeftPanelViewDefaultSort != CygnusDirFileService.sort_type_006_datetime_21)) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_005_datetime_12;

									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_005_datetime_12) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_006_datetime_21;

									} else if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_006_datetime_21) {

										CygnusLeftPanelViewDefaultSort = CygnusDirFileService.sort_type_005_datetime_12;

									}

									cdfs_left.DFSSortType = CygnusLeftPanelViewDefaultSort;

								}

								if (CygnusActivePanel == 2) {

									if ((CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_005_datetime_12)
											&& (CygnusRightPanelViewDefaultSort != CygnusDirFileService.sort_type_006_datetime_21)) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_005_datetime_12;

									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_005_datetime_12) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_006_datetime_21;

									} else if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_006_datetime_21) {

										CygnusRightPanelViewDefaultSort = CygnusDirFileService.sort_type_005_datetime_12;

									}

									cdfs_right.DFSSortType = CygnusRightPanelViewDefaultSort;
								}

								RefreshList(CygnusActivePanel, 1, true, false);

							} catch (Exception e) {
							}
						}
					});

			// Only the active panel's current path goes to the create-dir task, as a string.
			ImageButton btn_llBottom_CreateDir = (ImageButton) findViewById(R.id.btn_llBottom_CreateDir);

			btn_llBottom_CreateDir
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources res = new Resources(getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
								local_rootDirectoriesAndFiles.clear();

								String s_path_dest = "";

								if (CygnusActivePanel == 1) {

									s_path_dest = cdfs_left.DFSCurrentPath
											.getAbsolutePath().toString();

								} else {

									s_path_dest = cdfs_right.DFSCurrentPath
											.getAbsolutePath().toString();

								}

								CygnusAsyncSecond.DoBackgroundTask DoBackgroundTask = new CygnusAsyncSecond.DoBackgroundTask(
										CygnusMainActivity.this, res,
										main_Handler, CygnusAsyncSecond.i_no_operation_10_create_dir,
										null, null, s_path_dest, false);

								DoBackgroundTask.execute();

							} catch (Exception e) {

							}

						}
					});

			// The checked items of the active panel go to the rename task; how many of them it
			// uses is decided there.
			ImageButton btn_llBottom_Rename = (ImageButton) findViewById(R.id.btn_llBottom_Rename);

			btn_llBottom_Rename.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						Resources res = new Resources(getAssets(),
								getResources().getDisplayMetrics(),
								getResources().getConfiguration());

						ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
						local_rootDirectoriesAndFiles.clear();

						if (CygnusActivePanel == 1) {

							local_rootDirectoriesAndFiles = cdfs_left
									.GetFilesFromListViewToArrayListFile(true);

						} else {

							local_rootDirectoriesAndFiles = cdfs_right
									.GetFilesFromListViewToArrayListFile(true);

						}

						CygnusAsyncSecond.DoBackgroundTask DoBackgroundTask = new CygnusAsyncSecond.DoBackgroundTask(
								CygnusMainActivity.this, res, main_Handler,
								CygnusAsyncSecond.i_no_operation_11_rename_dir, local_rootDirectoriesAndFiles,
								null, null, false);

						DoBackgroundTask.execute();

					} catch (Exception e) {

					}

				}
			});

			// The list is built with false instead of true, and the search task starts only when
			// that list holds at least one file.
			ImageButton btn_llBottom_SearchFile = (ImageButton) findViewById(R.id.btn_llBottom_SearchFile);

			btn_llBottom_SearchFile
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {

								Resources res = new Resources(getAssets(),
										getResources().getDisplayMetrics(),
										getResources().getConfiguration());

								ArrayList<File> local_rootDirectoriesAndFiles = new ArrayList<File>();
								local_rootDirectoriesAndFiles.clear();

								if (CygnusActivePanel == 1) {

									local_rootDirectoriesAndFiles = cdfs_left
											.GetFilesFromListViewToArrayListFile(false);

								} else {

									local_rootDirectoriesAndFiles = cdfs_right
											.GetFilesFromListViewToArrayListFile(false);

								}

								if (local_rootDirectoriesAndFiles.size() > 0) {

									CygnusAsyncSecond.DoBackgroundTask DoBackgroundTask = new CygnusAsyncSecond.DoBackgroundTask(
											CygnusMainActivity.this, res,
											main_Handler,
											CygnusAsyncSecond.i_no_operation_20_search_file,
											local_rootDirectoriesAndFiles,
											null, null, false);

									DoBackgroundTask.execute();

								}

							} catch (Exception e) {

							}

						}
					});

			// Setting the listeners made Up and Root clickable again: the panel's state decides.
			ButtonService();

		} catch (Exception e) {

		}

	}

	/**
	 * Builds the long-press menu only for readable non-directories in either panel's list; other
	 * views, directories and unreadable files get no added items. Details is always added; view is
	 * added when the MIME type contains "text"; open is added when resolvers are set. Since
	 * details always adds one, the counter is at least 1 and a readable file always gets its name
	 * as the header.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		try {

			if ((v.getId() == R.id.lvMainLeft)
					|| (v.getId() == R.id.lvMainRight)) {

				ListView lv = (ListView) v;
				AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

				MyObject mo = (MyObject) lv.getItemAtPosition(acmi.position);

				if (!mo.file_patch.isDirectory()) {

					if (mo.file_patch.canRead()) {

						int i_menu_item_count = 0;

						// GetFileDataRecord supplies the MIME type, the resolver flag and the
						// intent used by the items below.
						CygnusDirFileService.FileDataRecord fdr;

						if (v.getId() == R.id.lvMainLeft) {

							fdr = cdfs_left.GetFileDataRecord(mo.file_patch);

						} else {

							fdr = cdfs_left.GetFileDataRecord(mo.file_patch);

						}

						// menu item detail file (BEGIN)
						Intent intent = new Intent(this, CygnusReadShowTxt.class);
						// Mode "1" makes the viewer show the file's details from the extras; mode
						// "2" below makes it show the file's content.
						intent.putExtra("mode", "1");
						intent.putExtra("data_file_value", mo.file_patch
								.getName().toString());
						intent.putExtra("data_file_directory_value",
								mo.file_patch.getParentFile().toString());
						intent.putExtra("data_file_size_value", mo.size);
						intent.putExtra("data_file_date_value",
								mo.last_modify);
						intent.putExtra("data_file_type_value",
								fdr.file_mime_type);
						intent.putExtra("data_file_permissions_value",
								mo.permission);

						// Details and view share item id 1, while open uses 2;
						// onContextItemSelected treats both ids alike and starts the item's own
						// intent.
						menu.add(
								0,
								1,
								0,
								getResources().getString(
										R.string.file_operations_details_file))
								.setIntent(intent);

						i_menu_item_count = i_menu_item_count + 1;

						if (fdr.file_mime_type.contains("text")) {
							// menu item view file (BEGIN)
							Intent intent_view = new Intent(this,
									CygnusReadShowTxt.class);
							intent_view.putExtra("mode", "2");
							intent_view.putExtra("file", mo.file_patch
									.getAbsolutePath().toString());

							menu.add(
									0,
									1,
									0,
									getResources().getString(
											R.string.file_operations_view_file))
									.setIntent(intent_view);

							i_menu_item_count = i_menu_item_count + 1;
						}

						if (fdr.resolvers_is_set == true) {
							// menu item OPEN file (BEGIN)
							Intent intent_open = null;
							
							// With ModeOpen set, the file's intent starts directly; otherwise it
							// is wrapped in a chooser titled with the open-file string.
							if (ConfigPrefFileOperationsModeOpen == true) {

								intent_open = fdr.intent;

							} else {

								intent_open = Intent.createChooser(fdr.intent,
										getResources().getString(
												R.string.action_open_file));

							}

							menu.add(
									0,
									2,
									0,
									getResources().getString(
											R.string.file_operations_open_file))
									.setIntent(intent_open);

							i_menu_item_count = i_menu_item_count + 1;
						}

						if (i_menu_item_count > 0) {
							menu.setHeaderTitle(mo.file_patch.getName());
						}

					}

				}

			} else {
				return;
			}

		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Each added item carries an Intent, started here from the activity: the menu's own context
	 * is not an activity and cannot start it.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		boolean b_return = false;

		try {

			// Ids 1 and 2 start the attached intent, id 3 is consumed with no action, and any
			// other id goes to the default handling; an exception leaves the result false.
			switch (item.getItemId()) {

			case 1:
				startActivity(item.getIntent());
				b_return = true;
				break;

			case 2:
				startActivity(item.getIntent());
				b_return = true;
				break;

			case 3:
				b_return = true;
				break;

			default:
				b_return = super.onContextItemSelected(item);
				break;
			}

		} catch (Exception e) {
		}

		return b_return;
	}

	/**
	 * True only for a non-null, non-empty search list; null and empty both give false.
	 */
	private boolean CheckSearchList(CygnusDirFileService cdfs) {

		boolean is_search = false;

		if (cdfs.mListSearchFile != null) {

			if (cdfs.mListSearchFile.size() > 0) {
				is_search = true;
			}

		} else {
			is_search = false;
		}

		return is_search;
	}

	/**
	 * Reads the stored path of panel 1 or 2 and returns it when it exists and is readable;
	 * otherwise the panel's root comes back. A stored folder that has since been removed fails
	 * exists(), so the panel opens at its root, which may itself be null.
	 */
	public File GetCurrentFileFromConfig(int i_type, int i_active_panel,
			File f_root) {

		String s_path = "";
		boolean b_check = true;

		b_check = true;

		if (b_check == true) {

			if (i_active_panel == 1) {
				s_path = cc
						.getStringConfigurationsByName(CygnusConfigurations.CONST_LEFT_PATH);
			} else if (i_active_panel == 2) {
				s_path = cc
						.getStringConfigurationsByName(CygnusConfigurations.CONST_RIGHT_PATH);
			}

		} else {

			s_path = Environment2_2.getPrimaryExternalStorage().getFile()
					.getAbsoluteFile().toString();

		}

		File f_path = new File(s_path);

		if (f_path.exists() && f_path.canRead()) {

		} else {

			f_path = f_root;
		}

		return f_path;
	}

	/**
	 * Both helpers reload with both refresh flags true; with no active panel (0) RefreshList only
	 * updates the buttons.
	 */
	public void RefreshActivePanel(int i_mode) {

		RefreshList(CygnusActivePanel, i_mode, true, true);

	}

	public void RefreshNoActivePanel(int i_mode) {

		RefreshList(CygnusNoActivePanel, i_mode, true, true);

	}

	/**
	 * The flags are set on the service before getDir reads the panel. The path header is written
	 * after getDir, so it shows the path getDir leaves behind. ButtonService then re-evaluates Up
	 * and Root, because the parent and root flags can change with the new path. A panel number
	 * other than 1 or 2 skips both branches and only updates the buttons.
	 */
	public void RefreshList(int i_active_panel, int i_mode,
			boolean b_is_refresh_list_view, boolean b_is_refresh_from_source) {

		try {

			if (i_active_panel == 1) {
				cdfs_left.DFSIsRefreshListView = b_is_refresh_list_view;
				cdfs_left.DFSIsRefreshFromSource = b_is_refresh_from_source;
				cdfs_left.getDir(i_mode);

				tvMainTopLeft1.setText(cdfs_left.DFSCurrentPath.getPath());

				RefreshTextViewData(1);
			} else if (i_active_panel == 2) {

				cdfs_right.DFSIsRefreshListView = b_is_refresh_list_view;
				cdfs_right.DFSIsRefreshFromSource = b_is_refresh_from_source;
				cdfs_right.getDir(i_mode);

				tvMainTopRight1.setText(cdfs_right.DFSCurrentPath.getPath());

				RefreshTextViewData(2);

			}

			ButtonService();

		} catch (Exception e) {

		}

	}

	/**
	 * Formats the service's free and total size into the space-info resource string.
	 */
	private static String DirSpaceInfo(CygnusDirFileService cdfs) {

		String return_text = "";

		return_text = String
				.format(resResources
						.getString(R.string.textview_dir_space_info), cdfs
						.getAvailableDirSize(), cdfs.getTotalDirSize());

		return return_text;

	}

	// dimenze najdenych suborov pre dany panel
	private static String CountDirFileInfo(CygnusDirFileService cdfs) {

		String return_text = "";

		// Recounts from the list before reading the counters; the format gets selected files,
		// selected dirs, all files and all dirs in that order.
		cdfs.GetDataFromListView();

		return_text = String
				.format(resResources
						.getString(R.string.textview_count_dir_file_info),
						CygnusMethods.IntToStr(cdfs.DFSFileSelectedCount), CygnusMethods.IntToStr(cdfs.DFSDirectorySelectedCount),
						CygnusMethods.IntToStr(cdfs.DFSFileCount), CygnusMethods.IntToStr(cdfs.DFSDirectoryCount));

		return return_text;

	}

	// aktualizuj data v textviews
	public void RefreshTextViewData(int i_panel) {

		// The left footer is rewritten on every call; the right footer only when i_panel is 2.
		try {
			tvMainBottomLeft1.setText(DirSpaceInfo(cdfs_left) + " "
					+ CountDirFileInfo(cdfs_left));

			if (i_panel == 2) {

				tvMainBottomRight1.setText(DirSpaceInfo(cdfs_right) + " "
						+ CountDirFileInfo(cdfs_right));

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Recounts the active panel and returns its checked directories plus checked files; with no
	 * active panel the result is 0.
	 */
	public int CountCheckedActiveService() {

		int i_count = 0;

		if (CygnusActivePanel == 1) {

			cdfs_left.GetDataFromListView();
			i_count = cdfs_left.DFSDirectorySelectedCount
					+ cdfs_left.DFSFileSelectedCount;

		} else if (CygnusActivePanel == 2) {

			cdfs_right.GetDataFromListView();
			i_count = cdfs_right.DFSDirectorySelectedCount
					+ cdfs_right.DFSFileSelectedCount;

		}

		return i_count;

	}

	public void serviceClickTextView(final TextView tv,
			final int i_active_panel) {

		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SetActivePanel(i_active_panel);

			}
		});
	}

	/**
	 * Touching the list activates its panel before the item click arrives. The touch listener
	 * returns false, so the list still scrolls and receives clicks. An item click reloads the
	 * panel only when changeItem reports true.
	 */
	public void serviceClickListView(final ListView lv,
			final int i_active_panel, final CygnusDirFileService cdfs) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				SetActivePanel(i_active_panel);

				if (cdfs.changeItem(position)) {
					RefreshList(i_active_panel, 1, true, true);

				}

			}
		});

		lv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				SetActivePanel(i_active_panel);

				return false;
			}
		});

	}

	// automaticmange a dostupnosti panelov a visivality je mozne prekladat
	// aktivne panely
	public void SetActivePanel(int i_active_panel) {

		int color_left = 0;
		int color_right = 0;
		int style_left = 0;
		int style_right = 0;

		if (i_active_panel != CygnusActivePanel) {

			CygnusActivePanel = i_active_panel;

			if (CygnusActivePanel == 1) {
				CygnusNoActivePanel = 2;

			} else {
				CygnusNoActivePanel = 1;
			}

			if (i_active_panel == 1) {

				color_left = global_color_selected;
				color_right = global_color_unselected;
				style_left = global_style_selected;
				style_right = global_style_unselected;

			} else if (i_active_panel == 2) {

				color_left = global_color_unselected;
				color_right = global_color_selected;
				style_left = global_style_unselected;
				style_right = global_style_selected;

			}

			tvMainTopLeft1.setBackgroundColor(color_left);
			tvMainBottomLeft1.setBackgroundColor(color_left);
			tvMainTopLeft1.setTextAppearance(CygnusMainActivityContext,
					style_left);
			tvMainBottomLeft1.setTextAppearance(CygnusMainActivityContext,
					style_left);

			tvMainTopRight1.setBackgroundColor(color_right);
			tvMainBottomRight1.setBackgroundColor(color_right);
			tvMainTopRight1.setTextAppearance(CygnusMainActivityContext,
					style_right);
			tvMainBottomRight1.setTextAppearance(CygnusMainActivityContext,
					style_right);

		}

		VisibilityPanelService();

	}

	/**
	 * With both panels visible, the toggle shows the icon and text for hiding the non-active side
	 * and is made clickable. With one visible it offers showing both. With both hidden, neither
	 * branch changes the button. ButtonService runs last in every case.
	 */
	public void VisibilityPanelService() {

		if (CygnusLeftPanelVisibility) {
			rlMainLeft.setVisibility(View.VISIBLE);
		} else {
			rlMainLeft.setVisibility(View.GONE);
		}

		if (CygnusRightPanelVisibility) {
			rlMainRight.setVisibility(View.VISIBLE);
		} else {
			rlMainRight.setVisibility(View.GONE);
		}

		if (CygnusLeftPanelVisibility && CygnusRightPanelVisibility) {
			if (CygnusActivePanel == 1 && CygnusRightPanelVisibility) {

				btn_llHeader_noactive_panel_off
						.setImageResource(R.drawable.cygnus_right_off);
				tv_llHeader_noactive_panel_off
						.setText(R.string.btn_text_right);
			}

			if (CygnusActivePanel == 2 && CygnusLeftPanelVisibility) {

				btn_llHeader_noactive_panel_off
						.setImageResource(R.drawable.cygnus_left_off);
				tv_llHeader_noactive_panel_off.setText(R.string.btn_text_left);
			}
			btn_llHeader_noactive_panel_off.setClickable(true);
		}

		if ((CygnusLeftPanelVisibility && !CygnusRightPanelVisibility)
				|| (!CygnusLeftPanelVisibility && CygnusRightPanelVisibility)) {

			btn_llHeader_noactive_panel_off
					.setImageResource(R.drawable.cygnus_both_panels);
			tv_llHeader_noactive_panel_off.setText(R.string.btn_text_both);
		}

		ButtonService();

	}

	/**
	 * Each sort icon shows the order its next press will produce, matching the click handlers.
	 * When the active panel sorts by 1, the name button shows 2's icon; when it sorts by 4, the
	 * size button shows 3. A button whose kind is not in use shows its ascending icon. With no
	 * active panel, Up and Root are disabled and all three buttons show their ascending icons.
	 */
	public void ButtonService() {

		boolean b_dir_up_enabled = false;
		boolean b_root_enabled = false;
		int i_sort_type_by_name = CygnusDirFileService.sort_type_001_string_ab;
		int i_sort_type_by_size = CygnusDirFileService.sort_type_003_size_12;
		int i_sort_type_by_datetime = CygnusDirFileService.sort_type_005_datetime_12;

		if (CygnusActivePanel == 1) {

			b_dir_up_enabled = cdfs_left.DFSParentEnable;
			b_root_enabled = cdfs_left.DFSRootEnable;

			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_001_string_ab) {
				i_sort_type_by_name = CygnusDirFileService.sort_type_002_string_ba;
			}
			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_002_string_ba) {
				i_sort_type_by_name = CygnusDirFileService.sort_type_001_string_ab;
			}

			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_003_size_12) {
				i_sort_type_by_size = CygnusDirFileService.sort_type_004_size_21;
			}
			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_004_size_21) {
				i_sort_type_by_size = CygnusDirFileService.sort_type_003_size_12;
			}

			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_005_datetime_12) {
				i_sort_type_by_datetime = CygnusDirFileService.sort_type_006_datetime_21;
			}
			if (CygnusLeftPanelViewDefaultSort == CygnusDirFileService.sort_type_006_datetime_21) {
				i_sort_type_by_datetime = CygnusDirFileService.sort_type_005_datetime_12;
			}

		}

		if (CygnusActivePanel == 2) {

			b_dir_up_enabled = cdfs_right.DFSParentEnable;
			b_root_enabled = cdfs_right.DFSRootEnable;

			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_001_string_ab) {
				i_sort_type_by_name = CygnusDirFileService.sort_type_002_string_ba;
			}
			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_002_string_ba) {
				i_sort_type_by_name = CygnusDirFileService.sort_type_001_string_ab;
			}

			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_003_size_12) {
				i_sort_type_by_size = CygnusDirFileService.sort_type_004_size_21;
			}
			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_004_size_21) {
				i_sort_type_by_size = CygnusDirFileService.sort_type_003_size_12;
			}

			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_005_datetime_12) {
				i_sort_type_by_datetime = CygnusDirFileService.sort_type_006_datetime_21;
			}
			if (CygnusRightPanelViewDefaultSort == CygnusDirFileService.sort_type_006_datetime_21) {
				i_sort_type_by_datetime = CygnusDirFileService.sort_type_005_datetime_12;
			}

		}

		// Root and Up follow the active panel service's enable flags, which getDir may change on
		// each reload; when disabled, a button gets a greyed icon and stops taking clicks.
		if (b_root_enabled) {

			btn_llHeader_Root.setImageResource(R.drawable.cygnus_root);
			btn_llHeader_Root.setClickable(true);

		} else {

			btn_llHeader_Root
					.setImageResource(R.drawable.cygnus_root_enable_false);
			btn_llHeader_Root.setClickable(false);
		}

		if (b_dir_up_enabled) {

			btn_llHeader_DirUp.setImageResource(R.drawable.cygnus_dir_up);
			btn_llHeader_DirUp.setClickable(true);

		} else {

			btn_llHeader_DirUp
					.setImageResource(R.drawable.cygnus_dir_up_enable_false);
			btn_llHeader_DirUp.setClickable(false);
		}

		if (i_sort_type_by_name != 0) {
			if (i_sort_type_by_name == CygnusDirFileService.sort_type_001_string_ab) {
				btn_llBottom_SortByName
						.setImageResource(R.drawable.cygnus_sort_name_ab);
			}
			if (i_sort_type_by_name == CygnusDirFileService.sort_type_002_string_ba) {
				btn_llBottom_SortByName
						.setImageResource(R.drawable.cygnus_sort_name_ba);
			}
		}

		if (i_sort_type_by_size != 0) {
			
			if (i_sort_type_by_size == CygnusDirFileService.sort_type_003_size_12) {
				btn_llBottom_SortBySize
						.setImageResource(R.drawable.cygnus_sort_size_12);
			}
			if (i_sort_type_by_size == CygnusDirFileService.sort_type_004_size_21) {
				btn_llBottom_SortBySize
						.setImageResource(R.drawable.cygnus_sort_size_21);
			}
		}

		if (i_sort_type_by_datetime != 0) {
			
			if (i_sort_type_by_datetime == CygnusDirFileService.sort_type_005_datetime_12) {
				btn_llBottom_SortByDateTime
						.setImageResource(R.drawable.cygnus_sort_datetime_12);
			}
			if (i_sort_type_by_datetime == CygnusDirFileService.sort_type_006_datetime_21) {
				btn_llBottom_SortByDateTime
						.setImageResource(R.drawable.cygnus_sort_datetime_21);
			}
		}

	}
}
