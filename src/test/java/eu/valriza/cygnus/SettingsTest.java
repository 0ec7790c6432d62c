/*
 * Drives the settings screen as a user would and checks each setting's effect on the main screen.
 * startMain fills main; openSettings clicks Settings, takes the recorded intent, pauses and stops
 * main and builds MyPreferences into settings; click and choose tap preference rows; followRestart
 * moves to a self-restarted settings instance; leaveSettings presses back and resumes main, so
 * main only sees changes on its resume. waitFor polls because rows and search results load in the
 * background. Helpers must run in that order, each relying on controllers set by the one before.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Settings screen (MyPreferences) started from the main screen's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Emulated primary storage, read anew in setUp for each test.
	 */
	File root;
	/**
	 * Set by startMain and used by every helper that reads or resumes the main screen, so
	 * startMain runs first in each test.
	 */
	ActivityController<CygnusMainActivity> main;
	/**
	 * The settings screen now in front; followRestart swaps in the new instance when the screen
	 * restarts itself.
	 */
	ActivityController<MyPreferences> settings;

	@Before
	public void setUp() {
		root = Environment.getExternalStorageDirectory();
	}

	/**
	 * Parent folders are made first, so nested paths like box/inner/b.bin need a single call.
	 */
	static void write(File f, int i_bytes) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[i_bytes]);
		}
	}

	/**
	 * Up to 400 polls with 25 ms sleeps, about ten seconds; it returns quietly on timeout, leaving
	 * the caller's own assertion to fail. The last idle runs work posted just before the condition
	 * turned true.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
	}

	CygnusMainActivity startMain() {
		main = Robolectric.buildActivity(CygnusMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return main.get();
	}

	/** Clicks Settings as the user does; the main screen goes to the background. */
	MyPreferences openSettings() {
		// Robolectric only records the started intent; nothing runs until the test builds the
		// activity from it.
		main.get().findViewById(R.id.btn_llHeader_MenuSettings).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyPreferences.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping main mirrors Android moving it to the background, which
		// leaveSettings later undoes with restart.
		main.pause().stop();
		settings = Robolectric.buildActivity(MyPreferences.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return settings.get();
	}

	/** Taps the preference's row on the settings list. */
	Preference click(String key) {
		MyPreferences mp = settings.get();
		Preference pref = mp.findPreference(key);
		ListView lv = mp.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Identity comparison finds the row holding this exact preference; if none matches,
			// nothing is tapped and the preference is still returned.
			if (lv.getAdapter().getItem(i) == pref) {
				// The list's item click is what makes the preference screen run the preference's
				// own click handling, such as flipping a checkbox or opening a dialog.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
			}
		}
		ShadowLooper.idleMainLooper();
		return pref;
	}

	/** Opens a list preference and picks the entry with the given value. */
	void choose(String key, String value) {
		ListPreference lp = (ListPreference) click(key);
		AlertDialog dialog = (AlertDialog) lp.getDialog();
		// findIndexOfValue turns a value such as "B" into its entry's position, and clicking that
		// item selects it and closes the dialog.
		dialog.getListView().performItemClick(null, lp.findIndexOfValue(value), 0);
		ShadowLooper.idleMainLooper();
	}

	/** The screen restarted itself (language, reset): follows it to the new one. */
	MyPreferences followRestart() {
		assertTrue(settings.get().isFinishing());
		settings.pause();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		ShadowLooper.idleMainLooper();
		// The new instance is set up before the old one is stopped and destroyed, the order
		// Android uses when one activity replaces another.
		ActivityController<MyPreferences> next = Robolectric.buildActivity(MyPreferences.class, intent).setup();
		settings.stop().destroy();
		settings = next;
		ShadowLooper.idleMainLooper();
		return settings.get();
	}

	/** Leaves settings by back and brings the main screen to the front again. */
	void leaveSettings() {
		// Back must finish settings; main then goes through restart, start and resume before
		// settings is stopped, as when returning to a paused activity.
		settings.get().onBackPressed();
		assertTrue(settings.get().isFinishing());
		settings.pause();
		main.restart().start().resume();
		settings.stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	ListView left() {
		return (ListView) main.get().findViewById(R.id.lvMainLeft);
	}

	/**
	 * Reads the adapter, so names scrolled out of view count too, unlike row.
	 */
	boolean leftShows(String name) {
		for (int i = 0; i < left().getAdapter().getCount(); i++) {
			if (((MyObject) left().getAdapter().getItem(i)).file_name_show.equals(name)) return true;
		}
		return false;
	}

	/** The row view of the left panel that shows this name. */
	View row(String name) {
		// Only laid-out children are searched, so a row off screen or not yet bound gives null.
		ListView lv = left();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (((TextView) v.findViewById(R.id.tv_id_patch)).getText().toString().equals(name)) return v;
		}
		return null;
	}

	String rowData(String name) {
		// Throws when the row is not on screen; the waitFor conditions check row first for that
		// reason.
		return ((TextView) row(name).findViewById(R.id.tv_id_file_data)).getText().toString();
	}

	@Test
	public void hiddenFilesShowAfterSettingAndGoAgain() throws Exception {
		write(new File(root, ".secret"), 1);
		write(new File(root, "plain.txt"), 1);
		startMain();
		assertTrue(leftShows("plain.txt"));
		assertTrue(!leftShows(".secret"));

		openSettings();
		// A tap flips the checkbox preference; the same tap later turns it back off.
		click(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN);
		leaveSettings();
		assertTrue(leftShows(".secret"));

		openSettings();
		// The checkbox kept its state across leaving and reopening settings.
		assertTrue(((CheckBoxPreference) settings.get().findPreference(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN)).isChecked());
		click(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN);
		leaveSettings();
		assertTrue(!leftShows(".secret"));
	}

	@Test
	public void folderSizeAndItemsModes() throws Exception {
		// box holds a.bin (5 bytes) directly and b.bin (7 bytes) inside inner, 12 bytes over two
		// files.
		write(new File(root, "box/a.bin"), 5);
		write(new File(root, "box/inner/b.bin"), 7);
		startMain();
		// Each mode sets both lists to the same value and expects a row ending: B gives 5B (1),
		// a.bin only; C gives 12B (2), 5 + 7 bytes over both files.
		for (String[] mode : new String[][] { { "A", "? ?" }, { "B", "5B (1)" }, { "C", "12B (2)" } }) {
			openSettings();
			choose(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, mode[0]);
			choose(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, mode[0]);
			leaveSettings();
			waitFor(() -> row("box") != null && rowData("box").endsWith(mode[1]));
			// The leading space makes the check exact: a text ending in 15B (1) passes the
			// endsWith in the wait, but not this one.
			assertTrue(rowData("box"), rowData("box").endsWith(" " + mode[1]));
		}
	}

	/** A viewer app the package manager offers for file URIs of this type. */
	static void addViewer(String s_type) throws Exception {
		// Registers a viewer activity so ACTION_VIEW intents for file URIs of this MIME type
		// resolve to something.
		ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		spm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType(s_type);
		spm.addIntentFilterForActivity(viewer, filter);
	}

	Drawable.ConstantState icon(String name) {
		// Compares constant states, so the same resource drawing from two loads can count as one
		// icon.
		return ((ImageView) row(name).findViewById(R.id.avatar)).getDrawable().getConstantState();
	}

	@Test
	public void thumbnailsAndIconType() throws Exception {
		addViewer("image/png");
		// A 64 by 48 PNG; a thumbnail is recognised by its bitmap having exactly these sizes.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(root, "pic.png"));
		// The generic file icon, the reference the thumbnail states are compared against.
		Drawable.ConstantState fileIcon = RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.cygnus_file).getConstantState();
		startMain();

		openSettings();
		choose(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, "A");
		leaveSettings();
		waitFor(() -> row("pic.png") != null && icon("pic.png") != fileIcon);
		Bitmap bm = ((BitmapDrawable) ((ImageView) row("pic.png").findViewById(R.id.avatar)).getDrawable()).getBitmap();
		assertEquals(64, bm.getWidth());
		assertEquals(48, bm.getHeight());

		openSettings();
		// With thumbnails turned off, pic.png must show the generic file icon again.
		click(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS);
		leaveSettings();
		waitFor(() -> row("pic.png") != null);
		assertTrue(icon("pic.png") == fileIcon);

		openSettings();
		choose(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, "B");
		leaveSettings();
		waitFor(() -> row("pic.png") != null && icon("pic.png") != fileIcon);
		// Icon type B must also give pic.png an icon other than the generic one, though thumbnails
		// are now off.
		assertTrue(icon("pic.png") != fileIcon);
	}

	void search(String s_name) throws Exception {
		main.get().findViewById(R.id.btn_llBottom_SearchFile).performClick();
		// The dialog comes after background work, so the wait needs the one with an OK button, and
		// it must be showing, not an older latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_detb_ok) != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_detb_Data1)).setText(s_name);
		dialog.findViewById(R.id.btn_detb_ok).performClick();
	}

	@Test
	public void fullSearchPath() throws Exception {
		File note = new File(root, "sub/note.txt");
		write(note, 3);
		startMain();
		search("note");
		// Results are listed by full absolute path by default.
		waitFor(() -> leftShows(note.getAbsolutePath()));
		assertTrue(leftShows(note.getAbsolutePath()));

		openSettings();
		// One tap flips the full-search-path setting; results are then listed by bare name.
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH);
		leaveSettings();
		search("note");
		waitFor(() -> leftShows("note.txt"));
		assertTrue(leftShows("note.txt"));
		assertTrue(!leftShows(note.getAbsolutePath()));
	}

	Intent tap(String name) {
		ListView lv = left();
		View v = row(name);
		int i = lv.getPositionForView(v);
		lv.performItemClick(v, i, lv.getItemIdAtPosition(i));
		// Gives null when the tap started no activity.
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void openModeDirectOrChooser() throws Exception {
		addViewer("text/plain");
		write(new File(root, "read.txt"), 3);
		startMain();
		// A chooser is started even though only one viewer matches.
		assertEquals(Intent.ACTION_CHOOSER, tap("read.txt").getAction());

		openSettings();
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN);
		leaveSettings();
		Intent direct = tap("read.txt");
		assertEquals(Intent.ACTION_VIEW, direct.getAction());
		// With the open mode toggled, the file is sent straight to ACTION_VIEW with a file URI of
		// its path.
		assertEquals(new File(root, "read.txt").getAbsolutePath(), direct.getData().getPath());
	}

	String title(String key) {
		return settings.get().findPreference(key).getTitle().toString();
	}

	String settingsLabel() {
		return ((TextView) main.get().findViewById(R.id.tv_llHeader_MenuSettings)).getText().toString();
	}

	@Test
	public void languageChangesSettingsAndMainScreen() throws Exception {
		startMain();
		assertEquals("Settings", settingsLabel());
		openSettings();
		assertEquals("Show hidden files", title(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		// Choosing a language makes settings restart itself, hence followRestart.
		choose(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "sk");
		followRestart();
		assertEquals("Zobraziť skryté súbory", title(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		leaveSettings();

		// A fresh main screen is built to read the texts in the new language.
		startMain();
		assertEquals("Nastavenia", settingsLabel());
		assertEquals("Kopírovať", ((TextView) main.get().findViewById(R.id.tv_llBottom_CopyFiles)).getText().toString());

		openSettings();
		choose(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "en");
		followRestart();
		assertEquals("Show hidden files", title(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		leaveSettings();
		startMain();
		assertEquals("Settings", settingsLabel());
	}

	/** Taps the reset entry and answers its question. */
	void reset(int i_button) {
		DialogPreference reset = (DialogPreference) click("pref_other_settings_reset_preferences");
		AlertDialog dialog = (AlertDialog) reset.getDialog();
		assertTrue(dialog.isShowing());
		// The dialog button decides; the idle runs what the answer posts, such as the restart.
		dialog.getButton(i_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void resetBringsDefaultsBack() throws Exception {
		write(new File(root, ".secret"), 1);
		startMain();
		openSettings();
		click(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN);
		click(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS);
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH);
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN);
		// These values differ from the defaults checked after the reset.
		choose(CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, "C");
		choose(CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, "A");
		choose(CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST, "A");
		leaveSettings();
		assertTrue(leftShows(".secret"));

		openSettings();
		reset(DialogInterface.BUTTON_POSITIVE);
		// After a yes the screen restarts itself; the new instance shows the defaults: hidden off,
		// thumbnails on, full search path on, open mode off, all three lists B.
		MyPreferences mp = followRestart();
		assertTrue(!checked(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		assertTrue(checked(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS));
		assertTrue(checked(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH));
		assertTrue(!checked(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN));
		for (String key : new String[] { CygnusConfigurations.CONST_VIEW_TITLE_SIZE_LIST, CygnusConfigurations.CONST_VIEW_TITLE_ITEMS_LIST, CygnusConfigurations.CONST_VIEW_TITLE_ICONS_TYPE_LIST }) {
			assertEquals("B", ((ListPreference) mp.findPreference(key)).getValue());
		}
		leaveSettings();
		assertTrue(!leftShows(".secret"));
	}

	boolean checked(String key) {
		return ((CheckBoxPreference) settings.get().findPreference(key)).isChecked();
	}

	@Test
	public void resetAnsweredNoChangesNothingAndYesKeepsLanguageAndLicence() throws Exception {
		// Writes the stored settings before any screen starts: defaults, then language sk, three
		// string values and hidden files on.
		CygnusConfigurations cc = new CygnusConfigurations(RuntimeEnvironment.getApplication());
		cc.setConfigurationsDefault(false);
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST, "sk");
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DL, "l1");
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DD, "d1");
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_DV, "v1");
		cc.setBooleanConfigurationsByName(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN, true);
		startMain();
		openSettings();

		reset(DialogInterface.BUTTON_NEGATIVE);
		// A no keeps the screen open and the setting unchanged.
		assertTrue(!settings.get().isFinishing());
		assertTrue(checked(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));

		reset(DialogInterface.BUTTON_POSITIVE);
		followRestart();
		assertTrue(!checked(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		// A yes keeps the language, and the restarted screen still shows Slovak titles.
		assertEquals("sk", cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DISPLAY_LANGUAGE_LIST));
		assertEquals("Zobraziť skryté súbory", title(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		// The values under CONST_DL, CONST_DD and CONST_DV also survive the reset.
		assertEquals("l1", cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DL));
		assertEquals("d1", cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DD));
		assertEquals("v1", cc.getStringConfigurationsByName(CygnusConfigurations.CONST_DV));
	}

	@Test
	public void exitLinkClosesAndBackSaves() throws Exception {
		// Reads stored settings directly, apart from any screen.
		CygnusConfigurations cc = new CygnusConfigurations(RuntimeEnvironment.getApplication());
		startMain();
		openSettings();
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN);
		// The exit link finishes settings without back, and the value changed just before is
		// already stored.
		click("pref_other_settings_exit_link");
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		assertTrue(cc.getBooleanConfigurationsByName(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN));

		// Brought back by hand, since leaveSettings was not used.
		main.restart().start().resume();
		openSettings();
		click(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN);
		leaveSettings();
		assertTrue(!cc.getBooleanConfigurationsByName(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN));
	}

	/** Leaves settings and tells whether the main screen was asked to refresh (106). */
	boolean sends106(String key) {
		openSettings();
		click(key);
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		// Read after settings is destroyed but before main resumes, while a posted message 106
		// still waits in main's queue; resuming and idling after that lets it run before the next
		// call.
		boolean b = main.get().main_Handler.hasMessages(106);
		main.restart().start().resume();
		ShadowLooper.idleMainLooper();
		return b;
	}

	@Test
	public void onlyListSettingsAskForRefresh() throws Exception {
		startMain();
		// Each call flips one setting from its current state; only thumbnails and hidden files
		// leave message 106 queued.
		assertTrue(sends106(CygnusConfigurations.CONST_KEY_VIEW_THUMBNAILS));
		assertTrue(sends106(CygnusConfigurations.CONST_KEY_VIEW_HIDDEN));
		assertTrue(!sends106(CygnusConfigurations.CONST_FILE_OPERATIONS_FULL_SEARCH_PATCH));
		assertTrue(!sends106(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN));
		assertTrue(!sends106("pref_other_settings_exit_link"));
	}
}
