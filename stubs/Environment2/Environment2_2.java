/*
 * Stand-in for the Environment2 storage library, which can't be had here: the storage lookups
 * that the app calls, done over android.os.Environment and the context.
 */
package Environment2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Environment2_2 {

	/** One storage area; the app reads only its folder. */
	public static class Storage {
		private final File mFile;

		Storage(File file) {
			mFile = file;
		}

		public File getFile() {
			return mFile;
		}
	}

	public static Storage getPrimaryExternalStorage() {
		return new Storage(Environment.getExternalStorageDirectory());
	}

	/** Android lists removable storage in SECONDARY_STORAGE (folders separated by ':'). */
	private static File findSecondaryStorage() {
		String s_paths = System.getenv("SECONDARY_STORAGE");
		if (s_paths != null) {
			for (String s_path : s_paths.split(":")) {
				File f = new File(s_path);
				if (!s_path.isEmpty() && f.isDirectory() && f.canRead()) {
					return f;
				}
			}
		}
		return null;
	}

	public static boolean isSecondaryExternalStorageAvailable() {
		return findSecondaryStorage() != null;
	}

	public static Storage getSecondaryExternalStorage() throws NoSecondaryStorageException {
		File f = findSecondaryStorage();
		if (f == null) {
			throw new NoSecondaryStorageException();
		}
		return new Storage(f);
	}

	/** A writable cache folder of the app on the card (primary storage). */
	public static File getCardCacheDir(Context context) {
		File f = context.getExternalCacheDir();
		if (f == null) {
			f = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
		}
		f.mkdirs();
		return f;
	}
}
