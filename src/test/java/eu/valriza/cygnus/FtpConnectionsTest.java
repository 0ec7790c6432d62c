/*
 * Drives the FTP connections screen under Robolectric through its own dialogs and buttons,
 * checking toasts, the rows the data manager stores, the list rows and the result the screen
 * returns. start() launches the screen with its extras and idles the main looper. store() seeds
 * records straight into the data manager, so they skip the dialog's checks. click(), fill() and
 * ok() act on the add and edit dialogs. The connection test runs against a local FtpLoopback
 * server. closeStore() closes the database after each test.
 */
package eu.valriza.cygnus;

import static eu.valriza.cygnus.FtpLoopback.dialogWith;
import static eu.valriza.cygnus.FtpLoopback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.valriza.cygnusdb.DBConnections;
import eu.valriza.cygnusdb.DBDataManagerImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The FTP connections screen (CygnusFtpsList) started with its extras, over its SQLite store. */
@RunWith(RobolectricTestRunner.class)
public class FtpConnectionsTest {

	/**
	 * Gives each test a fresh server home folder and users file, which JUnit deletes after the
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The data manager of this application is the store the screen reads, so helpers and
	 * assertions go through it.
	 */
	private final CygnusApplication app = (CygnusApplication) RuntimeEnvironment.getApplication();

	/**
	 * The cast relies on the application's data manager being a DBDataManagerImpl, since only that
	 * type exposes getDb().
	 */
	@After
	public void closeStore() {
		((DBDataManagerImpl) app.getDataManager()).getDb().close();
	}

	/**
	 * setup() creates, starts and resumes the screen. Idling the main looper then runs posted work
	 * before the caller asserts. Mode "1" shows the Choose button and mode "2" hides it; the panel
	 * number comes back in the result intent.
	 */
	private ActivityController<CygnusFtpsList> start(String s_mode) {
		ActivityController<CygnusFtpsList> c = Robolectric.buildActivity(CygnusFtpsList.class,
				new Intent(app, CygnusFtpsList.class).putExtra("mode", s_mode).putExtra("CygnusActivePanel", 2)).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	private void store(String s_name, int i_port, String s_password) {
		long l_type = app.getDataManager().findDBConnectionsType("FTP").getId();
		app.getDataManager().saveDBConnections(new DBConnections(0, l_type, s_name, "127.0.0.1", i_port, FtpLoopback.USER,
				CygnusCrypto.encrypt_v2(CygnusCrypto.getKey(), s_password), "/"));
	}

	/**
	 * getChildAt counts only the rows the ListView has laid out, so i_row must be a visible row.
	 */
	private static View rowView(Activity a, int i_row, int i_id) {
		return ((ListView) a.findViewById(R.id.lv_acfl_list)).getChildAt(i_row).findViewById(i_id);
	}

	/**
	 * Returns the latest dialog shown so far. When the click opens no dialog, as with the buy-pro
	 * case, this is an earlier dialog and the caller ignores it.
	 */
	private static AlertDialog click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The working directory field is left as the dialog set it; callers fill it themselves when
	 * needed.
	 */
	private static void fill(AlertDialog d, String s_name, String s_port, String s_password) {
		((EditText) d.findViewById(R.id.et_fd_connection_name)).setText(s_name);
		((EditText) d.findViewById(R.id.et_fd_host_name)).setText("127.0.0.1");
		((EditText) d.findViewById(R.id.et_fd_port)).setText(s_port);
		((EditText) d.findViewById(R.id.et_fd_user)).setText(FtpLoopback.USER);
		((EditText) d.findViewById(R.id.et_fd_password)).setText(s_password);
	}

	/**
	 * Idling after the positive click lets the save, its toast and the list refresh run before the
	 * caller asserts.
	 */
	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void createsEncryptedConnectionThenBuyProEditChooseAndDelete() {
		// With no connection stored, Choose starts out disabled.
		CygnusFtpsList a = start("1").get();
		assertFalse(a.findViewById(R.id.btn_acfl_ChooseConnection).isEnabled());
		AlertDialog create = click(a.findViewById(R.id.btn_acfl_AddNewConnection));
		fill(create, "srv", "2121", "pw1");
		((EditText) create.findViewById(R.id.et_fd_working_directory)).setText("/pub");
		ok(create);
		assertEquals("Finished", ShadowToast.getTextOfLatestToast());
		DBConnections stored = app.getDataManager().findDBConnections("srv");
		assertEquals(2121, stored.getPort());
		assertEquals("FTP", app.getDataManager().getDBConnectionsType(stored.getConnectionsTypeId()).getName());
		// The stored password differs from the typed one but decrypts back to it with the same
		// key.
		assertNotEquals("pw1", stored.getPassword());
		assertEquals("pw1", CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), stored.getPassword()));
		assertEquals("srv", ((TextView) rowView(a, 0, R.id.tv_fdr_DisplayName)).getText().toString());
		assertTrue(a.findViewById(R.id.btn_acfl_ChooseConnection).isEnabled());

