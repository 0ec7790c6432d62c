package eu.valriza.cygnus;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * The reset entry of the settings screen: asks the question of its dialog and calls its change
 * listener only when the answer is yes. It stores no value.
 */
public class CygnusYesNoPreference extends DialogPreference {

	public CygnusYesNoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) callChangeListener(true);
	}
}
