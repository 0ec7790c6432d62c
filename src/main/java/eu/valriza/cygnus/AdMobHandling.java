package eu.valriza.cygnus;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Manages one banner AdView inside a given LinearLayout. The layout is kept hidden until an ad has
 * actually loaded.
 */
public class AdMobHandling {
	private Context sam_c_Context;
	private LinearLayout sam_ll_AdMob = null;
	private AdView sam_av_AdMob = null;

	/**
	 * Always returns true.
	 */
	public Boolean isServiceAdMob() {
		Boolean ADMOB_ACTIVE = true;
		return ADMOB_ACTIVE;
	} // isServiceAdMob //

	public void configureAdMob (Context c_Context, LinearLayout ll_AdMob) {
		try {
			String Device_Android_Id = "";
			Boolean b_check_conn = false;
			Boolean ADMOB_ACTIVE = isServiceAdMob();

			// init - zadefauldovat, aby nebolo vidno, ak by doslo v nizsie uvedenych testoch ku chybe... //
			sam_ll_AdMob = ll_AdMob;
			sam_c_Context = c_Context;
			// reinit //
			sam_ll_AdMob.setVisibility(View.GONE);

			// check on internet conn //
			b_check_conn = AppMethods.CheckConn(sam_c_Context);

			if (!ADMOB_ACTIVE) {
				// get device android id //
				Device_Android_Id = AppMethods.GetDeviceAndroidId(c_Context);

				// show ads on any device other than the owner's //
				if (!AppMethods.IsDeviceOwner(Device_Android_Id)) {
					ADMOB_ACTIVE = true;
				}
			} // not active //

			// check for active http conn and admob state //
			if (b_check_conn
					&& ADMOB_ACTIVE
					&& sam_ll_AdMob != null) {
				// nacitaj komponent //
				sam_av_AdMob = new AdView(sam_c_Context);

				// Define the unit banner ID
				sam_av_AdMob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

				// set banner size according to display metric //
				DisplayMetrics metrics = sam_c_Context.getResources().getDisplayMetrics();
				int widthScreenPixels = metrics.widthPixels;
				int heightScreenPixels = metrics.heightPixels;
				float density = metrics.density;
				// Converts pixels to dp; for example, 1080 px at density 3.0 gives 360 dp.
				float widthScreenDp = widthScreenPixels / density;
				float heightScreenDp = heightScreenPixels / density;

				if (!(widthScreenDp < AdSize.FULL_BANNER.getWidth())) {
					widthScreenDp = AdSize.FULL_BANNER.getWidth();
				}
				sam_av_AdMob.setAdSize(AdSize.SMART_BANNER);

				sam_ll_AdMob.addView(sam_av_AdMob);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// show the layout only when an ad was loaded //
				sam_av_AdMob.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {
								sam_ll_AdMob.setVisibility(View.GONE);
							}

							@Override
							public void onAdLoaded() {
								sam_ll_AdMob.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAdOpened() {
							}

							@Override
							public void onAdLeftApplication() {
							}

							@Override
							public void onAdClosed() {
							}
						});

				// load ad finaly //
				sam_av_AdMob.loadAd(adRequest);

				// resume web view //
				try {
					// WebView timers apply to every WebView in the process, so resuming them here
					// also affects WebViews outside the ad.
					resumeWebView(sam_av_AdMob);
				} catch (Exception ex) {
					// chyba ani neviem na co... //
				}
			} else {
				if (b_check_conn
						&& ADMOB_ACTIVE) {
					sam_ll_AdMob.setVisibility(View.GONE);
				} else {
					sam_ll_AdMob.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			// no report on this problem(?)
		}
	} // configureAdMob //

	public void resumeAdMob () {
		if (sam_ll_AdMob != null) {
			try {
				sam_av_AdMob.resume();
			} catch (Exception ex) {
				// no report
			}
		}
	} // resumeAdMob //

	public void pauseAdMob () {
		if (sam_ll_AdMob != null
				&& sam_av_AdMob != null) {
			try {
				sam_av_AdMob.pause();
				// The AdView is removed from the layout, and resumeAdMob does not add it back.
				// After a pause, the banner reappears only through another configureAdMob call.
				sam_ll_AdMob.removeView(sam_av_AdMob);

				// pause web view //
				try {
					pauseWebView(sam_av_AdMob);
				} catch (Exception ex) {
					// chyba ani neviem na co... //
				}
				sam_av_AdMob.removeAllViews();
			} catch (Exception ex) {
				// no report
			}
		}
	} // pauseAdMob //

	public void destroyAdMob () {
		if (sam_ll_AdMob != null
				&& sam_av_AdMob != null) {
			try {
				sam_av_AdMob.destroy();
				sam_av_AdMob = null; // garbage collector //
			} catch (Exception ex) {
				// no report
			}
		}
	} // destroyAdMob //

    /**
     * Walks the view tree depth-first, pausing the timers of each WebView it finds.
     */
    void pauseWebView(final ViewGroup viewTree) {
        try {
	        for (int i = 0; i < viewTree.getChildCount(); i++) {
	            final View child = viewTree.getChildAt(i);
	            if (child instanceof WebView) {
	                ((WebView)child).pauseTimers();
	            }
	            if (child instanceof ViewGroup) {
	            	pauseWebView((ViewGroup)child);
	            }
	        } // for //
        } catch (Exception e) { /* nothing */ }
    } // pauseWebView //

    void resumeWebView(final ViewGroup viewTree) {
        try {
	        for (int i = 0; i < viewTree.getChildCount(); i++) {
	            final View child = viewTree.getChildAt(i);
	            if (child instanceof WebView) {
	                ((WebView)child).resumeTimers();
	            }
	            if (child instanceof ViewGroup) {
	            	resumeWebView((ViewGroup)child);
	            }
	        }
        } catch (Exception e) { /* nothing */ }
    } // resumeWebView //

} // AdMobHandling //
