/*
 * Registers a browser for the exact pro store URL, clicks the text link and both logos in turn,
 * and checks that each click starts a VIEW of that URL, then checks that Close finishes the
 * screen.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buy-pro screen (ActivityBuyPro): store links and Close. */
@RunWith(RobolectricTestRunner.class)
public class BuyProTest {

	@Test
	public void linkAndBothLogosOpenTheProStorePageAndCloseFinishes() {
		ActivityBuyPro a = Robolectric.buildActivity(ActivityBuyPro.class).setup().get();
		String s_url = "https://play.google.com/store/apps/details?id=eu.valriza.cygnuspro";
		// a browser on the device
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		// The resolve info is tied to this exact intent, so only a VIEW of this URL finds the
		// browser.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(s_url)), browser);

		for (int i_id : new int[] { R.id.bp_tv_buy_link, R.id.bp_ib_logo, R.id.bp_ib_google_play_logo }) {
			a.findViewById(i_id).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop
			// checks only its own click's intent.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(s_url, started.getDataString());
		}
		a.findViewById(R.id.bp_btn_close).performClick();
		assertTrue(a.isFinishing());
	}
}
