/*
 * Turns a requested dialog size in dp into a pixel size for the current screen. If either
 * requested dimension is larger than the screen in dp, both dimensions become 90% of the screen's
 * pixel size. Otherwise each is the requested dp times the density. The result comes back in the
 * inner ServiceDialogData; as an inner class it needs a ServiceDialog instance to create.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ServiceDialog
{
	// Properties
	private Activity sd_activity;
	
	// Constructor
	public ServiceDialog(Activity activity)
	{
		sd_activity = activity;
	}
	
	// GetNewSize
	public ServiceDialogData GetNewSize(float f_new_width_dialog_in_dp, float f_new_height_dialog_in_dp)
	{
		ServiceDialogData sdd = null;
		try
		{
			// Screen size
			DisplayMetrics metrics = sd_activity.getResources().getDisplayMetrics();
			int widthScreenPixels = metrics.widthPixels;
			int heightScreenPixels = metrics.heightPixels;
			float density = metrics.density;
			// dp is pixels divided by density, so 1080 px at density 3.0 is 360 dp.
			float widthScreenDp = widthScreenPixels / density;
			float heightScreenDp = heightScreenPixels / density;

			// Preconfigure
			int widthNewDialogPixels = 0;
			// Both stay 0 when the orientation is neither portrait nor landscape.
			int heightNewDialogPixels = 0;

			// Correct size
			if ((widthScreenDp < f_new_width_dialog_in_dp)||(heightScreenDp < f_new_height_dialog_in_dp))
			{
				// Portrait
				if (sd_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// Multiplying dp by density gives back the screen pixels, so 1080 px times 0.9
					// gives 972. Both dimensions shrink even if only one was too large.
					widthNewDialogPixels = (int) ((widthScreenDp * density)*0.9);
					heightNewDialogPixels = (int) ((heightScreenDp * density)*0.9);
				}

				// Landscape
				if (sd_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					widthNewDialogPixels = (int) ((widthScreenDp * density)*0.9);
					heightNewDialogPixels = (int) ((heightScreenDp * density)*0.9);
				}
			}
			else
			{
				// Portrait
				if (sd_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// 300 dp at density 2.0 gives 600 px; the cast drops any fractional pixel.
					widthNewDialogPixels = (int) (f_new_width_dialog_in_dp * density);
					heightNewDialogPixels = (int) (f_new_height_dialog_in_dp * density);
				}

				// Landscape
				if (sd_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					widthNewDialogPixels = (int) (f_new_width_dialog_in_dp * density);
					heightNewDialogPixels = (int) (f_new_height_dialog_in_dp * density);
				}
			}

			// Result
			sdd = new ServiceDialogData(widthNewDialogPixels,heightNewDialogPixels);
		}
		catch (Exception e)
		{
		}

		// null when anything in the try block throws, for example a null activity.
		return sdd;
	}

	// Dialog class
	public class ServiceDialogData
	{
		// Properties
		int dd_i_width_in_pixels;
		/**
		 * Both values hold pixels.
		 */
		int dd_i_height_in_pixels;

		// Constructor
		public ServiceDialogData(int i_width_in_pixels, int i_height_in_pixels)
		{
			dd_i_width_in_pixels = i_width_in_pixels;
			dd_i_height_in_pixels = i_height_in_pixels;
		}
	}
}
