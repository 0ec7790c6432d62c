/*
 * Builds a folder and two files on the emulated primary storage, starts the main screen, and
 * checks the left panel's entries, path header and footer counts. It then presses the negative
 * button of the latest dialog shown at start and expects the whole screen to finish.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	@Test
	public void startListsPrimaryStorageAndQuitOfUnlicensedDialogFinishes() throws Exception {
		// The left panel opens here; the header check below compares against this exact path.
		File root = Environment.getExternalStorageDirectory();
		new File(root, "b_folder").mkdirs();
		// a_file.txt gets five bytes while c_file.txt stays empty, so the two files differ in
		// size.
		try (FileOutputStream out = new FileOutputStream(new File(root, "a_file.txt"))) {
			out.write("hello".getBytes("UTF-8"));
		}
		new File(root, "c_file.txt").createNewFile();

		CygnusMainActivity activity = Robolectric.buildActivity(CygnusMainActivity.class).setup().get();
		// One idle runs the work posted during start, so the listing and the dialog exist before
		// the checks.
		ShadowLooper.idleMainLooper();

		ListView left = (ListView) activity.findViewById(R.id.lvMainLeft);
		// Three entries: the folder and both files, which the footer counts as 2 files and 1
		// folders.
		assertEquals(3, left.getAdapter().getCount());
		assertEquals("b_folder", ((MyObject) left.getAdapter().getItem(0)).file_name_show);
		assertEquals("c_file.txt", ((MyObject) left.getAdapter().getItem(1)).file_name_show);
		assertEquals(root.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvMainTopLeft1)).getText().toString());
		String footer = ((TextView) activity.findViewById(R.id.tvMainBottomLeft1)).getText().toString();
		assertTrue(footer, footer.contains("of 2 files, 1 folders"));

		// The negative button of this dialog must finish the activity, not just close the dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
