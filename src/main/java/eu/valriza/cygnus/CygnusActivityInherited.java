package eu.valriza.cygnus;

import android.app.Activity;

/**
 * Base of the later version's screens (FTP connections, text editor, gallery).
 */
public class CygnusActivityInherited extends Activity {
}
