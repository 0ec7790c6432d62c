/*
 * Presents the pro offer as a window sized to 80% of the screen. Both onCreate and onResume apply
 * the language, set the layout, wire the views and resize the window, so a first start does all of
 * this twice. The logo, the store logo and the link text all open the pro store page, and the
 * button closes the screen.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityBuyPro extends Activity {

	@Override
    protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);

		try {

	        // LanguageService runs before setContentView, so the views are inflated only after
	        // whatever it changes.
	        AppMethods.LanguageService (ActivityBuyPro.this, "ActivityBuyPro onCreate");

			setContentView (R.layout.activity_buy_pro);

			ConfigureInfoDialog();

			changeOrientationService();

	        AppMethods.SaveLogOnEvent (64, "onCreate");

        } catch (Exception ex) {
		}

    }

	@Override
	protected void onResume() {

		super.onResume();

		try {

	        AppMethods.LanguageService (ActivityBuyPro.this, "ActivityBuyPro onResume");

			// Setting the layout again discards the previous views, so ConfigureInfoDialog must
			// run afterwards to wire the new ones.
			setContentView (R.layout.activity_buy_pro);

			ConfigureInfoDialog();

			changeOrientationService();

	        AppMethods.SaveLogOnEvent (64, "onResume");

		} catch (Exception ex) {
		}

	}

	/** sizes the dialog window to 80% of the screen */
	private void changeOrientationService() {

		try {
		    // Starts from the full display size. For example, 1080 x 1920 pixels in portrait
		    // becomes 864 x 1536. Both orientation branches apply the same 0.8 factor, and any
		    // other orientation value keeps the full size.
		    DisplayMetrics dm           = getResources().getDisplayMetrics();
		    int screenWidth 			= dm.widthPixels;
		    int screenHeight 			= dm.heightPixels;
		    // landscape
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        screenWidth = (int) (dm.widthPixels * 0.8);
		        screenHeight = (int) (dm.heightPixels * 0.8);
		    }
		    // portrait
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		        screenWidth = (int) (dm.widthPixels * 0.8);
		        screenHeight = (int) (dm.heightPixels * 0.8);
		    }
		    // setLayout takes pixel sizes, which matches the DisplayMetrics values used above.
		    getWindow().setLayout (
		    		screenWidth,
		    		screenHeight);

		} catch (Exception ex) {
		}

	}

	/**
	 * This method has no try of its own, so a missing view throws to the caller's try. The caller
	 * then skips changeOrientationService and the log call.
	 */
	private void ConfigureInfoDialog() {

		TextView bp_tv_buy_tittle = (TextView) findViewById (R.id.bp_tv_buy_tittle);

		TextView acbp_tv_buy_link = (TextView) findViewById (R.id.bp_tv_buy_link);

		ImageButton bp_ib_logo = (ImageButton) findViewById (R.id.bp_ib_logo);

		ImageButton bp_ib_google_play_logo = (ImageButton) findViewById (R.id.bp_ib_google_play_logo);

        acbp_tv_buy_link.setText (getResources().getString (R.string.app_name_pro_full_descd));
        acbp_tv_buy_link.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
            	// Same address as the other two handlers: the store URL resource plus the package
            	// name returned for true.
            	AppMethods.openWWWLink (ActivityBuyPro.this, getResources().getString (R.string.tf_www_play_google_com) +
                		AppMethods.getPackageNameService (ActivityBuyPro.this, true)); // true = buy pro
            }
        });

        bp_ib_logo.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
            	AppMethods.openWWWLink (ActivityBuyPro.this, getResources().getString (R.string.tf_www_play_google_com) +
                		AppMethods.getPackageNameService (ActivityBuyPro.this, true)); // true = buy pro
            }
        });

        bp_ib_google_play_logo.setOnClickListener (new View.OnClickListener() {
            public void onClick (View v) {
            	AppMethods.openWWWLink (ActivityBuyPro.this, getResources().getString (R.string.tf_www_play_google_com) +
                		AppMethods.getPackageNameService (ActivityBuyPro.this, true)); // true = buy pro
            }
        });

        Button acbp_btn_close = (Button) findViewById (R.id.bp_btn_close);
        acbp_btn_close.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

	}

}
