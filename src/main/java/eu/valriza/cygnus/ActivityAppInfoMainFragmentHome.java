/*
 * Fills the home fragment with application details and four links. ConfigureInfoDialog reads the
 * package name, version name and version code through AppMethods.GetAppInfo, plus the SDK level
 * and, when available, licence data. It formats these into the cygnus_info_header resource and
 * turns each "#" in the result into a line break. The link views open an email form, the company
 * site and the store pages of the demo and pro builds.
 */
package eu.valriza.cygnus;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityAppInfoMainFragmentHome extends Fragment {

	public ActivityAppInfoMainFragmentHome() { }

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate (eu.valriza.cygnus.R.layout.activity_app_info_fragment_home, container, false);

        ConfigureInfoDialog (rootView);

        return rootView;

    }

	private void ConfigureInfoDialog (View view) {

		try {

	        String s_app_name_check 	= getResources().getString (eu.valriza.cygnus.R.string.cygnus_info_www_play_link_desc_demo);
	        String s_app_name_buy 		= getResources().getString (eu.valriza.cygnus.R.string.cygnus_info_www_play_link_desc_pro);

	        // Indexes 1, 2 and 3 select package name, version name and version code from
	        // GetAppInfo. The header shows the last two together as "name (code)".
	        String s_package_name 		= AppMethods.GetAppInfo (getActivity(), 1);
	        String s_version_name 		= AppMethods.GetAppInfo (getActivity(), 2);
			String s_version_code 		= AppMethods.GetAppInfo (getActivity(), 3);

			String s_api_level 			= AppMethods.IntToStr (Build.VERSION.SDK_INT);

	        CygnusConfigurations cc		= new CygnusConfigurations (getActivity());

	        CygnusLicenceDataRecord.LicenceDataRecord ldr = null;
	        // The licence lookup has its own try, so a failure here only leaves ldr null and the
	        // rest of the screen is still built, with "-" as the licence text.
	        try {
				CygnusLicenceDataRecord cldr = new CygnusLicenceDataRecord (cc);
				ldr	= cldr.GetDataLicence();
	        } catch (Exception ex) {
			}

	        // DEFAULT
	        String s_date_licence 		= "-";

	        if (ldr != null) {
				// The stored value is in minutes, so it is multiplied by 60000 to get epoch
				// milliseconds for DateFormat. For example, 1440 minutes gives 86400000 ms, one
				// day past the epoch. The difference value follows in parentheses without
				// conversion.
				s_date_licence 			= DateFormat.format ("yyyy-MM-dd", ldr.ldr_l_CONST_DD_IN_MIN * 60000L).toString()
											+ " (" +
													AppMethods.LongToStr (ldr.ldr_l_DIFF_BETWEEN_DD_AND_NOW_IN_MIN)
											+ ")";
	        }

	        // Six arguments fill the header's placeholders in the marked order. The fourth is a
	        // fixed string, not a value read from the build.
	        String s_message 			= String.format (getResources().getString (eu.valriza.cygnus.R.string.cygnus_info_header),
												s_app_name_check, 					// 1
												s_package_name, 					// 2
												s_version_name +
													" (" + s_version_code + ")",	// 3
												"2017-04-25",						// 4
												s_api_level, 						// 5
												s_date_licence);					// 6

	        // "#" separates the lines of the header
	        String[] a_message 			= s_message.split ("#");

	        String s_InfoDialogMessageFirst = "";
	        if (a_message.length > 0) {
	            // Joins the pieces with the platform line separator but adds none after the last
	            // one, so "A#B#C" becomes three lines with no trailing blank line.
	            for (int i = 0; i < a_message.length; i ++) {
	            	if (i < (a_message.length - 1)) {
	            		s_InfoDialogMessageFirst 	= s_InfoDialogMessageFirst + a_message[i] + System.getProperty ("line.separator");
	            	} else {
	            		s_InfoDialogMessageFirst 	= s_InfoDialogMessageFirst + a_message[i];
	            	}
	           	}
	        }

            TextView apifh_tv_app_info_desc = (TextView) view.findViewById (R.id.apifh_tv_app_info_desc);
            apifh_tv_app_info_desc.setText (s_InfoDialogMessageFirst);

	        TextView apifh_tv_app_email_link = (TextView) view.findViewById (R.id.apifh_tv_app_email_link);
	        apifh_tv_app_email_link.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Opens an email addressed to tf_email, with the demo package name as the
	            	// third argument and an empty fourth.
	            	AppMethods.sendEmail (
	            			getActivity(),
	            			getResources().getString (R.string.tf_email),
	            			AppMethods.getPackageNameService (getActivity(), false), // true = pro / false = demo
	            			"");
				}
	        });

	        TextView apifh_tv_app_www_link = (TextView) view.findViewById (R.id.apifh_tv_app_www_link);
	        apifh_tv_app_www_link.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	AppMethods.openWWWLink (getActivity(), getResources().getString (R.string.tf_www_company));
				}
	        });
	        TextView apifh_tv_app_check_version_link = (TextView) view.findViewById (R.id.apifh_tv_app_check_version_link);
	        // This link shows the demo description text and opens the demo store page. The buy
	        // link below differs only in passing true.
	        apifh_tv_app_check_version_link.setText (s_app_name_check);
	        apifh_tv_app_check_version_link.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	AppMethods.openWWWLink (getActivity(), getActivity().getResources().getString (R.string.tf_www_play_google_com) +
                    		AppMethods.getPackageNameService (getActivity(), false)); // true = pro / false = demo
				}
	        });

	        TextView apifh_tv_app_buy_version_tittle = (TextView) view.findViewById (R.id.apifh_tv_app_buy_version_tittle);
	        TextView apifh_tv_app_buy_version_link = (TextView) view.findViewById (R.id.apifh_tv_app_buy_version_link);
	        apifh_tv_app_buy_version_link.setText (s_app_name_buy);
	        apifh_tv_app_buy_version_link.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	AppMethods.openWWWLink (getActivity(), getActivity().getResources().getString (R.string.tf_www_play_google_com) +
                    		AppMethods.getPackageNameService (getActivity(), true)); // true = pro / false = demo
				}
	        });


		} catch (Exception ex) {
		}

	}

}
