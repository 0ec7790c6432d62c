/*
 * Each test starts from the tree that setUp writes in external storage (a.txt, b.txt,
 * folder/inner.txt and an empty dest), opens the main screen with the right panel at a chosen
 * folder, ticks rows of the left panel, presses a bottom button and answers the dialogs, found by
 * a view id they hold. The tasks' background work runs on a single-thread executor, and finish()
 * waits for an empty job queued behind them. waitFor polls for up to 20 s, idling the main looper
 * on each pass so posted results and dialogs appear. Because dest lies inside root, it is also a
 * row of the left panel.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Copy, move, delete, create folder, rename, search and info, run from the main screen's buttons
 * and the tasks' own dialogs; the tasks run on real threads, so each step waits for its result.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

	/**
	 * root is the external storage folder the left panel lists, and dest is the right panel's
	 * usual target.
	 */
	File root, dest;
	ActivityController<CygnusMainActivity> ctl;
	ExecutorService executor;

	@Before
	public void setUp() throws Exception {
		// A fresh serial executor, so a task left waiting by a failed test can't block the next
		executor = Executors.newSingleThreadExecutor();
		// AsyncTask work goes to this executor, so finish() can wait on it.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		root = Environment.getExternalStorageDirectory();
		dest = new File(root, "dest");
		dest.mkdirs();
		write(new File(root, "a.txt"), "alpha");
		write(new File(root, "b.txt"), "bravo-bytes");
		new File(root, "folder").mkdirs();
		write(new File(root, "folder/inner.txt"), "inner");
	}

	static void write(File f, String s) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(s.getBytes("UTF-8"));
		}
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Starts the main screen with the right panel in rightPath (the left one lists root). */
	CygnusMainActivity start(File rightPath) {
		CygnusConfigurations cc = new CygnusConfigurations(RuntimeEnvironment.getApplication());
		// Defaults are written first and then the right path, before setup makes the activity read
		// them.
		cc.setConfigurationsDefault(false);
		cc.setStringConfigurationsByName(CygnusConfigurations.CONST_RIGHT_PATH, rightPath.getAbsolutePath());
		ctl = Robolectric.buildActivity(CygnusMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return ctl.get();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Deadline of 20 s; each poll drains the main looper and sleeps 50 ms before checking
		// again.
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// A last idle applies whatever was posted after the condition became true.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for a showing dialog that holds the view id (the licence dialog may show above it). */
	static Dialog dialog(final int id) throws Exception {
		// One-element array so the callback can hand back its match; the last showing dialog that
		// holds the id wins.
		final Dialog[] d = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog x : ShadowDialog.getShownDialogs())
					if (x.isShowing() && x.findViewById(id) != null)
						d[0] = x;
				return d[0] != null;
			}
		});
		return d[0];
	}

	/** Waits until the running task has ended and its results are shown. */
	void finish() throws Exception {
		// The executor is serial, so this empty job is done only after every task queued before
		// it; waitFor's idling then runs their main-thread results.
		final Future<?> f = executor.submit(new Runnable() {
			public void run() {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.isDone();
			}
		});
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	ListView panel(int id) {
		return (ListView) ctl.get().findViewById(id);
	}

	/** Ticks the row checkbox of the row whose shown name ends with name. */
	void tick(int list, String... names) {
		ListView lv = panel(list);
		for (String name : names) {
			int i = row(lv, name);
			if (i < 0)
				throw new AssertionError("no row " + name);
			((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_id_checked_object)).performClick();
		}
	}

	static int row(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((MyObject) lv.getAdapter().getItem(i)).file_name_show.endsWith(name))
				return i;
		// -1 means no row, which makes tick throw.
		return -1;
	}

	void waitRows(final int list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return panel(list).getAdapter().getCount() == count;
			}
		});
	}

	void press(int button) {
		ctl.get().findViewById(button).performClick();
	}

	/** Presses Copy/Move/Delete, checks the confirmation text and answers OK. */
	void confirm(int button, String expected) throws Exception {
		press(button);
		// The confirmation is found by its overwrite button, which also serves as OK.
		Dialog q = dialog(R.id.dialog_button_overwrite);
		assertTrue(text(q, R.id.tvDialogQuestion), text(q, R.id.tvDialogQuestion).contains(expected));
		click(q, R.id.dialog_button_overwrite);
	}

	@Test
	public void copyTickedFilesAndFolderToOtherPanel() throws Exception {
		// "de" is no folder of "dest", though its path begins the same
		new File(root, "de").mkdirs();
		write(new File(root, "de/x.txt"), "x");
		start(dest);
		tick(R.id.lvMainLeft, "a.txt", "b.txt", "folder", "de");
		// Example: the ticked folder and de give 2 folders, and a, b, inner and x give 4 files;
		// dest then lists a.txt, b.txt, folder and de, 4 rows.
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 2 folders and 4 files\nto " + dest.getAbsolutePath());
		finish();
		assertEquals(4, panel(R.id.lvMainRight).getAdapter().getCount());
		assertEquals("x", read(new File(dest, "de/x.txt")));
		assertArrayEquals(Files.readAllBytes(new File(root, "b.txt").toPath()), Files.readAllBytes(new File(dest, "b.txt").toPath()));
		assertEquals("alpha", read(new File(dest, "a.txt")));
		assertEquals("inner", read(new File(dest, "folder/inner.txt")));
		assertTrue(new File(root, "folder/inner.txt").exists());
	}

	@Test
	public void moveTickedRowsRemovesSourcesAndRefreshesBothPanels() throws Exception {
		start(dest);
		tick(R.id.lvMainLeft, "a.txt", "folder");
		// One folder plus a.txt and folder/inner.txt makes 2 files.
		confirm(R.id.btn_llBottom_MoveFiles, "Move 1 folders and 2 files");
		finish();
		assertEquals(2, panel(R.id.lvMainRight).getAdapter().getCount());
		// The left panel keeps b.txt and dest, 2 rows.
		assertEquals(2, panel(R.id.lvMainLeft).getAdapter().getCount());
		assertEquals("alpha", read(new File(dest, "a.txt")));
		assertEquals("inner", read(new File(dest, "folder/inner.txt")));
		assertFalse(new File(root, "a.txt").exists());
		assertFalse(new File(root, "folder").exists());
	}

	@Test
	public void deleteTickedRowsRecursively() throws Exception {
		start(dest);
		tick(R.id.lvMainLeft, "b.txt", "folder");
		confirm(R.id.btn_llBottom_DeleteFiles, "Delete 1 folders and 2 files\nin " + root.getAbsolutePath());
		finish();
		// a.txt and dest remain, 2 rows.
		assertEquals(2, panel(R.id.lvMainLeft).getAdapter().getCount());
		assertFalse(new File(root, "b.txt").exists());
		assertFalse(new File(root, "folder").exists());
		assertTrue(new File(root, "a.txt").exists());
	}

	@Test
	public void cancelOnProgressDialogStopsTask() throws Exception {
		start(dest);
		tick(R.id.lvMainLeft, "a.txt", "b.txt");
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 0 folders and 2 files");
		ProgressDialog p = (ProgressDialog) dialog(android.R.id.progress);
		// The progress dialog's Cancel is its neutral button.
		p.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		finish();
		// After the background work ends, the pause and idle let the cancellation reach the main
		// thread before the dialog and the empty dest are checked.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertFalse(p.isShowing());
		assertEquals(0, dest.list().length);
	}

	/** The name (a..e) of the target file a question is about. */
	String about(Dialog q) {
		// Each target holds "old", 3 bytes, so a question names its file by path plus " (3 B)".
		for (String n : new String[] { "a", "b", "c", "d" })
			if (text(q, R.id.tvDialogQuestion).contains(new File(dest, n + ".txt").getAbsolutePath() + " (3 B)"))
				return n;
		throw new AssertionError(text(q, R.id.tvDialogQuestion));
	}

	@Test
	public void overwriteSkipAndAllChoices() throws Exception {
		String[] names = { "a", "b", "c", "d" };
		for (String n : names) {
			// Every source has a target that already exists, so each copy can ask.
			write(new File(root, n + ".txt"), n + "-new");
			write(new File(dest, n + ".txt"), "old");
		}
		start(dest);
		tick(R.id.lvMainLeft, "a.txt", "b.txt", "c.txt", "d.txt");
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 0 folders and 4 files");
		Dialog q1 = dialog(R.id.dialog_button_skip);
		// The order of the questions is not assumed; about() reads which file each one is about.
		String overwritten = about(q1);
		click(q1, R.id.dialog_button_overwrite);
		Dialog q2 = dialog(R.id.dialog_button_skip);
		assertNotSame(q1, q2);
		String skipped = about(q2);
		click(q2, R.id.dialog_button_skip);
		Dialog q3 = dialog(R.id.dialog_button_skip);
		assertNotSame(q2, q3);
		// Counted before Overwrite all; the same count afterwards means no further question was
		// shown.
		int shown = ShadowDialog.getShownDialogs().size();
		click(q3, R.id.dialog_button_overwrite_all);
		finish();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		for (String n : names)
			assertEquals(n, n.equals(skipped) ? "old" : n + "-new", read(new File(dest, n + ".txt")));
		assertTrue(!overwritten.equals(skipped));

		// Skip all: no further question, existing targets kept, a new target copied
		for (String n : names)
			write(new File(dest, n + ".txt"), "old");
		write(new File(root, "e.txt"), "echo");
		// Refresh so that e.txt shows as a row.
		press(R.id.btn_llHeader_Refresh);
		tick(R.id.lvMainLeft, "a.txt", "b.txt", "c.txt", "d.txt", "e.txt");
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 0 folders and 5 files");
		Dialog q4 = dialog(R.id.dialog_button_skip_all);
		shown = ShadowDialog.getShownDialogs().size();
		click(q4, R.id.dialog_button_skip_all);
		finish();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		for (String n : names)
			assertEquals("old", read(new File(dest, n + ".txt")));
		// e.txt had no target, so it was copied without a question.
		assertEquals("echo", read(new File(dest, "e.txt")));
	}

	@Test
	public void warningsForOwnSubfolderItselfAndNoFiles() throws Exception {
		File sub = new File(root, "folder/sub");
		sub.mkdirs();
		start(sub);
		tick(R.id.lvMainLeft, "folder");
		// folder and its new sub make 2 folders, and inner.txt 1 file, with the right panel inside
		// sub.
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 2 folders and 1 files");
		Dialog w = dialog(R.id.dialog_button_overwrite);
		assertTrue(text(w, R.id.tvDialogQuestion).contains("cannot be copied into its own subfolder"));
		click(w, R.id.dialog_button_overwrite);
		finish();
		// The warning stops the copy, so sub stays empty.
		assertEquals(0, sub.list().length);

		// Both panels show the same folder: a file onto itself
		ctl.pause().stop().destroy();
		start(root);
		tick(R.id.lvMainLeft, "a.txt");
		confirm(R.id.btn_llBottom_MoveFiles, "Move 0 folders and 1 files");
		Dialog w2 = dialog(R.id.dialog_button_overwrite);
		assertNotSame(w, w2);
		assertTrue(text(w2, R.id.tvDialogQuestion).contains("cannot be copied onto itself"));
		click(w2, R.id.dialog_button_overwrite);
		finish();
		// The refused move leaves a.txt as it was.
		assertEquals("alpha", read(new File(root, "a.txt")));

		// The new activity has no ticked rows, so Delete gives the no-selection notice.
		press(R.id.btn_llBottom_DeleteFiles);
		Dialog n = dialog(R.id.dialog_button_overwrite);
		assertNotSame(w2, n);
		assertTrue(text(n, R.id.tvDialogQuestion).contains("No files or folders are selected."));
		click(n, R.id.dialog_button_overwrite);
		finish();
		assertTrue(new File(root, "a.txt").exists());
	}

	@Test
	public void createFolderInActivePanel() throws Exception {
		start(dest);
		press(R.id.btn_llBottom_CreateDir);
		Dialog d = dialog(R.id.et_detb_Data1);
		// The question names the active panel's folder, root.
		assertTrue(text(d, R.id.tv_detb_DialogQuestion).contains(root.getAbsolutePath()));
		((EditText) d.findViewById(R.id.et_detb_Data1)).setText("newdir");
		click(d, R.id.btn_detb_ok);
		finish();
		assertTrue(new File(root, "newdir").isDirectory());
		assertTrue(row(panel(R.id.lvMainLeft), "newdir") >= 0);
	}

	@Test
	public void renameExactlyOneTickedRow() throws Exception {
		start(dest);
		tick(R.id.lvMainLeft, "a.txt");
		press(R.id.btn_llBottom_Rename);
		Dialog d = dialog(R.id.et_detb_Data1);
		EditText et = (EditText) d.findViewById(R.id.et_detb_Data1);
		// The field is filled in with the current name.
		assertEquals("a.txt", et.getText().toString());
		assertEquals("File name", text(d, R.id.tv_detb_DialogQuestion1));
		et.setText("renamed.txt");
		click(d, R.id.btn_detb_ok);
		finish();
		assertTrue(row(panel(R.id.lvMainLeft), "renamed.txt") >= 0);
		assertEquals("alpha", read(new File(root, "renamed.txt")));
		assertFalse(new File(root, "a.txt").exists());
		// into a folder that does not exist: the error names the cause and the new path
		tick(R.id.lvMainLeft, "renamed.txt");
		press(R.id.btn_llBottom_Rename);
		Dialog f = dialog(R.id.et_detb_Data1);
		((EditText) f.findViewById(R.id.et_detb_Data1)).setText("nosuchdir/x.txt");
		click(f, R.id.btn_detb_ok);
		Dialog e = dialog(R.id.tv_detb_DialogQuestion);
		String s_error = text(e, R.id.tv_detb_DialogQuestion);
		// The message starts with the fixed prefix and the exception, names the new path and
		// leaves no unfilled % placeholder.
		assertTrue(s_error, s_error.startsWith("Rename failed (java.io.IOException: ") && s_error.contains(new File(root, "nosuchdir/x.txt").getAbsolutePath()) && !s_error.contains("%"));
		click(e, R.id.btn_detb_ok);
		finish();
		assertEquals("alpha", read(new File(root, "renamed.txt")));

		// None, then two ticked: the information notice, nothing renamed
		press(R.id.btn_llBottom_Rename);
		Dialog n = dialog(R.id.btn_detb_ok);
		assertTrue(text(n, R.id.tv_detb_DialogQuestion).contains("No files or folders are selected."));
		click(n, R.id.btn_detb_ok);
		finish();
		tick(R.id.lvMainLeft, "b.txt", "folder");
		press(R.id.btn_llBottom_Rename);
		Dialog m = dialog(R.id.btn_detb_ok);
		assertNotSame(n, m);
		assertTrue(text(m, R.id.tv_detb_DialogQuestion).contains("Select exactly one file or folder."));
		click(m, R.id.btn_detb_ok);
		finish();
		assertTrue(new File(root, "b.txt").exists() && new File(root, "folder").exists());
	}

	/** Runs a search from the left panel's listing and returns the rows' shown names, sorted. */
	String search(String name, String ext, int type) throws Exception {
		// Refresh first so the search runs from root's listing and not from the rows of the last
		// search.
		press(R.id.btn_llHeader_Refresh);
		press(R.id.btn_llBottom_SearchFile);
		Dialog d = dialog(R.id.sp_detb_DialogSpinner3);
		((EditText) d.findViewById(R.id.et_detb_Data1)).setText(name);
		((EditText) d.findViewById(R.id.et_detb_Data2)).setText(ext);
		((Spinner) d.findViewById(R.id.sp_detb_DialogSpinner3)).setSelection(type);
		// Idle so the spinner selection is applied before OK.
		ShadowLooper.idleMainLooper();
		click(d, R.id.btn_detb_ok);
		finish();
		ListView lv = panel(R.id.lvMainLeft);
		String[] rows = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((MyObject) lv.getAdapter().getItem(i)).file_name_show;
		Arrays.sort(rows);
		return Arrays.toString(rows);
	}

	@Test
	public void searchByNameExtensionAndTypeThenCopyResult() throws Exception {
		write(new File(root, "folder/pic.png"), "png");
		write(new File(root, "folder/inner.dat"), "dat");
		start(dest);
		String r = root.getAbsolutePath();
		// The name match ignores case: "INNER" finds inner.dat and inner.txt.
		assertEquals("[" + r + "/folder/inner.dat, " + r + "/folder/inner.txt]", search("INNER", "", 0));
		assertEquals("[" + r + "/a.txt, " + r + "/b.txt, " + r + "/folder/inner.txt]", search("", "txt", 0));
		// With the type set to index 1, only pic.png comes back, even with "txt" typed as the
		// extension.
		assertEquals("[" + r + "/folder/pic.png]", search("", "txt", 1));

		tick(R.id.lvMainLeft, "pic.png");
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 0 folders and 1 files");
		finish();
		// dest started empty, so it now holds the one copied file.
		assertEquals(1, panel(R.id.lvMainRight).getAdapter().getCount());
		assertEquals("png", read(new File(dest, "pic.png")));
	}

	@Test
	public void infoDialogShowsAppPackageVersionApiAndLicence() throws Exception {
		start(dest);
		press(R.id.btn_llHeader_MenuInformation);
		Dialog d = dialog(R.id.btn_cygnus_info_close);
		String h = text(d, R.id.tv_cygnus_info_data_header);
		// The header carries the app name, package, version, API level and licence.
		assertTrue(h, h.contains("Cygnus (file manager)") && h.contains("eu.valriza.cygnus") && h.contains("1.0 (1)")
				&& h.contains("API level: 35") && h.contains("Licence: -"));
		assertTrue(text(d, R.id.tv_cygnus_info_data).contains("two-panel file manager"));
		click(d, R.id.btn_cygnus_info_close);
		finish();
		assertFalse(d.isShowing());
	}

	@Test
	public void questionAndProgressDialogsComeBackAfterRecreation() throws Exception {
		// An existing dest/a.txt makes the copy stop at a question before the recreation.
		write(new File(dest, "a.txt"), "old");
		start(dest);
		tick(R.id.lvMainLeft, "a.txt", "b.txt");
		confirm(R.id.btn_llBottom_CopyFiles, "Copy 0 folders and 2 files");
		Dialog q = dialog(R.id.dialog_button_skip);
		Dialog p = dialog(android.R.id.progress);
		CygnusMainActivity old = ctl.get();
		// The task outlives the activity through CygnusApplication's detach and attach, and the
		// new activity shows a new progress dialog and question.
		ctl.recreate();
		ShadowLooper.idleMainLooper();
		assertNotSame(old, ctl.get());
		assertFalse(q.isShowing() || p.isShowing());
		assertNotSame(p, dialog(android.R.id.progress));
		Dialog q2 = dialog(R.id.dialog_button_skip);
		assertNotSame(q, q2);
		// The new question is still about dest/a.txt.
		assertTrue(text(q2, R.id.tvDialogQuestion).contains(new File(dest, "a.txt").getAbsolutePath()));
		click(q2, R.id.dialog_button_overwrite);
		finish();
		assertTrue(row(panel(R.id.lvMainRight), "b.txt") >= 0);
		assertEquals("alpha", read(new File(dest, "a.txt")));

		// The name dialog comes back with its typed text
		press(R.id.btn_llBottom_CreateDir);
		Dialog d = dialog(R.id.et_detb_Data1);
		((EditText) d.findViewById(R.id.et_detb_Data1)).setText("typed");
		// The create-folder dialog is recreated with the text that was typed in it.
		ctl.recreate();
		ShadowLooper.idleMainLooper();
		Dialog d2 = dialog(R.id.et_detb_Data1);
		assertNotSame(d, d2);
		assertEquals("typed", ((EditText) d2.findViewById(R.id.et_detb_Data1)).getText().toString());
		click(d2, R.id.btn_detb_ok);
		finish();
		assertTrue(row(panel(R.id.lvMainLeft), "typed") >= 0);
	}
}
