/*
 * Shows one ImageView page per record, decoding the record's file into a bitmap that is kept in
 * sa_bitmaps under the page position until destroyItem or recycleImage recycles it. Each page
 * feeds its touches to a GestureDetector: a double tap calls setZoom, and a scroll pans the image
 * only while that page is the one held in iv_zoomed. setZoom is the one place that changes scale,
 * resets the pan, updates the scale label and notifies the handler. setPosition sends the zoomed
 * page back to fit when the pager moves.
 */
package eu.valriza.cygnus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Pages of the gallery viewer: each shows the full image of its record's file. A double tap
 * toggles fit and 2x; while zoomed the handler gets message 1 (swiping off, a drag moves the
 * image), back at fit message 2 (swiping on).
 */
public class AdapterItemGalleryImage extends PagerAdapter {
	private Activity a_activity;
	private List<ElementRecords> pr_array;
	private Handler h_handler;
	private TextView tv_scale;

	// obrazky zobrazenych stran //
	private SparseArray<Bitmap> sa_bitmaps = new SparseArray<Bitmap>();
	/**
	 * The page currently at 2x, or null when none is; onDoubleTap and onScroll compare their own
	 * view against it.
	 */
	private ImageView iv_zoomed = null;

	public AdapterItemGalleryImage(Activity a, List<ElementRecords> pr, Handler h, int position, TextView scaleView) {
		a_activity = a;
		pr_array = pr;
		h_handler = h;
		tv_scale = scaleView;
		// Starts at "100%" to match the fit scale that each new page has.
		tv_scale.setText("100%");
	}

	@Override
	public int getCount() {
		return pr_array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView iv_image = new ImageView(a_activity);
		try {
			// decodeFile gives null for a file it can't decode; that null is stored as well, which
			// is why destroyItem checks before recycling.
			Bitmap bm = BitmapFactory.decodeFile(pr_array.get(position).file_patch);
			sa_bitmaps.put(position, bm);
			iv_image.setImageBitmap(bm);
		} catch (OutOfMemoryError e) {
			// nezaujima nas to ERROR //
		}

		final GestureDetector gd_detector = new GestureDetector(a_activity, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown lets the detector see the rest of the
						// gesture, without which neither onDoubleTap nor onScroll would fire.
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Zooms to 2x when this page is not the zoomed one, otherwise returns it
						// to fit.
						setZoom(iv_image, iv_image != iv_zoomed);
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (iv_image == iv_zoomed) {
							// The distances are the previous minus the current position, so
							// subtracting them moves the image with the finger.
							iv_image.setTranslationX(iv_image.getTranslationX() - distanceX);
							iv_image.setTranslationY(iv_image.getTranslationY() - distanceY);
						}
						return true;
					}
				});
		iv_image.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return gd_detector.onTouchEvent(event);
					}
				});

		container.addView(iv_image);
		return iv_image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Looked up by position, the same key instantiateItem stored it under.
		Bitmap bm = sa_bitmaps.get(position);
		if (bm != null) {
			bm.recycle();
		}
		sa_bitmaps.remove(position);
	}

	// nova strana: zoom sa vrati na fit //
	public void setPosition(int position) {
		if (iv_zoomed != null) {
			setZoom(iv_zoomed, false);
		}
	}

	// uvolni obrazky //
	public void recycleImage() {
		for (int i = 0; i < sa_bitmaps.size(); i++) {
			if (sa_bitmaps.valueAt(i) != null) {
				sa_bitmaps.valueAt(i).recycle();
			}
		}
		sa_bitmaps.clear();
	}

	/**
	 * Example: b_zoom true gives scale 2, the label "200%" and message 1; false gives 1, "100%"
	 * and message 2, with the translation cleared in both cases.
	 */
	private void setZoom(ImageView iv_image, boolean b_zoom) {
		float f_scale = b_zoom ? 2f : 1f;
		iv_image.setScaleX(f_scale);
		iv_image.setScaleY(f_scale);
		iv_image.setTranslationX(0);
		iv_image.setTranslationY(0);
		iv_zoomed = b_zoom ? iv_image : null;
		tv_scale.setText((int) (f_scale * 100) + "%");
		h_handler.sendEmptyMessage(b_zoom ? 1 : 2);
	}
}
