/*
 * Holds references to one list row's views (path text, data text, date-time text, icon, checkbox,
 * info layout) plus a MyObject. All fields are final and are set only by the constructor.
 */
package eu.valriza.cygnus;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder
{
	/**
	 * protected final: visible within the package and subclasses, and never reassigned after
	 * construction.
	 */
	protected final TextView vh_tv_patch;
	protected final TextView vh_tv_file_data;
	protected final TextView vh_tv_file_datetime;
	protected final ImageView vh_iv_icon;
	protected final CheckBox vh_cb_iconcheck;
	protected final LinearLayout vh_ll_data_info;
	protected final MyObject vh_mo_object;
	    
	public ViewHolder(TextView tv_patch, 
			          TextView tv_file_data, 
			          TextView tv_file_datetime, 
			          ImageView iv_icon, 
			          CheckBox cb_check,
			          LinearLayout ll_data_info,
			          MyObject mo_object)
	{
		vh_tv_patch = tv_patch;
		vh_tv_file_data = tv_file_data;
		vh_tv_file_datetime = tv_file_datetime;
		vh_iv_icon = iv_icon;
		vh_cb_iconcheck = cb_check;
		vh_ll_data_info = ll_data_info;
		// Stored as given with the views; this class does not read it.
		vh_mo_object = mo_object;
	}
}
