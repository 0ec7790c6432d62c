/*
 * Drives the CygnusTextEditor activity under Robolectric against real files in external storage,
 * checking how it loads, shows, edits and writes them back. Each test writes a file, starts the
 * editor with an Intent, then acts through click, press and back. Each of those helpers idles the
 * main looper, so the editor's posted results and dialogs exist before the assertions read the
 * title, the body, toasts or the files. The dialog helpers act on the latest dialog, so a step
 * must open a dialog before it presses or reads one, and setUp must run before any editor starts.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {

	/**
	 * External storage folder that every test writes into; the save-as test also expects the
	 * editor to offer it as the starting folder.
	 */
	private File dir;

	@Before
	public void setUp() {
		// The editor loads the file on an AsyncTask; run it in place, its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Set per test, since Robolectric gives each test a fresh environment.
		dir = Environment.getExternalStorageDirectory();
	}

	/**
	 * Writes exact bytes, replacing any earlier content, so the size and byte-order-mark tests
	 * control every byte the editor reads.
	 */
	private File file(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Encodes with UTF-8 and no byte order mark, matching the plain UTF8 encoding that the opening
	 * test expects the editor to report.
	 */
	private File file(String name, String text) throws Exception {
		return file(name, text.getBytes("UTF-8"));
	}

	/**
	 * Decodes as UTF-8 for text comparisons; files in other charsets are checked byte by byte
	 * instead.
	 */
	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * The text/plain type together with the action is what lets the first test resolve this intent
	 * to the editor through the package manager.
	 */
	private static Intent intent(String action, File f) {
		return new Intent(action).setDataAndType(Uri.fromFile(f), "text/plain");
	}

	private static ActivityController<CygnusTextEditor> open(Intent intent) {
		// setup() runs the activity through create, start and resume; the looper is then idled so
		// the load result posted by the inline AsyncTask reaches the views before callers look.
		ActivityController<CygnusTextEditor> c = Robolectric.buildActivity(CygnusTextEditor.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	private static ActivityController<CygnusTextEditor> open(File f) {
		return open(intent(Intent.ACTION_EDIT, f));
	}

	private static String title(CygnusTextEditor a) {
		return ((TextView) a.findViewById(R.id.tv_ace_title)).getText().toString();
	}

	private static EditText body(CygnusTextEditor a) {
		return (EditText) a.findViewById(R.id.et_ace_body);
	}

	/**
	 * Checking enabled first makes a test fail on a button the user could not press, since
	 * performClick would still run its listener.
	 */
	private static void click(CygnusTextEditor a, int id) {
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		// The cast and the showing check together make a test fail if the latest dialog is not an
		// alert or was already dismissed.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * button is one of the DialogInterface BUTTON_ constants; the looper is idled so the editor's
	 * reaction to the choice lands before the next assertion.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String message(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private static void back(CygnusTextEditor a) {
		// Only a key-down event is sent; the editor's reaction, a close or a dialog, is read after
		// the looper is idled.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void openShowsTextLinesTitleAndEncoding() throws Exception {
		// CRLF endings go in, and the body is expected to hold LF only, with three lines.
		File f = file("note.txt", "one\r\ntwo\r\nthree");
		Intent i = intent(Intent.ACTION_EDIT, f);
		// The main screen's Open offers the editor for a text file.
		assertEquals(CygnusTextEditor.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		CygnusTextEditor a = open(i).get();
		assertEquals("one\ntwo\nthree", body(a).getText().toString());
		assertTrue(body(a).isEnabled());
		assertEquals("note.txt", title(a));
		assertFalse(a.findViewById(R.id.ace_ib_save_orig).isEnabled());
		// The toast shows the encoding the editor detected for a file without a byte order mark.
		assertEquals("Encoding: UTF8", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void readOnlyDisablesTextAndButtons() throws Exception {
		File f = file("ro.txt", "fixed");
		// The b_read_only extra on a view intent is what disables the text and all three file
		// buttons.
		CygnusTextEditor a = open(intent(Intent.ACTION_VIEW, f).putExtra("b_read_only", true)).get();
		assertEquals("fixed", body(a).getText().toString());
		assertFalse(body(a).isEnabled());
		assertFalse(a.findViewById(R.id.ace_ib_new).isEnabled());
		assertFalse(a.findViewById(R.id.ace_ib_save_orig).isEnabled());
		assertFalse(a.findViewById(R.id.ace_ib_save_as).isEnabled());
	}

	@Test
	public void sizeLimitAndOtherActionsFinish() throws Exception {
		// Zero bytes are used only to hit a size: 1000000 bytes is still opened, one more byte
		// makes the editor finish with the too-large toast.
		File limit = file("limit.txt", new byte[1000000]);
		assertFalse(open(limit).get().isFinishing());
		File over = file("over.txt", new byte[1000001]);
		assertTrue(open(over).get().isFinishing());
		assertEquals("The file is too large to edit.", ShadowToast.getTextOfLatestToast());
		// An action other than edit or view, here send, makes the editor finish at once.
		assertTrue(open(intent(Intent.ACTION_SEND, file("s.txt", "s"))).get().isFinishing());
	}

	@Test
	public void editAndSaveKeepsLineEndings() throws Exception {
		File f = file("crlf.txt", "a\r\nb");
		CygnusTextEditor a = open(f).get();
		body(a).append("\nc");
		assertEquals("* crlf.txt", title(a));
		click(a, R.id.ace_ib_save_orig);
		// The appended LF is written back as CRLF, the ending the file came with, and a save
		// clears the star in the title.
		assertEquals("a\r\nb\r\nc", read(f));
		assertEquals("crlf.txt", title(a));
		assertFalse(a.findViewById(R.id.ace_ib_save_orig).isEnabled());

		// CR alone is shown as lines and written back as CR; LF stays LF.
		String[][] cases = { { "cr.txt", "a\rb", "a\rb\rc" }, { "lf.txt", "a\nb", "a\nb\nc" } };
		for (String[] c : cases) {
			File g = file(c[0], c[1]);
			CygnusTextEditor e = open(g).get();
			assertEquals("a\nb", body(e).getText().toString());
			body(e).append("\nc");
			click(e, R.id.ace_ib_save_orig);
			assertEquals(c[2], read(g));
		}
	}

	@Test
	public void byteOrderMarkGivesCharsetAndSaveKeepsIt() throws Exception {
		// Each name in shown pairs by index with the charset used to write the file; the expected
		// toasts are written as the editor reports them.
		String[] charsets = { "UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE" };
		String[] shown = { "UTF8", "UTF-16BE", "UTF-16LE", "X-UTF-32BE-BOM", "X-UTF-32LE-BOM" };
		for (int n = 0; n < charsets.length; n++) {
			Charset cs = Charset.forName(charsets[n]);
			File f = file("bom" + n + ".txt", "\uFEFFh\u00e9llo\nw\u00f6rld".getBytes(cs));
			CygnusTextEditor a = open(f).get();
			assertEquals(charsets[n], "Encoding: " + shown[n], ShadowToast.getTextOfLatestToast());
			// Any byte order mark that reaches the body is removed before comparing, so only the
			// visible text is checked.
			assertEquals(charsets[n], "h\u00e9llo\nw\u00f6rld", body(a).getText().toString().replace("\uFEFF", ""));
			body(a).append("!");
			click(a, R.id.ace_ib_save_orig);
			// Compared as bytes since the file is not UTF-8: saving must keep the byte order mark
			// and the charset it was read with.
			assertArrayEquals(charsets[n], "\uFEFFh\u00e9llo\nw\u00f6rld!".getBytes(cs), Files.readAllBytes(f.toPath()));
		}
	}

	@Test
	public void saveAsWritesNewFileAndAsksBeforeOverwriting() throws Exception {
		File f = file("a.txt", "first");
		CygnusTextEditor a = open(f).get();
		body(a).append(" edit");
		click(a, R.id.ace_ib_save_as);
		assertEquals(dir.getAbsolutePath(), message(R.id.dsf_et_dir));
		assertEquals("a.txt", message(R.id.dsf_et_file));
		((EditText) dialog().findViewById(R.id.dsf_et_file)).setText("b.txt");
		// Save-as writes the new name and moves the title to it, leaving a.txt untouched.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("first edit", read(new File(dir, "b.txt")));
		assertEquals("first", read(f));
		assertEquals("b.txt", title(a));

		body(a).append("!");
		click(a, R.id.ace_ib_save_as);
		((EditText) dialog().findViewById(R.id.dsf_et_file)).setText("a.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		// Choosing an existing file asks first, showing its full path, and nothing is written
		// until the positive button is pressed.
		assertEquals("The file " + f.getAbsolutePath() + " exists. Overwrite it?", message(R.id.detu_tv_message));
		assertEquals("first", read(f));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("first edit!", read(f));
		assertEquals("a.txt", title(a));

		// a cancelled overwrite leaves no target behind: closing saves into the file itself
		body(a).append("?");
		click(a, R.id.ace_ib_save_as);
		((EditText) dialog().findViewById(R.id.dsf_et_file)).setText("b.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		// Neutral cancels the overwrite; the back press that follows must save into a.txt, so
		// b.txt keeps its earlier text.
		press(DialogInterface.BUTTON_NEUTRAL);
		back(a);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("first edit!?", read(f));
		assertEquals("first edit", read(new File(dir, "b.txt")));
	}

	@Test
	public void newDocumentClearsAndAsksAboutChanges() throws Exception {
		File f = file("n.txt", "keep");
		CygnusTextEditor a = open(f).get();
		click(a, R.id.ace_ib_new);
		assertEquals("", body(a).getText().toString());
		assertEquals("new_file.txt", title(a));

		File g = file("m.txt", "text");
		CygnusTextEditor b = open(g).get();
		body(b).append("2");
		click(b, R.id.ace_ib_new);
		// The question names the full path of the open file.
		assertEquals("Save the changes? " + g.getAbsolutePath(), message(R.id.detu_tv_message));
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("text2", body(b).getText().toString());
		assertEquals("* m.txt", title(b));
		// the cancelled request is gone: a later save-as keeps the document
		click(b, R.id.ace_ib_save_as);
		((EditText) dialog().findViewById(R.id.dsf_et_file)).setText("k.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("text2", body(b).getText().toString());
		body(b).append("3");
		click(b, R.id.ace_ib_new);
		// Yes saves to k.txt, the target set by the last save-as, not to the first file, then
		// clears the document.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("text23", read(new File(dir, "k.txt")));
		assertEquals("text", read(g));
		assertEquals("", body(b).getText().toString());
		assertEquals("new_file.txt", title(b));

		// A never saved document asks through save-as; No discards it.
		body(b).append("draft");
		click(b, R.id.ace_ib_new);
		// For a document never saved, No discards the text, and no new_file.txt is created.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", body(b).getText().toString());
		assertEquals("new_file.txt", title(b));
		assertFalse(new File(dir, "new_file.txt").exists());
		assertEquals("keep", read(f));
	}

	@Test
	public void backAsksAboutChangesBeforeClosing() throws Exception {
		File f = file("c.txt", "base");
		CygnusTextEditor a = open(f).get();
		// With no changes, back closes without any dialog.
		back(a);
		assertTrue(a.isFinishing());

		CygnusTextEditor b = open(f).get();
		body(b).append("1");
		back(b);
		assertEquals("Close the file", Shadows.shadowOf(dialog()).getTitle().toString());
		// Neutral keeps the editor open with its changes; a second back asks again.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(b.isFinishing());
		back(b);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(b.isFinishing());
		assertEquals("base", read(f));

		File g = file("d.txt", "base");
		CygnusTextEditor c = open(g).get();
		body(c).append("2");
		back(c);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		assertEquals("base2", read(g));

		// a new document whose save-as fails stays open with its text
		CygnusTextEditor e = open(g).get();
		click(e, R.id.ace_ib_new);
		body(e).append("draft");
		back(e);
		((EditText) dialog().findViewById(R.id.dsf_et_dir)).setText(new File(dir, "nosuch").getPath());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(e.isFinishing());
		assertEquals("draft", body(e).getText().toString());
	}

	@Test
	public void pauseResumeAndReopenKeepUnsavedText() throws Exception {
		File f = file("p.txt", "saved");
		ActivityController<CygnusTextEditor> c = open(f);
		body(c.get()).append(" typed");
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("saved typed", body(c.get()).getText().toString());
		assertEquals("* p.txt", title(c.get()));
		// Pausing writes the unsaved text to the app's card cache folder as the file's base name
		// plus _tmp and its extension.
		File tmp = new File(AppMethods.getCardCacheDir(c.get()), "p_tmp.txt");
		assertEquals("saved typed", read(tmp));
		// after a rotation, later edits outlive a pause too
		c.recreate();
		ShadowLooper.idleMainLooper();
		body(c.get()).append(" more");
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("saved typed more", body(c.get()).getText().toString());

		// Stopping without finishing keeps the cached text, so opening the same file again offers
		// it in a dialog.
		c.pause().stop();
		ActivityController<CygnusTextEditor> d = open(f);
		// opened anew, the file asks whether its last change is loaded
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("saved typed more", body(d.get()).getText().toString());
		assertEquals("* p.txt", title(d.get()));
		assertEquals("saved", read(f));

		d.get().finish();
		d.pause().stop().destroy();
		// Finishing and destroying removes the cached text file.
		assertFalse(tmp.exists());
	}
}
