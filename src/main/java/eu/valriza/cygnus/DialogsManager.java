package eu.valriza.cygnus;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain dialogs shared by the services.
 */
public class DialogsManager {

	/** A plain alert with one close button. */
	public void createPlainAlertDialog(Context context, String s_title, String s_message) {
		new AlertDialog.Builder(context)
				.setTitle(s_title)
				.setMessage(s_message)
				.setPositiveButton(R.string.button_close, null)
				.show();
	}
}
