/*
 * Runs the launcher activity with the project folder as primary storage and the host's disk
 * figures fed to StatFs, then draws its decor view into a bitmap and prints the visible texts. A
 * showing dialog is drawn centred over that same bitmap and its texts printed after the screen's.
 * The PNG is written last, so it holds the screen with any dialog on top.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs the launcher activity (found through the manifest's MAIN/LAUNCHER intent) the
 * way Android does, with the project folder as primary storage, saves the screen as
 * target/start.png and prints the texts it shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The test JVM's working directory; the real files in it become what the panels list.
		File project = new File(System.getProperty("user.dir"));
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(project.getAbsolutePath()));
		// the host's disk figures for the footers' free/total space
		ShadowStatFs.registerStats(project, (int) (project.getTotalSpace() / 4096), (int) (project.getFreeSpace() / 4096), (int) (project.getUsableSpace() / 4096));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// The first match is taken; an empty result throws here.
		String name = found.get(0).activityInfo.name;
		// asSubclass checks the loaded class really is an Activity before it is built and set up.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// In NATIVE graphics mode drawing makes real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== " + name);
		printTexts(screen);

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog: a 320 wide screen and a 280 wide dialog give an offset of 20.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			// Undoes the translate so later drawing is not shifted.
			canvas.restore();
			System.out.println("== dialog");
			printTexts(dialogView);
		}

		File png = new File(project, "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png);
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped with all its children, so only shown texts print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; buttons are TextViews, so their labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
