/*
 * Decodes an image file at a power-of-two sample size near the target and then makes the final
 * thumbnail: a 96 x 96 centre crop for MICRO_KIND, or for any other kind a copy scaled down to fit
 * 512 x 384.
 */
package eu.valriza.cygnus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of image files, as android.media.ThumbnailUtils.createImageThumbnail makes them:
 * MINI_KIND fits 512 x 384, MICRO_KIND is a 96 x 96 centre crop.
 */
public class PrivThumbnailUtils {

	/** Returns null when the file can't be decoded. */
	public static Bitmap createImageThumbnail(String s_path, int i_kind) {
		boolean b_micro = i_kind == MediaStore.Images.Thumbnails.MICRO_KIND;
		int i_target = b_micro ? 96 : 512;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(s_path, options);
		// A bounds-only decode that can't read the file leaves the size non-positive, so null is
		// returned before any pixels are decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		// Example: a 4000 x 3000 file with a 512 target doubles from 1 to 2 and then 4, because
		// 4000/8 = 500 is below 512; the decoded 1000 x 750 image then scales by 0.512 to 512 x
		// 384.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= i_target) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(s_path, options);
		if (bm == null) {
			return null;
		}
		if (b_micro) {
			// OPTIONS_RECYCLE_INPUT has extractThumbnail recycle the decoded bitmap.
			return ThumbnailUtils.extractThumbnail(bm, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		float f_scale = Math.min(1f, Math.min(512f / bm.getWidth(), 384f / bm.getHeight()));
		if (f_scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * f_scale)), Math.max(1, Math.round(bm.getHeight() * f_scale)), true);
			// createScaledBitmap can return its input, which must not be recycled.
			if (scaled != bm) {
				bm.recycle();
			}
			return scaled;
		}
		return bm;
	}
}
