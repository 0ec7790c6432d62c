package eu.valriza.cygnus;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the main screen tests: start the screen the way Android does, let the rows'
 * data loads end, read and tap the rows.
 */
class MainScreenSteps {

	static ActivityController<CygnusMainActivity> controller() throws Exception {
		ActivityController<CygnusMainActivity> c = Robolectric.buildActivity(CygnusMainActivity.class).setup();
		settle(c.get());
		return c;
	}

	static CygnusMainActivity start() throws Exception {
		return controller().get();
	}

	/** Runs the main looper until the shown rows' background loads have ended. */
	static void settle(CygnusMainActivity a) throws Exception {
		for (int i = 0, quiet = 0; i < 300 && quiet < 3; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			quiet = loading((ListView) a.findViewById(R.id.lvMainLeft)) || loading((ListView) a.findViewById(R.id.lvMainRight)) ? 0 : quiet + 1;
		}
	}

	private static boolean loading(ListView lv) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			MyObject mo = (MyObject) lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (mo != null && (mo.get_file_icon || mo.get_size || mo.get_items)) {
				return true;
			}
		}
		return false;
	}

	/** The names the panel lists, in order, joined by spaces. */
	static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(((MyObject) lv.getAdapter().getItem(i)).file_name_show);
		}
		return sb.toString();
	}

	/** The shown row of the file named s_name. */
	static View row(ListView lv, String s_name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (((TextView) v.findViewById(R.id.tv_id_patch)).getText().toString().equals(s_name)) {
				return v;
			}
		}
		throw new AssertionError("no row " + s_name + " in " + names(lv));
	}

	static void tapRow(CygnusMainActivity a, ListView lv, String s_name) throws Exception {
		View v = row(lv, s_name);
		int position = lv.getPositionForView(v);
		lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
		settle(a);
	}

	static CheckBox tick(ListView lv, String s_name) {
		return (CheckBox) row(lv, s_name).findViewById(R.id.cb_id_checked_object);
	}

	static void click(CygnusMainActivity a, int i_id) throws Exception {
		a.findViewById(i_id).performClick();
		settle(a);
	}

	static String text(CygnusMainActivity a, int i_id) {
		return ((TextView) a.findViewById(i_id)).getText().toString();
	}
}
