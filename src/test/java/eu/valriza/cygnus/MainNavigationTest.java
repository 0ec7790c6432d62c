/*
 * Exercises navigation in the main screen's left panel. It covers entering a folder, refreshing,
 * going up, the storage source buttons, going to the root, and the back key. The path label
 * tvMainTopLeft1, the panel's source type, and the header buttons' icons and clickability are
 * checked after each step. Icons are compared by the resource id their drawable was built from,
 * not by pixels.
 */
package eu.valriza.cygnus;

import static eu.valriza.cygnus.MainScreenSteps.click;
import static eu.valriza.cygnus.MainScreenSteps.names;
import static eu.valriza.cygnus.MainScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainNavigationTest {

	/**
	 * Resource id the button's drawable was created from, as recorded by the Robolectric shadow.
	 */
	private static int icon(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void folderRowUpRootStorageButtonsAndRefresh() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File sub = new File(storage, "sub");
		sub.mkdirs();
		ActivityController<CygnusMainActivity> c = MainScreenSteps.controller();
		CygnusMainActivity a = c.get();
		ListView left = a.findViewById(R.id.lvMainLeft);

		MainScreenSteps.tapRow(a, left, "sub");
		assertEquals(sub.getPath(), text(a, R.id.tvMainTopLeft1));
		new File(sub, "new.txt").createNewFile();
		// A file added after the folder was listed stays out until Refresh rescans it.
		assertEquals("", names(left));
		click(a, R.id.btn_llHeader_Refresh);
		assertEquals("new.txt", names(left));

		click(a, R.id.btn_llHeader_DirUp);
		assertEquals(storage.getPath(), text(a, R.id.tvMainTopLeft1));

		// Internal card: primary storage, its parent as the root
		click(a, R.id.btn_llHeader_InternalCard);
		// Internal card sets the source type to 101 and shows primary storage.
		assertEquals(101, a.cdfs_left.DFSSourceType);
		assertEquals(storage.getPath(), text(a, R.id.tvMainTopLeft1));
		assertEquals(R.drawable.cygnus_dir_up, icon((ImageButton) a.findViewById(R.id.btn_llHeader_DirUp)));
		click(a, R.id.btn_llHeader_Root);
		// Root takes the panel to the parent of primary storage.
		assertEquals(storage.getParent(), text(a, R.id.tvMainTopLeft1));
		c.pause().stop().destroy();
		a = MainScreenSteps.start();
		// The destroyed activity and a newly started one both show the up and root buttons with
		// their disabled icons and not clickable.
		for (CygnusMainActivity at_root : new CygnusMainActivity[] { c.get(), a }) {
			ImageButton up = at_root.findViewById(R.id.btn_llHeader_DirUp);
			ImageButton root = at_root.findViewById(R.id.btn_llHeader_Root);
			assertEquals(R.drawable.cygnus_dir_up_enable_false, icon(up));
			assertEquals(R.drawable.cygnus_root_enable_false, icon(root));
			assertFalse(up.isClickable() || root.isClickable());
		}

		click(a, R.id.btn_llHeader_ApplicationDir);
		assertEquals(2, a.cdfs_left.DFSSourceType);
		// Application dir shows the parent of the app's files folder.
		assertEquals(a.getFilesDir().getParent(), text(a, R.id.tvMainTopLeft1));

		// System: the system folder, or its parent where the host has none
		click(a, R.id.btn_llHeader_System);
		File system = Environment.getRootDirectory();
		assertEquals(1, a.cdfs_left.DFSSourceType);
		// The system folder may not exist on the host, so the expected path depends on whether it
		// does.
		assertEquals(system.exists() ? system.getPath() : system.getParent(), text(a, R.id.tvMainTopLeft1));

		String s_before = text(a, R.id.tvMainTopLeft1);
		click(a, R.id.btn_llHeader_ExternalCard);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// With no external card an alert explains it, and the shown path stays as it was.
		assertEquals("The external card does not exist.", shadowOf(alert).getMessage().toString());
		assertEquals(s_before, text(a, R.id.tvMainTopLeft1));
	}

	private static void back(CygnusMainActivity a) throws Exception {
		long l_now = SystemClock.uptimeMillis();
		// Only the key-down event is sent; settle then lets the app handle it.
		a.dispatchKeyEvent(new KeyEvent(l_now, l_now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		MainScreenSteps.settle(a);
	}

	@Test
	public void backGoesUpAtTheRootToastsAndASecondBackFinishes() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "sub").mkdirs();
		CygnusMainActivity a = MainScreenSteps.start();
		click(a, R.id.btn_llHeader_InternalCard);
		MainScreenSteps.tapRow(a, (ListView) a.findViewById(R.id.lvMainLeft), "sub");

		// Three seconds pass before a first back, but only one second before the second back
		// below: two presses close together finish the activity, and the first only toasts.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		back(a);
		// Back in a subfolder goes up one level and does not finish.
		assertEquals(storage.getPath(), text(a, R.id.tvMainTopLeft1));
		assertFalse(a.isFinishing());

		click(a, R.id.btn_llHeader_Root);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		back(a);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		back(a);
		assertTrue(a.isFinishing());
	}
}
