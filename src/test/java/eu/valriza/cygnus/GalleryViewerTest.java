/*
 * Drives the image viewer activity under Robolectric with native graphics. Each test writes small
 * PNGs of known widths under external storage, opens the viewer by intent, and checks the pager,
 * the counter texts, the thumbnail strip, the controls button, zooming and the image filter.
 * Helpers start the activity only after checking that the manifest routes the intent to it. Others
 * build touch events with explicit times and pump the main looper, since thumbnails are decoded
 * off the UI thread. The bitmap width tells which image a page shows: 40 for a.png, 50 for b.png
 * and 60 for C.png.
 */
package eu.valriza.cygnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valriza.cygnusother.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryViewerTest {

	/**
	 * Writes a blue PNG that is width pixels wide and 30 high, making the folder if needed; the
	 * width is what later tells the images apart.
	 */
	private static File png(File dir, String name, int width) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bm = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the native runtime sets up its JNI class table once, unsafely if two threads decode
		// first at the same time: decode here first, before the strip decodes off the UI thread
		BitmapFactory.decodeFile(f.getPath());
		return f;
	}

	// a.png (40 px wide), b.png (50), C.png (60) and a text file in one folder //
	private static File pictures() throws Exception {
		// The files are written in the order b, C, a, which differs from the a, b, C order the
		// tests expect, so the expected order cannot come from writing order.
		File dir = new File(Environment.getExternalStorageDirectory(), "pics");
		png(dir, "b.png", 50);
		png(dir, "C.png", 60);
		png(dir, "a.png", 40);
		// A non-image file in the same folder; the viewer must leave it out, which is why the
		// counts are 3.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "notes.txt"))) {
			out.write("x".getBytes("UTF-8"));
		}
		return dir;
	}

	// starts the viewer the way Android does: the manifest must route the intent to it //
	private static ActivityController<ActivityGalleryViewer> start(Intent intent) {
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// Only the first resolved activity is checked; if nothing resolves, get(0) throws and the
		// test fails there.
		assertEquals(ActivityGalleryViewer.class.getName(), found.get(0).activityInfo.name);
		ActivityController<ActivityGalleryViewer> controller = Robolectric.buildActivity(ActivityGalleryViewer.class, intent).setup();
		// setup runs the activity through create, start and resume, and the idle then runs what
		// those steps posted.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static ActivityGalleryViewer view(File f) {
		return start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "image/png")).get();
	}

	private static String text(ActivityGalleryViewer a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(ActivityGalleryViewer a, int id) {
		a.findViewById(id).performClick();
		// One second of looper time lets delayed work, such as the pager's scroll, finish before
		// the test looks.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
	}

	// the page the pager shows //
	private static ImageView shownPage(CustomViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; while
			// a scroll is half done no child matches, and the method returns null.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	// the strip's thumbnails are decoded off the UI thread: waits until those shown are drawn //
	private static Gallery thumbnails(ActivityGalleryViewer a) throws Exception {
		Gallery gallery = (Gallery) a.findViewById(R.id.agv_g_gallery);
		// Up to 100 rounds of 50 ms, about five seconds; a round passes only when every visible
		// thumbnail's image view has a drawable.
		for (int i = 0; i < 100; i++) {
			boolean b_drawn = true;
			for (int k = 0; k < gallery.getChildCount(); k++) {
				b_drawn &= ((ImageView) gallery.getChildAt(k).findViewById(R.id.image)).getDrawable() != null;
			}
			if (b_drawn) {
				return gallery;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("thumbnails not drawn");
	}

	private static View thumb(Gallery gallery, int position) {
		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted: position 1 with first visible 0 is child 1.
		return gallery.getChildAt(position - gallery.getFirstVisiblePosition()).findViewById(R.id.image);
	}

	private static void touch(View v, int action, long time, float x, float y) {
		// Down time and event time are the same value and meta state is 0; the caller's time sets
		// the gap between events.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	private static void doubleTap(View v) {
		// Two taps at the same point with the second down 100 ms after the first up, which the
		// viewer takes as a double tap.
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 100, 100);
		touch(v, MotionEvent.ACTION_UP, t + 50, 100, 100);
		touch(v, MotionEvent.ACTION_DOWN, t + 150, 100, 100);
		touch(v, MotionEvent.ACTION_UP, t + 200, 100, 100);
		ShadowLooper.idleMainLooper();
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger moves from x 280 to x 40 in six steps of 40 px, 20 ms apart, then lifts at
		// t+140: a quick 240 px drag to the left.
		touch(v, MotionEvent.ACTION_DOWN, t, 280, 100);
		for (int i = 1; i <= 6; i++) {
			touch(v, MotionEvent.ACTION_MOVE, t + i * 20, 280 - i * 40, 100);
		}
		touch(v, MotionEvent.ACTION_UP, t + 140, 40, 100);
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void openShowsTheFolderImagesSortedOnTheChosenOneWithBorderedThumbnail() throws Exception {
		File b = new File(pictures(), "b.png");
		ActivityGalleryViewer a = view(b);

		CustomViewPager pager = (CustomViewPager) a.findViewById(R.id.agv_vp_pager);
		// The text file is left out, and in sorted order a, b, C the opened b.png is at index 1;
		// the counter shows it 1-based as [2/3].
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("b.png (" + AppMethods.formatSize(Locale.getDefault(), b.length()) + ") [2/3]", text(a, R.id.agv_tv_items));
		// Width 50 shows that the visible page holds b.png itself.
		assertEquals(50, ((BitmapDrawable) shownPage(pager).getDrawable()).getBitmap().getWidth());

		Gallery gallery = thumbnails(a);
		assertEquals(3, gallery.getCount());
		// Sorting ignores case: C.png comes after b.png, although in plain character order an
		// upper-case C comes before a lower-case b.
		assertEquals("a.png", ((ElementRecords) gallery.getItemAtPosition(0)).file_name_show);
		assertEquals("C.png", ((ElementRecords) gallery.getItemAtPosition(2)).file_name_show);
		// Only the thumbnail of the current image has a background, the border; its neighbours
		// have none.
		assertNotNull(thumb(gallery, 1).getBackground());
		assertNull(thumb(gallery, 0).getBackground());
		assertNull(thumb(gallery, 2).getBackground());
	}

	@Test
	public void firstPreviousNextLastMoveThePagerAndStopAtTheEnds() throws Exception {
		ActivityGalleryViewer a = view(new File(pictures(), "a.png"));
		CustomViewPager pager = (CustomViewPager) a.findViewById(R.id.agv_vp_pager);

		// Previous on the first image leaves the pager there, so the counter still reads [1/3]
		// after First.
		click(a, R.id.agv_fdr_previous);
		click(a, R.id.agv_fdr_first);
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[1/3]"));
		click(a, R.id.agv_fdr_next);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[2/3]"));
		click(a, R.id.agv_fdr_last);
		// Next on the last image leaves the pager at index 2.
		click(a, R.id.agv_fdr_next);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(text(a, R.id.agv_tv_items).startsWith("C.png"));
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[3/3]"));
		click(a, R.id.agv_fdr_previous);
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[2/3]"));
		click(a, R.id.agv_fdr_first);
		assertEquals(0, pager.getCurrentItem());
		// Width 40 confirms that First brought a.png back on screen.
		assertEquals(40, ((BitmapDrawable) shownPage(pager).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aReusedThumbnailViewLoadsAndShowsItsNewPositionOnly() throws Exception {
		ActivityGalleryViewer a = view(new File(pictures(), "a.png"));
		Gallery gallery = thumbnails(a);
		AdapterGalleryViewer adapter = (AdapterGalleryViewer) gallery.getAdapter();
		// Clearing both cached icons makes the adapter decode them again for the views built
		// below.
		adapter.pr_array.get(0).file_icon = null;
		adapter.pr_array.get(1).file_icon = null;

		// a view bound to 0, whose load is still on its way, is reused for 1 //
		View v = adapter.getView(0, null, gallery);
		// The view starts loading position 0's icon, then is rebound to position 1 before that
		// load has ended.
		v = adapter.getView(1, v, gallery);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		// Waits until position 0's icon has finished loading, so its late result has had its
		// chance to land, and the view shows something; at most 100 rounds of 50 ms.
		for (int i = 0; i < 100 && (adapter.pr_array.get(0).file_icon == null || iv.getDrawable() == null); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(iv.getDrawable());
		// Same object, not equal content: the view must show position 1's icon and not the late
		// one for 0.
		assertTrue(iv.getDrawable() == adapter.pr_array.get(1).file_icon);
	}

	@Test
	public void tappingAThumbnailMovesThePager() throws Exception {
		ActivityGalleryViewer a = view(new File(pictures(), "a.png"));
		Gallery gallery = thumbnails(a);
		assertEquals("[1 / 3]", text(a, R.id.agv_tv_small_items));

		// Child index of position 1, found the same way as in thumb.
		View thumb = gallery.getChildAt(1 - gallery.getFirstVisiblePosition());
		float x = thumb.getLeft() + thumb.getWidth() / 2f, y = thumb.getTop() + thumb.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(gallery, MotionEvent.ACTION_DOWN, t, x, y);
		touch(gallery, MotionEvent.ACTION_UP, t + 50, x, y);
		// the strip scrolls the tapped thumbnail to the centre: its animation reposts itself at
		// once, so the paused clock is moved on between its steps //
		for (int i = 0; i < 50; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			ShadowLooper.shadowMainLooper().runOneTask();
		}
		ShadowLooper.idleMainLooper();

		assertEquals(1, ((CustomViewPager) a.findViewById(R.id.agv_vp_pager)).getCurrentItem());
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[2/3]"));
		// The small counter writes the same place with spaces, as "[2 / 3]".
		assertEquals("[2 / 3]", text(a, R.id.agv_tv_small_items));
		// The border moves with the tap, from position 0 to position 1.
		assertNotNull(thumb(gallery, 1).getBackground());
		assertNull(thumb(gallery, 0).getBackground());
	}

	@Test
	public void controlsButtonHidesAndShowsTheControlsAndTheStateSurvivesRecreation() throws Exception {
		ActivityController<ActivityGalleryViewer> controller = start(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(pictures(), "a.png")), "image/png"));
		ActivityGalleryViewer a = controller.get();
		click(a, R.id.agv_fdr_controls);
		for (int id : new int[] { R.id.agv_tv_items, R.id.agv_tv_scale, R.id.agv_fdr_first, R.id.agv_fdr_previous,
				R.id.agv_fdr_next, R.id.agv_fdr_last, R.id.agv_tv_small_items, R.id.agv_g_gallery }) {
			// One press hides every control listed here, the thumbnail strip included.
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// The controls button's centre pixel has one colour while the controls are hidden and
		// another, checked below, while they show.
		assertEquals(Color.rgb(158, 158, 158), centre((ImageView) a.findViewById(R.id.agv_fdr_controls)));

		// recreate destroys the activity and builds a new one from its saved state; the hidden
		// state and the button's colour must come back.
		a = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.agv_g_gallery).getVisibility());
		assertEquals(Color.rgb(158, 158, 158), centre((ImageView) a.findViewById(R.id.agv_fdr_controls)));

		click(a, R.id.agv_fdr_controls);
		assertEquals(View.VISIBLE, a.findViewById(R.id.agv_g_gallery).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.agv_fdr_next).getVisibility());
		assertEquals(Color.rgb(67, 160, 71), centre((ImageView) a.findViewById(R.id.agv_fdr_controls)));
	}

	/**
	 * Samples the middle pixel of the icon bitmap, so the check depends on the image the button
	 * shows.
	 */
	private static int centre(ImageView iv) {
		Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
	}

	@Test
	public void zoomingAPageStopsSwipingAndDragMovesTheImageBackAtFitSwipingWorks() throws Exception {
		ActivityGalleryViewer a = view(new File(pictures(), "a.png"));
		CustomViewPager pager = (CustomViewPager) a.findViewById(R.id.agv_vp_pager);
		ImageView page = shownPage(pager);
		// An unzoomed page reads 100%.
		assertEquals("100%", text(a, R.id.agv_tv_scale));

		// A double tap zooms to 200%; the following swipe then drags the image, giving a negative
		// translation, and leaves the pager on index 0.
		doubleTap(page);
		assertEquals("200%", text(a, R.id.agv_tv_scale));
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page.getTranslationX() < 0);

		// A second double tap goes back to 100%, and now the same swipe pages forward to index 1,
		// shown as [2/3].
		doubleTap(page);
		assertEquals("100%", text(a, R.id.agv_tv_scale));
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[2/3]"));
	}

	@Test
	public void sendMultipleOpensOnTheFirstImagesFolder() throws Exception {
		ArrayList<Uri> streams = new ArrayList<Uri>();
		streams.add(Uri.fromFile(new File(pictures(), "C.png")));
		// The second stream is in another folder; the viewer lists only the first stream's folder,
		// so the count stays 3 and z.png is not among them.
		streams.add(Uri.fromFile(png(new File(Environment.getExternalStorageDirectory(), "other"), "z.png", 20)));
		ActivityGalleryViewer a = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)).get();

		assertEquals(3, ((CustomViewPager) a.findViewById(R.id.agv_vp_pager)).getAdapter().getCount());
		assertTrue(text(a, R.id.agv_tv_items).startsWith("C.png"));
		// C.png, the first stream, is the one opened: last of a, b, C, so [3/3].
		assertTrue(text(a, R.id.agv_tv_items).endsWith("[3/3]"));
	}

	@Test
	public void imageFilterTakesImageFilesOnlyAndNoneHiddenOrInAHiddenFolder() throws Exception {
		File dir = pictures();
		ExtensionsFilter ef = new ExtensionsFilter(Locale.getDefault(), "", "", "image");
		assertTrue(ef.accept(new File(dir, "a.png")));
		// The extension test ignores case: UPPER.JPG is accepted.
		assertTrue(ef.accept(png(dir, "UPPER.JPG", 10)));
		assertFalse(ef.accept(new File(dir, "notes.txt")));
		assertFalse(ef.accept(new File(dir, "noextension")));
		// A folder whose name ends in .png is still refused.
		File folder = new File(dir, "folder.png");
		folder.mkdirs();
		assertFalse(ef.accept(folder));
		// A PNG inside a hidden folder is refused, and so is a hidden PNG in a visible folder.
		assertFalse(ef.accept(png(new File(dir, ".hidden"), "h.png", 10)));
		assertFalse(ef.accept(png(dir, ".h.png", 10)));
	}
}