		// the free version keeps one connection: a second Add opens the buy-pro screen
		int i_dialogs = ShadowDialog.getShownDialogs().size();
		// Comparing the shown-dialog count proves a second Add opens no dialog and only starts
		// ActivityBuyPro.
		click(a.findViewById(R.id.btn_acfl_AddNewConnection));
		assertEquals(ActivityBuyPro.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(i_dialogs, ShadowDialog.getShownDialogs().size());

		// The edit dialog shows the decrypted password and the saved working directory.
		AlertDialog edit = click(rowView(a, 0, R.id.ib_fdr_Edit));
		assertEquals("pw1", ((EditText) edit.findViewById(R.id.et_fd_password)).getText().toString());
		assertEquals("/pub", ((EditText) edit.findViewById(R.id.et_fd_working_directory)).getText().toString());
		((EditText) edit.findViewById(R.id.et_fd_host_name)).setText("localhost");
		// Only the host changes; saving again must still store a password that decrypts to "pw1",
		// not an encryption of the encrypted text.
		ok(edit);
		stored = app.getDataManager().findDBConnections("srv");
		assertEquals("localhost", stored.getServer());
		assertEquals("pw1", CygnusCrypto.decrypt_v2(CygnusCrypto.getKey(), stored.getPassword()));

		// Choose returns RESULT_OK with the selected name and the panel passed in (2) under
		// "result_CygnusActivePanel", then finishes.
		a.findViewById(R.id.btn_acfl_ChooseConnection).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("srv", shadowOf(a).getResultIntent().getStringExtra("result_name"));
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("result_CygnusActivePanel", 0));
		assertTrue(a.isFinishing());

		// A second screen in mode "2" has Choose GONE and reads the same store.
		CygnusFtpsList b = start("2").get();
		assertEquals(View.GONE, b.findViewById(R.id.btn_acfl_ChooseConnection).getVisibility());
		AlertDialog delete = click(rowView(b, 0, R.id.ib_fdr_Delete));
		// The negative button keeps the record, so the count stays 1.
		delete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, app.getDataManager().getAllDBConnections().size());
		delete = click(rowView(b, 0, R.id.ib_fdr_Delete));
		// The positive button deletes the record and empties the list adapter.
		ok(delete);
		assertNull(app.getDataManager().findDBConnections("srv"));
		assertEquals(0, ((ListView) b.findViewById(R.id.lv_acfl_list)).getAdapter().getCount());
	}

	@Test
	public void rejectsMissingNameBigPortAndANameAnotherConnectionHolds() {
		CygnusFtpsList a = start("1").get();
		AlertDialog create = click(a.findViewById(R.id.btn_acfl_AddNewConnection));
		// An empty name is rejected before the port is checked.
		fill(create, "", "21", "pw");
		ok(create);
		assertEquals("Invalid input: the name and the host are mandatory.", ShadowToast.getTextOfLatestToast());
		create = click(a.findViewById(R.id.btn_acfl_AddNewConnection));
		// 65536 is one past the top of the 0 to 65535 range.
		fill(create, "srv", "65536", "pw");
		ok(create);
		assertEquals("Invalid input: the port must be from 0 to 65535.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getDataManager().getAllDBConnections().size());

		store("first", 21, "pw");
		store("second", 21, "pw");
		a = start("1").get();
		// Row 0 is "first". Renaming it to "SECOND" clashes with "second", so the name check
		// ignores case, and the record keeps its old name.
		AlertDialog edit = click(rowView(a, 0, R.id.ib_fdr_Edit));
		((EditText) edit.findViewById(R.id.et_fd_connection_name)).setText("SECOND");
		ok(edit);
		assertEquals("Invalid input: a connection named SECOND already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals("first", app.getDataManager().getAllDBConnections().get(0).getName());
	}

	@Test
	public void selectedRowSurvivesLeavingAndReopening() {
		new CygnusConfigurations(app).setConfigurationsDefault(false);
		store("first", 21, "pw");
		store("second", 21, "pw");
		ActivityController<CygnusFtpsList> c = start("1");
		// Taps row 1 ("second") and then destroys the screen without choosing.
		rowView(c.get(), 1, R.id.tv_fdr_DisplayName).performClick();
		c.pause().stop().destroy();

		// The new instance gets no tap, yet Choose returns "second", so the selection outlives the
		// activity instance.
		CygnusFtpsList a = start("1").get();
		a.findViewById(R.id.btn_acfl_ChooseConnection).performClick();
		assertEquals("second", shadowOf(a).getResultIntent().getStringExtra("result_name"));
	}

	@Test
	public void testConnectionShowsOkWithTheRightPasswordAndErrorWithAWrongOne() throws Exception {
		// The server runs in temp folders; the finally block stops it even when an assertion
		// fails.
		FtpLoopback server = new FtpLoopback(tmp.newFolder("home"), tmp.newFile("users.properties"));
		try {
			CygnusFtpsList a = start("1").get();
			AlertDialog create = click(a.findViewById(R.id.btn_acfl_AddNewConnection));
			fill(create, "srv", Integer.toString(server.port), FtpLoopback.PASSWORD);
			final Button test = (Button) create.findViewById(R.id.btn_fd_test_connection);
			test.performClick();
			// Test Connection first shows a dialog whose overwrite-id button must be pressed
			// before the test goes on.
			dialogWith(R.id.dialog_button_overwrite).findViewById(R.id.dialog_button_overwrite).performClick();
			// The result arrives off the main thread, so the test waits until the button text
			// changes.
			waitFor(() -> test.getText().toString().equals("Test OK"));
			ok(create);

			AlertDialog edit = click(rowView(a, 0, R.id.ib_fdr_Edit));
			((EditText) edit.findViewById(R.id.et_fd_password)).setText("wrong");
			final Button test_edit = (Button) edit.findViewById(R.id.btn_fd_test_connection);
			test_edit.performClick();
			dialogWith(R.id.dialog_button_overwrite).findViewById(R.id.dialog_button_overwrite).performClick();
			android.app.Dialog error = dialogWith(R.id.dialog_button_overwrite);
			assertTrue(((TextView) error.findViewById(R.id.tvDialogQuestion)).getText().toString().contains("Login incorrect"));
			error.findViewById(R.id.dialog_button_overwrite).performClick();
			// The button shows "Test failed" only after the error dialog is dismissed.
			waitFor(() -> test_edit.getText().toString().equals("Test failed"));
		} finally {
			server.stop();
		}
	}
}
