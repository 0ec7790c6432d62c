/*
 * Checks what a file row in the main screen's left list does on long press and on tap.
 * MainScreenSteps starts and settles the activity, and the application shadow captures the intents
 * the app starts. The Details and View intents are fed to the text display activity to check the
 * fields and body it shows. Open and a plain tap go through a chooser, and only reach a direct
 * view intent once the open-mode preference is set.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainFileViewTest {

	/**
	 * Root of external storage; the left list shows it after start, so files written here appear
	 * as rows.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private File note() throws Exception {
		File f = new File(storage, "note.txt");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Seventeen bytes, 10 + 1 + 6, which the details screen shows as "17B".
			out.write("first line\nsecond".getBytes("UTF-8"));
		}
		return f;
	}

	/** Long-presses the row and picks the menu entry, returning the intent it starts. */
	private Intent menu(CygnusMainActivity a, String s_entry) throws Exception {
		// Long-press opens the menu, and the newest dialog is taken to be that menu.
		ListView left = a.findViewById(R.id.lvMainLeft);
		MainScreenSteps.row(left, "note.txt").performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Collects every entry's text, so a failure message lists what the menu did offer.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			sb.append(items.getAdapter().getItem(i)).append(' ');
			if (items.getAdapter().getItem(i).toString().equals(s_entry)) {
				shadowOf(items).performItemClick(i);
				MainScreenSteps.settle(a);
				// Each call takes the next started intent off the shadow's queue, or null if the
				// click started nothing.
				return app.getNextStartedActivity();
			}
		}
		throw new AssertionError(s_entry + " not in " + sb);
	}

	private static String text(Activity a, int i_id) {
		return ((TextView) a.findViewById(i_id)).getText().toString();
	}

	/** Lets an app view text files. */
	private static void textViewer() {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// addDataType throws a checked exception on a malformed type; it is rethrown unchecked
			// so the helper needs no throws clause.
			throw new RuntimeException(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void longPressDetailsAndViewShowTheFile() throws Exception {
		File f = note();
		CygnusMainActivity a = MainScreenSteps.start();

		Intent details = menu(a, "Details");
		// The intent the Details entry started is handed to the text display activity, which shows
		// the file's data.
		Activity shown = Robolectric.buildActivity(CygnusReadShowTxt.class, details).setup().get();
		assertEquals("note.txt", text(shown, R.id.tv_data_file_value));
		assertEquals(storage.getPath(), text(shown, R.id.tv_data_file_directory_value));
		assertEquals("17B", text(shown, R.id.tv_data_file_size_value));
		// The expected date comes from the app's own formatter, so the check does not depend on a
		// date pattern written here.
		assertEquals(CygnusMethods.DateToStr(f), text(shown, R.id.tv_data_file_date_value));
		assertEquals("text/plain", text(shown, R.id.tv_data_file_type_value));
		assertTrue(text(shown, R.id.tv_data_file_permissions_value).startsWith("-rw"));

		Intent view = menu(a, "View");
		shown = Robolectric.buildActivity(CygnusReadShowTxt.class, view).setup().get();
		assertEquals(f.getPath(), text(shown, R.id.tv_title));
		// The body ends in a newline, though the file's last line has none.
		assertEquals("first line\nsecond\n", text(shown, R.id.tv_body));
	}

	@Test
	public void openAndTapStartTheViewerThroughAChooserUnlessModeOpen() throws Exception {
		File f = note();
		// no app views zip files
		new File(storage, "data.zip").createNewFile();
		CygnusMainActivity a = MainScreenSteps.start();
		ListView left = a.findViewById(R.id.lvMainLeft);
		MainScreenSteps.tapRow(a, left, "data.zip");
		// Tapping a file no installed app can view starts nothing.
		assertNull(app.getNextStartedActivity());

		textViewer();
		Intent open = menu(a, "Open");
		assertEquals(Intent.ACTION_CHOOSER, open.getAction());
		// The chooser wraps the view intent, whose data is the note's file URI.
		Intent target = open.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(f), target.getData());
		MainScreenSteps.tapRow(a, left, "note.txt");
		assertEquals(Intent.ACTION_CHOOSER, app.getNextStartedActivity().getAction());

		// commit writes the preference before it returns; a fresh activity is then started with it
		// set.
		RuntimeEnvironment.getApplication().getSharedPreferences("CygnusPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean(CygnusConfigurations.CONST_FILE_OPERATIONS_MODE_OPEN, true).commit();
		a = MainScreenSteps.start();
		MainScreenSteps.tapRow(a, (ListView) a.findViewById(R.id.lvMainLeft), "note.txt");
		Intent direct = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, direct.getAction());
		// With open mode on, the tap starts a view intent directly, carrying the file's MIME type.
		assertEquals("text/plain", direct.getType());
	}
}
