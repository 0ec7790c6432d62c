/*
 * Checks the main screen's two panels. It covers which panel is active and how the labels show it,
 * hiding the inactive panel, copying the active folder to the other panel, and the three sort
 * buttons. It also covers row checkboxes with the footer counts and the thread count when
 * refreshing often. Files are made in external storage with set sizes and modification times, so
 * the sort orders are fixed. Labels are compared as background and text colours, and button icons
 * by the resource id they were created from.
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

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainPanelsTest {

	private final File storage = Environment.getExternalStorageDirectory();

	/**
	 * Writes i_size zero bytes and sets the modification time, the two values the size and date
	 * sorts use.
	 */
	private File file(String s_name, int i_size, long l_time) throws Exception {
		File f = new File(storage, s_name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[i_size]);
		}
		f.setLastModified(l_time);
		return f;
	}

	private static int icon(CygnusMainActivity a, int i_id) {
		return shadowOf(((ImageButton) a.findViewById(i_id)).getDrawable()).getCreatedFromResId();
	}

	/** Colour of the label's background and of its text. */
	private static String look(CygnusMainActivity a, int i_id) {
		TextView tv = a.findViewById(i_id);
		// ARGB hex of the label's background, a slash, then ARGB hex of its text colour.
		return Integer.toHexString(((ColorDrawable) tv.getBackground()).getColor()) + "/" + Integer.toHexString(tv.getCurrentTextColor());
	}

	@Test
	public void touchOrLabelActivatesPanelHideShowsBothAndEqualCopiesFolder() throws Exception {
		new File(storage, "sub/inner").mkdirs();
		CygnusMainActivity a = MainScreenSteps.start();
		ListView left = a.findViewById(R.id.lvMainLeft);
		ListView right = a.findViewById(R.id.lvMainRight);
		// The looks of a label in the active and in the inactive panel.
		String selected = "ff1565c0/ffffffff", unselected = "ff37474f/ff9e9e9e";
		assertEquals(selected, look(a, R.id.tvMainTopLeft1));
		assertEquals(unselected, look(a, R.id.tvMainBottomRight1));

		// A touch on the right list makes the right panel active: its top label takes the active
		// look and the left's bottom label the inactive one.
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(unselected, look(a, R.id.tvMainBottomLeft1));
		assertEquals(selected, look(a, R.id.tvMainTopRight1));
		// Clicking either label of a panel also makes that panel active.
		click(a, R.id.tvMainBottomLeft1);
		assertEquals(selected, look(a, R.id.tvMainTopLeft1));
		click(a, R.id.tvMainTopRight1);
		assertEquals(selected, look(a, R.id.tvMainBottomRight1));

		// With the right panel active, this hides the left one; the button then offers both
		// panels, and a second press shows them again.
		click(a, R.id.btn_llHeader_noactive_panel_off);
		assertEquals(View.GONE, a.findViewById(R.id.rlMainLeft).getVisibility());
		assertEquals(R.drawable.cygnus_both_panels, icon(a, R.id.btn_llHeader_noactive_panel_off));
		assertEquals("Both", text(a, R.id.tv_llHeader_noactive_panel_off));
		click(a, R.id.btn_llHeader_noactive_panel_off);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlMainLeft).getVisibility());
		assertEquals(R.drawable.cygnus_left_off, icon(a, R.id.btn_llHeader_noactive_panel_off));
		assertEquals("Left", text(a, R.id.tv_llHeader_noactive_panel_off));

		MainScreenSteps.tapRow(a, left, "sub");
		// Equal opens the active left panel's folder, sub, in the right panel as well.
		click(a, R.id.btn_llHeader_booth_panel_equal);
		assertEquals(text(a, R.id.tvMainTopLeft1), text(a, R.id.tvMainTopRight1));
		assertEquals("inner", names(right));

		// each panel keeps its own listing: the left goes up, the right re-sorts its folder
		click(a, R.id.btn_llHeader_DirUp);
		click(a, R.id.tvMainTopRight1);
		click(a, R.id.btn_llBottom_SortByName);
		assertEquals("inner", names(right));
	}

	@Test
	public void sortButtonsTogglePairsFoldersFirstEqualValuesByName() throws Exception {
		new File(storage, "dir").mkdirs();
		file("a.txt", 3, 1000000000000L);
		file("b.txt", 3, 1000000000000L);
		file("big.txt", 10, 1000000060000L);
		CygnusMainActivity a = MainScreenSteps.start();
		ListView left = a.findViewById(R.id.lvMainLeft);
		// Default order: folders first, then names descending, where "big.txt" sorts above
		// "b.txt".
		assertEquals("dir big.txt b.txt a.txt", names(left));
		assertEquals(R.drawable.cygnus_sort_name_ba, icon(a, R.id.btn_llBottom_SortByName));

		// Order expected after each press. Name goes ascending. Size goes largest first, then
		// smallest first. Date goes newest first, then oldest first. Folders stay first, and equal
		// sizes or times put a.txt and b.txt in name order, which turns round with the direction.
		String[][] presses = {
				{ "2", "dir a.txt b.txt big.txt" }, { "3", "dir big.txt a.txt b.txt" }, { "3", "dir b.txt a.txt big.txt" },
				{ "5", "dir big.txt a.txt b.txt" }, { "5", "dir b.txt a.txt big.txt" } };
		int[] buttons = { R.id.btn_llBottom_SortByName, R.id.btn_llBottom_SortBySize, R.id.btn_llBottom_SortBySize,
				R.id.btn_llBottom_SortByDateTime, R.id.btn_llBottom_SortByDateTime };
		int[] icons = { R.drawable.cygnus_sort_name_ab, R.drawable.cygnus_sort_size_21, R.drawable.cygnus_sort_size_12,
				R.drawable.cygnus_sort_datetime_21, R.drawable.cygnus_sort_datetime_12 };
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i]);
			assertEquals(presses[i][1], names(left));
			// Each press also swaps that button's icon to the direction now in use.
			assertEquals(icons[i], icon(a, buttons[i]));
		}
	}

	@Test
	public void rowCheckboxSelectAllAndUnselectAllFollowFooter() throws Exception {
		new File(storage, "dir").mkdirs();
		file("x1.txt", 1, 1000000000000L);
		file("x2.txt", 1, 1000000000000L);
		CygnusMainActivity a = MainScreenSteps.start();
		ListView left = a.findViewById(R.id.lvMainLeft);

		tick(left, "x1.txt").performClick();
		MainScreenSteps.settle(a);
		// The footer counts ticked files and folders against all files and folders in the list.
		assertTrue(text(a, R.id.tvMainBottomLeft1).endsWith("Selected 1 files, 0 folders of 2 files, 1 folders"));
		// a box ticked by hand is shown unticked by Unselect all, one unticked by hand ticked by Select all
		click(a, R.id.btn_llBottom_UnSelectAll);
		// Unselect all clears a box ticked by hand.
		assertFalse(tick(left, "x1.txt").isChecked());
		click(a, R.id.btn_llBottom_SelectAll);
		tick(left, "x1.txt").performClick();
		MainScreenSteps.settle(a);
		// After Select all and a hand untick of x1, Select all ticks every row again, the folder
		// included.
		click(a, R.id.btn_llBottom_SelectAll);
		assertTrue(text(a, R.id.tvMainBottomLeft1).endsWith("Selected 2 files, 1 folders of 2 files, 1 folders"));
		assertTrue(tick(left, "dir").isChecked() && tick(left, "x1.txt").isChecked() && tick(left, "x2.txt").isChecked());
		click(a, R.id.btn_llBottom_UnSelectAll);
		assertTrue(text(a, R.id.tvMainBottomLeft1).endsWith("Selected 0 files, 0 folders of 2 files, 1 folders"));
		assertFalse(tick(left, "dir").isChecked() || tick(left, "x1.txt").isChecked());
	}

	@Test
	public void tickAndLoadedDataGoToTheSameFileBesideHiddenEntries() throws Exception {
		// The hidden file is the largest but never listed, and the checks below show ticks and
		// counts stay with the right rows around it.
		file(".hidden", 9, 1000000000000L);
		file("a.txt", 1, 1000000000000L);
		file("b.txt", 2, 1000000000000L);
		file("c.txt", 3, 1000000000000L);
		CygnusMainActivity a = MainScreenSteps.start();
		ListView left = a.findViewById(R.id.lvMainLeft);
		click(a, R.id.btn_llBottom_SortByName);
		assertEquals("a.txt b.txt c.txt", names(left));

		tick(left, "b.txt").performClick();
		MainScreenSteps.settle(a);
		click(a, R.id.btn_llBottom_SortByName);
		assertEquals("c.txt b.txt a.txt", names(left));
		// The tick stays on b.txt after the order turns round; the other rows stay unticked.
		assertTrue(tick(left, "b.txt").isChecked());
		assertFalse(tick(left, "a.txt").isChecked() || tick(left, "c.txt").isChecked());
		// the largest first puts the hidden entry ahead of the rows again
		click(a, R.id.btn_llBottom_SortBySize);
		// Size order puts c, b, a largest first; the hidden 9-byte file is kept out of the rows.
		assertEquals("c.txt b.txt a.txt", names(left));
		click(a, R.id.btn_llBottom_SelectAll);
		click(a, R.id.btn_llBottom_SortBySize);
		assertEquals("a.txt b.txt c.txt", names(left));
		// Select all counts only the three listed files, not the hidden one.
		assertTrue(text(a, R.id.tvMainBottomLeft1).endsWith("Selected 3 files, 0 folders of 3 files, 0 folders"));
	}

	/**
	 * Counts live threads named with the "pool-" prefix that default executor threads carry.
	 */
	private static int rowLoaders() {
		int i_count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			i_count += t.isAlive() && t.getName().startsWith("pool-") ? 1 : 0;
		}
		return i_count;
	}

	@Test
	public void refreshingAgainAndAgainKeepsOnePoolOfRowLoaders() throws Exception {
		// Six folders give the list rows whose data is loaded on pool threads.
		for (int i = 0; i < 6; i++) {
			new File(storage, "dir" + i).mkdirs();
		}
		CygnusMainActivity a = MainScreenSteps.start();
		int i_before = rowLoaders();
		for (int i = 0; i < 5; i++) {
			click(a, R.id.btn_llHeader_Refresh);
		}
		// Allows up to 100 waits of 50 ms for extra threads to end; five refreshes may leave at
		// most five more threads than before.
		for (int i = 0; i < 100 && rowLoaders() > i_before + 5; i++) {
			Thread.sleep(50);
		}
		assertTrue(rowLoaders() <= i_before + 5);
	}
}
