/*
 * Shows the information text, one line per entry of the cygnus_info_body_array_value string array.
 */
package eu.valriza.cygnus;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityAppInfoMainFragmentInformation extends Fragment {

	public ActivityAppInfoMainFragmentInformation() { }

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate (eu.valriza.cygnus.R.layout.activity_app_info_fragment_information, container, false);

        ConfigureInfoDialog (rootView);

        return rootView;

    }

	private void ConfigureInfoDialog (View view) {

		try {

			String[] a_message 			= getResources().getStringArray (R.array.cygnus_info_body_array_value);

	        String s_InfoDialogMessageSecond = "";
	        if (a_message.length > 0) {
	            for (int i = 0; i < a_message.length; i ++) {
            		// Unlike the home header, a separator follows every entry including the last,
            		// so ["a","b"] yields "a", "b" and a trailing line break. An empty array
            		// leaves the text empty.
            		s_InfoDialogMessageSecond 	= s_InfoDialogMessageSecond + a_message[i] + System.getProperty ("line.separator");
	           	}
	        }

            TextView apifi_tv_information_desc = (TextView) view.findViewById (R.id.apifi_tv_information_desc);
            apifi_tv_information_desc.setText (s_InfoDialogMessageSecond);

		} catch (Exception ex) {
		}

	}

}
