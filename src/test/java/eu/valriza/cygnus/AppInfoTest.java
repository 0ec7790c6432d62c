/*
 * Robolectric tests for the app info screen, the rate and privacy dialogs, the date helper and the
 * language service. The helpers drive the UI the same way each time: registerHandler makes link
 * intents resolve, click performs a click, drains the main looper and returns the next started
 * intent, press answers the newest AlertDialog, and text drains the looper before it reads a view.
 * The rate test moves the stored timestamps two days back to pass the once-per-day checks without
 * waiting.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	/**
	 * The free version's store page; the buy link expects this plus "pro".
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=eu.valriza.cygnus";
	/**
	 * One day in milliseconds, 86,400,000; stored times are set to now - 2 * DAY so that more than
	 * a day has passed.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/** an installed activity that handles VIEW of the given schemes and SENDTO mailto */
	static void registerHandler(Activity a, String... schemes) {
		ComponentName cn = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addAction(Intent.ACTION_SENDTO);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("mailto");
		for (String s : schemes) f.addDataScheme(s);
		// With this activity and filter in the shadow package manager, VIEW and SENDTO intents
		// with these schemes resolve; the rate frame's result at 640–643 shows that its choice
		// depends on whether a market handler resolves.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, f);
	}

	static String text(Activity a, int id) {
		// Idling first applies any posted text update before the read.
		ShadowLooper.idleMainLooper();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity takes the intent off the queue and returns null when the click
		// started nothing, as checked at 646.
		return shadowOf(a).getNextStartedActivity();
	}

	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static CygnusMainActivity startMain() {
		// setup runs the activity through create, start and resume; the idle then runs anything
		// the start posted.
		CygnusMainActivity a = Robolectric.buildActivity(CygnusMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void homePageLinksAndBottomFrames() {
		ActivityAppInfoMain a = Robolectric.buildActivity(ActivityAppInfoMain.class).setup().get();
		registerHandler(a, "https");
		String nl = System.getProperty("line.separator");
		// The header joins its lines with the platform line separator.
		assertEquals("Application: Cygnus file manager" + nl + "Package: eu.valriza.cygnus" + nl + "Version: 1.0 (1)" + nl
				+ "Date: 2017-04-25" + nl + "API level: 35" + nl + "Licence: -", text(a, R.id.apifh_tv_app_info_desc));
		assertEquals("Cygnus file manager", text(a, R.id.apifh_tv_app_check_version_link));
		assertEquals("Cygnus file manager Pro", text(a, R.id.apifh_tv_app_buy_version_link));

		Intent mail = click(a, R.id.apifh_tv_app_email_link);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());
		assertEquals("eu.valriza.cygnus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://www.example.com/", click(a, R.id.apifh_tv_app_www_link).getDataString());
		assertEquals(STORE, click(a, R.id.apifh_tv_app_check_version_link).getDataString());
		assertEquals(STORE + "pro", click(a, R.id.apifh_tv_app_buy_version_link).getDataString());

		assertEquals(STORE, click(a, R.id.apim_fl_app).getDataString());
		// no store app: the rate frame falls back to the store page, else it opens the market link
		assertEquals(STORE, click(a, R.id.apim_fl_rate).getDataString());
		registerHandler(a, "market");
		assertEquals("market://details?id=eu.valriza.cygnus", click(a, R.id.apim_fl_rate).getDataString());
		assertEquals(ActivityBuyPro.class.getName(), click(a, R.id.apim_fl_buy_full_version).getComponent().getClassName());

		// The information frame swaps the page in place, so no activity starts and the home text
		// view is gone.
		assertNull(click(a, R.id.apim_fl_information));
		String[] lines = a.getResources().getStringArray(R.array.cygnus_info_body_array_value);
		assertEquals(lines[0] + nl + lines[1] + nl, text(a, R.id.apifi_tv_information_desc));
		assertNull(a.findViewById(R.id.apifh_tv_app_info_desc));
		click(a, R.id.apim_fl_home);
		assertTrue(text(a, R.id.apifh_tv_app_info_desc).startsWith("Application:"));
		click(a, R.id.apim_fl_close);
		assertTrue(a.isFinishing());
	}

	@Test
	public void startExtraChoosesThePageAndThePageSurvivesRecreation() {
		// The extra "i_start_fragment" set to 1 opens the information page, and that page is still
		// shown after recreate.
		ActivityController<ActivityAppInfoMain> c = Robolectric.buildActivity(ActivityAppInfoMain.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityAppInfoMain.class).putExtra("i_start_fragment", 1)).setup();
		assertTrue(text(c.get(), R.id.apifi_tv_information_desc).startsWith("A two-panel file manager."));
		c.recreate();
		assertTrue(text(c.get(), R.id.apifi_tv_information_desc).startsWith("A two-panel file manager."));
		assertNull(c.get().findViewById(R.id.apifh_tv_app_info_desc));
	}

	@Test
	public void rateDialogShowsOncePerDayUntilAnswered() {
		CygnusMainActivity a = startMain();
		registerHandler(a, "https", "market");
		CygnusConfigurations cc = new CygnusConfigurations(a);
		// Reference time; the later >= now checks show that each answer stores a fresh timestamp.
		long now = AppMethodsDate.getTimeInMillis();
		// first day after the first run: nothing
		assertFalse(AppMethods.serviceRate(a));
		// Moves the first-run time two days back so the day's wait is over.
		cc.setLongConfigurationsByName(CygnusConfigurations.CONST_RFI, now - 2 * DAY);

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// While offline the dialog is not shown even though the wait is over; the saved network
		// info is put back at 681.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(AppMethods.serviceRate(a));
		shadowOf(cm).setActiveNetworkInfo(online);

		assertTrue(AppMethods.serviceRate(a));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please rate the app", shadowOf(d).getTitle().toString());
		assertEquals("If you like Cygnus file manager, please take a moment to rate it in the store. Thank you!",
				shadowOf(d).getMessage().toString());
		// Showing the dialog stores its time in CONST_RLS, which blocks the next call at 692.
		assertTrue(cc.getLongConfigurationsByName(CygnusConfigurations.CONST_RLS) >= now);
		// Cancel answers nothing: a day after this showing it comes again
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, cc.getLongConfigurationsByName(CygnusConfigurations.CONST_RLC));
		assertFalse(AppMethods.serviceRate(a));
		// Moves the last showing back two days so the once-per-day check passes again.
		cc.setLongConfigurationsByName(CygnusConfigurations.CONST_RLS, now - 2 * DAY);

		assertTrue(AppMethods.serviceRate(a));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=eu.valriza.cygnus", shadowOf(a).getNextStartedActivity().getDataString());
		// Rating stores CONST_RLC, after which no dialog comes, even with the last showing moved
		// back at 699.
		assertTrue(cc.getLongConfigurationsByName(CygnusConfigurations.CONST_RLC) >= now);
		cc.setLongConfigurationsByName(CygnusConfigurations.CONST_RLS, now - 2 * DAY);
		assertFalse(AppMethods.serviceRate(a));

		// Don't answers it too
		cc.setLongConfigurationsByName(CygnusConfigurations.CONST_RLC, 0);
		assertTrue(AppMethods.serviceRate(a));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cc.getLongConfigurationsByName(CygnusConfigurations.CONST_RLC) >= now);
		// Don't records the answer but opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void privacyDialogOnFirstCallOnlyAndMoreOpensThePolicy() {
		ActivityAppInfoMain a = Robolectric.buildActivity(ActivityAppInfoMain.class).setup().get();
		registerHandler(a, "https");
		// The first call shows the Privacy dialog; its negative button opens the policy page, and
		// the second call at 720 adds no dialog, so one dialog is shown in all.
		AppMethods.showPolitycyDialog(a);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Privacy", shadowOf(d).getTitle().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("https://policies.google.com/technologies/partner-sites", shadowOf(a).getNextStartedActivity().getDataString());
		AppMethods.showPolitycyDialog(a);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void calendarFromParametersTakesTheHourOfTheDayWhateverTheTimeNow() {
		// The zone GMT+(14 − current UTC hour) puts local time at 14:xx; for example, at 20 UTC it
		// is GMT-6. The old default is put back in finally so other tests keep it.
		TimeZone tz = TimeZone.getDefault();
		// a zone where it is after noon now //
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d",
				14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		try {
			// Hour 9 is before and 14 after noon, so the day and hour of the result must not
			// depend on the afternoon it is now.
			for (int i_hour : new int[] { 9, 14 }) {
				Calendar c = AppMethodsDate.getCalendarFromParameters(2026, 3, 5, i_hour, 30, 0, 0);
				assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
				assertEquals(i_hour, c.get(Calendar.HOUR_OF_DAY));
			}
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	@Test
	@Config(qualifiers = "de")
	public void languageServiceAppliesTheStoredOrTheShippedSystemLanguage() {
		CygnusMainActivity a = startMain();
		CygnusConfigurations cc = new CygnusConfigurations(a);
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "sk");
		// A stored code is applied to the activity's resources and returned.
		assertEquals("sk", AppMethods.LanguageService(a, "test"));
		assertEquals("sk", a.getResources().getConfiguration().locale.getLanguage());
		// "#": the system language when the app ships it, else "en"
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "#");
		assertEquals("en", AppMethods.LanguageService(a, "test"));
		assertEquals("en", a.getResources().getConfiguration().locale.getLanguage());
		// Switches the system language to "sk", and applies "en" first so that the "#" call at 757
		// has to change the locale.
		RuntimeEnvironment.setQualifiers("sk");
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "en");
		AppMethods.LanguageService(a, "test");
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "#");
		assertEquals("sk", AppMethods.LanguageService(a, "test"));
		assertEquals("sk", a.getResources().getConfiguration().locale.getLanguage());
	}
}
