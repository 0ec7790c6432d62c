/*
 * Checks what the main screen keeps across a full teardown and a later fresh start, what it keeps
 * across a recreate, and how its ad area follows network state. Each test writes files to emulated
 * storage, drives the screen through MainScreenSteps, whose settle idles the looper until row
 * loads end, then compares paths, source type, order, visibility, colour, sort image and scroll
 * position. The fixed screen qualifier gives every start the same layout size.
 */
package eu.valriza.cygnus;

import static eu.valriza.cygnus.MainScreenSteps.click;
import static eu.valriza.cygnus.MainScreenSteps.names;
import static eu.valriza.cygnus.MainScreenSteps.text;
import static eu.valriza.cygnus.MainScreenSteps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainStateTest {

	/**
	 * Robolectric's emulated primary storage; each test writes its files here before the screen
	 * starts.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	/**
	 * Writes i_size zero bytes, so the sizes shown in the rows are exact byte counts.
	 */
	private void file(File dir, String s_name, int i_size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, s_name))) {
			out.write(new byte[i_size]);
		}
	}

	@Test
	public void pausedPanelsComeBackOnTheNextStart() throws Exception {
		File sub = new File(storage, "sub");
		sub.mkdirs();
		file(sub, "s1.bin", 1);
		file(sub, "s2.bin", 2);
		// Thirty one-byte files, f10 to f39, give the storage listing enough rows for scroll
		// position 12 to exist.
		for (int i = 10; i < 40; i++) {
			file(storage, "f" + i, 1);
		}
		ActivityController<CygnusMainActivity> c = MainScreenSteps.controller();
		CygnusMainActivity a = c.get();
		// The left panel moves into sub and is then sorted by size; the later check expects s2.bin
		// (2 bytes) before s1.bin (1 byte).
		MainScreenSteps.tapRow(a, (ListView) a.findViewById(R.id.lvMainLeft), "sub");
		click(a, R.id.btn_llBottom_SortBySize);
		// The following steps are meant for the right panel, as the later check on cdfs_right
		// shows.
		click(a, R.id.tvMainTopRight1);
		click(a, R.id.btn_llHeader_InternalCard);
		click(a, R.id.btn_llBottom_SortByDateTime);
		((ListView) a.findViewById(R.id.lvMainRight)).setSelection(12);
		// The later check sees this as rlMainLeft being GONE after the restart.
		click(a, R.id.btn_llHeader_noactive_panel_off);
		// A brand-new activity is built next, so everything asserted afterwards must survive this
		// full teardown.
		c.pause().stop().destroy();

		a = MainScreenSteps.start();
		assertEquals(sub.getPath(), text(a, R.id.tvMainTopLeft1));
		assertEquals(101, a.cdfs_right.DFSSourceType);
		assertEquals("s2.bin s1.bin", names((ListView) a.findViewById(R.id.lvMainLeft)));
		assertEquals(View.GONE, a.findViewById(R.id.rlMainLeft).getVisibility());
		assertEquals(0xff1565c0, ((ColorDrawable) a.findViewById(R.id.tvMainTopRight1).getBackground()).getColor());
		assertEquals(R.drawable.cygnus_sort_datetime_21, shadowOf(((ImageButton) a.findViewById(R.id.btn_llBottom_SortByDateTime)).getDrawable()).getCreatedFromResId());
		assertEquals(12, ((ListView) a.findViewById(R.id.lvMainRight)).getFirstVisiblePosition());
	}

	@Test
	public void recreatedScreenKeepsTicksAndFullRows() throws Exception {
		file(storage, ".hidden", 1);
		file(storage, "a.txt", 5);
		file(storage, "b.txt", 6);
		ActivityController<CygnusMainActivity> c = MainScreenSteps.controller();
		tick((ListView) c.get().findViewById(R.id.lvMainLeft), "a.txt").performClick();

		c.recreate();
		CygnusMainActivity a = c.get();
		// The recreated instance loads its rows afresh, so their background loads must end before
		// ticks and row texts are read.
		MainScreenSteps.settle(a);
		ListView left = a.findViewById(R.id.lvMainLeft);
		assertTrue(tick(left, "a.txt").isChecked());
		assertFalse(tick(left, "b.txt").isChecked());
		for (String s_name : new String[] { "a.txt", "b.txt" }) {
			View row = MainScreenSteps.row(left, s_name);
			String s_data = ((TextView) row.findViewById(R.id.tv_id_file_data)).getText().toString();
			// Each row shows a permission string and its size: five bytes for a.txt as 5B, six for
			// b.txt as 6B.
			assertTrue(s_data, s_data.startsWith("-rw") && s_data.contains(s_name.equals("a.txt") ? "5B" : "6B"));
			assertEquals(CygnusMethods.DateToStr(new File(storage, s_name)), ((TextView) row.findViewById(R.id.tv_id_file_datetime)).getText().toString());
		}
		// Sorting again rebuilds the row order; the tick must follow the file a.txt, not a row
		// position.
		click(a, R.id.btn_llBottom_SortByName);
		assertEquals("a.txt b.txt", names(left));
		assertTrue(tick(left, "a.txt").isChecked());
	}

	@Test
	public void adAreaHoldsTheAdOnlineAndIsGoneOfflineWithHalfBottom() throws Exception {
		// Robolectric reports an active network by default, so this first start puts an AdView
		// first in the catalog area.
		CygnusMainActivity a = MainScreenSteps.start();
		LinearLayout catalog = a.findViewById(R.id.lv_CatalogLayout);
		assertTrue(catalog.getChildAt(0) instanceof AdView);
		int i_height = a.findViewById(R.id.rlBottom).getLayoutParams().height;

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the next start sees the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		a = MainScreenSteps.start();
		assertEquals(View.GONE, a.findViewById(R.id.lv_CatalogLayout).getVisibility());
		// Offline, the bottom area gets half its online height, with integer division: 201 would
		// become 100.
		assertEquals(i_height / 2, a.findViewById(R.id.rlBottom).getLayoutParams().height);
	}
}
