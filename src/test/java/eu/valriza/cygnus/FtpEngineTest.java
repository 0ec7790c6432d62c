/*
 * Runs the FTP engine through AppMethods.FtpConn against a local FtpLoopback server, with the
 * connections screen as host for the engine's dialogs. Each test stores one connection "srv" and
 * calls list() first. list() connects and returns the CygnusFtpDataRecord that the later jobs in
 * the same test reuse, since it holds the connected client. Every job gets a new CodeHandler that
 * collects the message codes the engine sends, and run() waits for the closing code 299. The tests
 * assert on the code sequence, the files under the server home and local folders, and the names in
 * the record's listing.
 */
package eu.valriza.cygnus;

import static eu.valriza.cygnus.FtpLoopback.dialogWith;
import static eu.valriza.cygnus.FtpLoopback.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import eu.valriza.cygnusdb.DBConnections;
import eu.valriza.cygnusdb.DBDataManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/** The FTP engine (CygnusAsyncFtp) driven through AppMethods.FtpConn against a real server. */
@RunWith(RobolectricTestRunner.class)
public class FtpEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started fresh in setUp and stopped in tearDown.
	 */
	private FtpLoopback server;
	private CygnusApplication app;
	private CygnusFtpsList activity;
	/**
	 * Replaced at each job start, so its codes and lastObj belong to that job alone.
	 */
	private FtpLoopback.CodeHandler handler;

	@Before
	public void setUp() throws Exception {
		// The server starts first, so its port is known when store() saves the connection.
		server = new FtpLoopback(tmp.newFolder("home"), tmp.newFile("users.properties"));
		app = (CygnusApplication) RuntimeEnvironment.getApplication();
		// Mode "2" and panel 1; the activity supplies the context for the engine's progress and
		// question dialogs.
		activity = Robolectric.buildActivity(CygnusFtpsList.class,
				new Intent(app, CygnusFtpsList.class).putExtra("mode", "2").putExtra("CygnusActivePanel", 1)).setup().get();
	}

	@After
	public void tearDown() {
		// Stops the server, then closes the database the data manager holds.
		server.stop();
		((DBDataManagerImpl) app.getDataManager()).getDb().close();
	}

	/**
	 * The working directory is the only part that varies: "" tests a blank one and "/missing" a
	 * folder that doesn't exist.
	 */
	private void store(String s_work_dir) {
		long l_type = app.getDataManager().findDBConnectionsType("FTP").getId();
		app.getDataManager().saveDBConnections(new DBConnections(0, l_type, "srv", "127.0.0.1", server.port,
				FtpLoopback.USER, CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), FtpLoopback.PASSWORD), s_work_dir));
	}

	/** Runs one engine job with a fresh handler and waits for its closing message (299). */
	private void run(int i_thread_mode, CygnusFtpDataRecord cfdr, ArrayList<File> files, ArrayList<MyObject> objects, String s_dest) throws Exception {
		// Suits only jobs that ask nothing. Jobs that show a dialog use startJob and answer it
		// before waiting.
		startJob(i_thread_mode, cfdr, files, objects, s_dest);
		waitFor(() -> handler.codes.contains(299));
	}

	/**
	 * With no record (the first list), the three cfdr == null flags are true and the working
	 * directory is "". Otherwise the record and its mWorkDir are passed.
	 */
	private void startJob(int i_thread_mode, CygnusFtpDataRecord cfdr, ArrayList<File> files, ArrayList<MyObject> objects, String s_dest) {
		handler = new FtpLoopback.CodeHandler();
		AppMethods.FtpConn(app, activity, false, 1, i_thread_mode, CygnusAsyncFtp.i_ftp_mode_02_dont_ask_when_list, "srv", handler,
				cfdr, false, cfdr == null, cfdr == null ? "" : cfdr.mWorkDir, "/", files, objects, null, s_dest, cfdr == null);
	}

	/** The first list of the stored connection: connects and leaves the client connected. */
	private CygnusFtpDataRecord list() throws Exception {
		run(CygnusAsyncFtp.i_no_operation_ftp_03_list, null, null, null, null);
		// A successful list sends 203 and then 299, and leaves the record in lastObj.
		assertEquals(Arrays.asList(203, 299), handler.codes);
		return (CygnusFtpDataRecord) handler.lastObj;
	}

	/**
	 * A sorted set makes the comparison independent of the server's listing order.
	 */
	private static TreeSet<String> names(CygnusFtpDataRecord cfdr) {
		TreeSet<String> names = new TreeSet<String>();
		for (CygnusAsyncFtp.DoBackgroundTask.ElementRecordAsync era : cfdr.mListFtpFile) names.add(era.era_s_name);
		return names;
	}

	/** A row the way the panels make it (size as shown text), with the engine's two fields. */
	private static ArrayList<MyObject> rows(Object... name_dir_size) {
		// Takes (name, is_directory, size) triples. For example, rows("a.txt", false, 5, "sub",
		// true, 0) gives a 5-byte file row and a folder row. An argument count that isn't a
		// multiple of three throws on the missing index.
		ArrayList<MyObject> rows = new ArrayList<MyObject>();
		for (int i = 0; i < name_dir_size.length; i += 3) {
			MyObject mo = new MyObject(new File((String) name_dir_size[i]), (String) name_dir_size[i], true, null, false, "", "1KB", false, false, "", false, false, "");
			mo.is_directory = (Boolean) name_dir_size[i + 1];
			mo.l_size = (Integer) name_dir_size[i + 2];
			rows.add(mo);
		}
		return rows;
	}

	private static void write(File f, String s_text) throws Exception {
		// Creates the parent folders so nested paths such as "sub/deep/b.txt" can be written in
		// one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s_text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void listsBlankWorkingDirectoryThenUploadsAndDownloadsWithFoldersMirrored() throws Exception {
		write(new File(server.home, "a.txt"), "alpha");
		byte[] binary = new byte[3000];
		// The cast wraps i into a byte, so the 3000 bytes cycle through all 256 values and a
		// text-mode transfer would change them.
		for (int i = 0; i < binary.length; i++) binary[i] = (byte) i;
		new File(server.home, "sub").mkdirs();
		Files.write(new File(server.home, "sub/b.bin").toPath(), binary);
		store("");

		CygnusFtpDataRecord cfdr = list();
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "sub")), names(cfdr));
		// A blank working directory lists the server root, and the record keeps "/" as its working
		// directory.
		assertEquals("/", cfdr.mWorkDir);
		boolean b_progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) b_progress |= d instanceof ProgressDialog;
		assertTrue(b_progress);

		File local = tmp.newFolder("local");
		write(new File(local, "up.txt"), "uploaded");
		write(new File(local, "updir/c.txt"), "inner");
		// The upload sends a file and a folder. The folder is mirrored as updir/c.txt, and the
		// record's listing is refreshed to include updir.
		run(CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp, cfdr, new ArrayList<File>(Arrays.asList(new File(local, "up.txt"), new File(local, "updir"))), null, null);
		assertEquals(Arrays.asList(203, 299), handler.codes);
		assertEquals("uploaded", read(new File(server.home, "up.txt")));
		assertEquals("inner", read(new File(server.home, "updir/c.txt")));
		assertTrue(names(cfdr).contains("updir"));

		File down = tmp.newFolder("down");
		run(CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp, cfdr, null, rows("a.txt", false, 5, "sub", true, 0), down.getAbsolutePath());
		// A download ends with 105 instead of the 203 that the other jobs send.
		assertEquals(Arrays.asList(105, 299), handler.codes);
		assertEquals("alpha", read(new File(down, "a.txt")));
		// The binary file inside the downloaded folder must match byte for byte.
		assertArrayEquals(binary, Files.readAllBytes(new File(down, "sub/b.bin").toPath()));
	}

	@Test
	public void renamesCreatesFolderDeletesDisconnectsAndTestsConnection() throws Exception {
		write(new File(server.home, "a.txt"), "alpha");
		write(new File(server.home, "sub/deep/b.txt"), "beta");
		store("/");
		CygnusFtpDataRecord cfdr = list();

		// Rename waits for the name dialog, which is prefilled with the current name, so the job
		// is started and answered by hand.
		startJob(CygnusAsyncFtp.i_no_operation_ftp_07_rename, cfdr, null, rows("a.txt", false, 5), null);
		Dialog name = dialogWith(R.id.btn_detb_ok);
		assertEquals("a.txt", ((EditText) name.findViewById(R.id.et_detb_Data1)).getText().toString());
		((EditText) name.findViewById(R.id.et_detb_Data1)).setText("z.txt");
		name.findViewById(R.id.btn_detb_ok).performClick();
		waitFor(() -> handler.codes.contains(299));
		assertEquals("alpha", read(new File(server.home, "z.txt")));
		assertFalse(new File(server.home, "a.txt").exists());

		startJob(CygnusAsyncFtp.i_no_operation_ftp_08_create_dir, cfdr, null, null, null);
		name = dialogWith(R.id.btn_detb_ok);
		((EditText) name.findViewById(R.id.et_detb_Data1)).setText("newdir");
		name.findViewById(R.id.btn_detb_ok).performClick();
		waitFor(() -> handler.codes.contains(299));
		// Creating a folder also ends with 203, then 299.
		assertEquals(Arrays.asList(203, 299), handler.codes);
		assertTrue(new File(server.home, "newdir").isDirectory());

		// Deleting removes the folder sub with its nested content, and z.txt. Afterwards newdir is
		// the only entry, both on disk and in the record's listing.
		run(CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp, cfdr, null, rows("sub", true, 0, "z.txt", false, 5), null);
		assertEquals(Arrays.asList(203, 299), handler.codes);
		assertEquals(Arrays.asList("newdir"), Arrays.asList(server.home.list()));
		assertEquals(new TreeSet<String>(Arrays.asList("newdir")), names(cfdr));

		run(CygnusAsyncFtp.i_no_operation_ftp_02_disconnect, cfdr, null, null, null);
		// Disconnect sends 202 and closes the record's client.
		assertEquals(Arrays.asList(202, 299), handler.codes);
		assertFalse(cfdr.mFTPClient.isConnected());

		// With no record, connect_and_disconnect loads "srv" itself and leaves its new client
		// disconnected, with 201 as its success code.
		run(CygnusAsyncFtp.i_no_operation_ftp_01_connect_and_disconnect, null, null, null, null);
		assertEquals(Arrays.asList(201, 299), handler.codes);
		assertFalse(((CygnusFtpDataRecord) handler.lastObj).mFTPClient.isConnected());
	}

	@Test
	public void downloadSkipAsksAgainForTheNextFileAndUploadSkipAllAsksOnce() throws Exception {
		write(new File(server.home, "a.txt"), "remote-a");
		write(new File(server.home, "b.txt"), "remote-b");
		File local = tmp.newFolder("local");
		write(new File(local, "a.txt"), "local-a");
		write(new File(local, "b.txt"), "local-b");
		store("/");
		CygnusFtpDataRecord cfdr = list();

		startJob(CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp, cfdr, null, rows("a.txt", false, 8, "b.txt", false, 8), local.getAbsolutePath());
		// Skip applies only to a.txt, so the same question comes back for b.txt, where Overwrite
		// is chosen.
		dialogWith(R.id.dialog_button_skip).findViewById(R.id.dialog_button_skip).performClick();
		Dialog second = dialogWith(R.id.dialog_button_overwrite);
		assertTrue(((TextView) second.findViewById(R.id.tvDialogQuestion)).getText().toString().contains("b.txt"));
		second.findViewById(R.id.dialog_button_overwrite).performClick();
		waitFor(() -> handler.codes.contains(299));
		assertEquals("local-a", read(new File(local, "a.txt")));
		assertEquals("remote-b", read(new File(local, "b.txt")));

		// Counts the dialogs already shown, so only the upload's questions are counted below.
		int i_shown = ShadowDialog.getShownDialogs().size();
		startJob(CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp, cfdr, new ArrayList<File>(Arrays.asList(new File(local, "a.txt"), new File(local, "b.txt"))), null, null);
		dialogWith(R.id.dialog_button_skip_all).findViewById(R.id.dialog_button_skip_all).performClick();
		waitFor(() -> handler.codes.contains(299));
		int i_questions = 0;
		for (Dialog d : ShadowDialog.getShownDialogs().subList(i_shown, ShadowDialog.getShownDialogs().size())) {
			// Any dialog with a skip-all button is an overwrite question.
			if (d.findViewById(R.id.dialog_button_skip_all) != null) i_questions++;
		}
		// Skip-all on the first clash suppresses the question for b.txt, and neither remote file
		// is replaced.
		assertEquals(1, i_questions);
		assertEquals("remote-a", read(new File(server.home, "a.txt")));
		assertEquals("remote-b", read(new File(server.home, "b.txt")));
	}

	/** Starts a job that fails, answers its error dialog, which must name s_name, and waits for its end. */
	private void failWith(String s_name, int i_thread_mode, CygnusFtpDataRecord cfdr, ArrayList<File> files, ArrayList<MyObject> objects, String s_dest) throws Exception {
		// Each failure shows an error dialog that must be dismissed before the job ends with 299.
		startJob(i_thread_mode, cfdr, files, objects, s_dest);
		Dialog error = dialogWith(R.id.dialog_button_overwrite);
		assertTrue(((TextView) error.findViewById(R.id.tvDialogQuestion)).getText().toString().contains(s_name));
		error.findViewById(R.id.dialog_button_overwrite).performClick();
		waitFor(() -> handler.codes.contains(299));
	}

	@Test
	public void failedUploadDownloadAndDeleteShowTheErrorAndReportNoSuccess() throws Exception {
		// A remote file named updir blocks the upload of the local folder updir, and c.txt is
		// never written in the server root instead.
		write(new File(server.home, "updir"), "a file, not a folder");
		write(new File(server.home, "keep.txt"), "kept");
		File local = tmp.newFolder("local");
		write(new File(local, "updir/c.txt"), "inner");
		store("/");
		CygnusFtpDataRecord cfdr = list();

		// a folder whose remote name can't be entered //
		failWith("updir", CygnusAsyncFtp.i_no_operation_ftp_04_copy_to_ftp, cfdr, new ArrayList<File>(Arrays.asList(new File(local, "updir"))), null, null);
		assertEquals(Arrays.asList(202, 299), handler.codes);
		assertFalse(new File(server.home, "c.txt").exists());

		File down = tmp.newFolder("down");
		// A missing remote file gives an error naming "Transfer" and no success code, only 299.
		failWith("Transfer", CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp, cfdr, null, rows("gone.txt", false, 5), down.getAbsolutePath());
		assertEquals(Arrays.asList(299), handler.codes);
		// A missing remote folder fails the same way, and no local folder is left behind.
		failWith("nodir", CygnusAsyncFtp.i_no_operation_ftp_05_copy_from_ftp, cfdr, null, rows("nodir", true, 0), down.getAbsolutePath());
		assertEquals(Arrays.asList(299), handler.codes);
		assertFalse(new File(down, "nodir").exists());

		// Deleting a missing file or folder reports only 299 and leaves keep.txt in place.
		failWith("gone.txt", CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp, cfdr, null, rows("gone.txt", false, 5), null);
		assertEquals(Arrays.asList(299), handler.codes);
		failWith("nodir", CygnusAsyncFtp.i_no_operation_ftp_06_delete_from_ftp, cfdr, null, rows("nodir", true, 0), null);
		assertEquals(Arrays.asList(299), handler.codes);
		assertEquals("kept", read(new File(server.home, "keep.txt")));
	}

	@Test
	public void missingWorkingDirectoryShowsTheErrorAndEndsWith202() throws Exception {
		store("/missing");
		// Listing fails on the stored working directory, so the error names it and the job ends
		// with 202 and then 299.
		failWith("/missing", CygnusAsyncFtp.i_no_operation_ftp_03_list, null, null, null, null);
		assertEquals(Arrays.asList(202, 299), handler.codes);
	}
}
