package eu.valriza.cygnus;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of the background tasks; they set its style, texts and Cancel button.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
