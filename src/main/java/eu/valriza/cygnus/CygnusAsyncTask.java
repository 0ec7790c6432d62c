package eu.valriza.cygnus;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the background tasks. A task registers itself with CygnusApplication under its
 * activity when made and is removed when it ends, so it survives the activity's recreation:
 * detach sets mActivity to null, attach hands it the new activity.
 */
public abstract class CygnusAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity mActivity;
	protected Resources mResources;
	protected Handler mMainHandler;
	protected int mthread_mode;
	protected ArrayList<File> mListElements;
	protected File mPathSourceBase;
	protected String mPathDestination;
	protected boolean mSearchActive;

	protected ArrayList<File> mListElementsFile;
	protected ArrayList<MyObject> mListElementsMyObject;
	protected CygnusFtpDataRecord mCygnusFtpDataRecord;

	private final CygnusApplication mApplication;

	public CygnusAsyncTask(Activity activity, Resources res, Handler main_handler, int thread_mode, ArrayList<File> al, File path_source_base, String path_destination, boolean is_search_active) {
		mActivity = activity;
		mResources = res;
		mMainHandler = main_handler;
		mthread_mode = thread_mode;
		mListElements = al;
		mPathSourceBase = path_source_base;
		mPathDestination = path_destination;
		mSearchActive = is_search_active;
		mApplication = (CygnusApplication) activity.getApplication();
		mApplication.addTask(activity, this);
	}

	/** The FTP engine's task: local files or panel rows, and the connection it works on. */
	public CygnusAsyncTask(Activity activity, boolean b_ApplicationVersionPro, Resources res, Handler main_handler, int thread_mode, ArrayList<File> al_file, ArrayList<MyObject> al_my_object, File path_source_base, String path_destination, boolean is_search_active, CygnusFtpDataRecord cfdr) {
		this(activity, res, main_handler, thread_mode, al_file, path_source_base, path_destination, is_search_active);
		mListElementsFile = al_file;
		mListElementsMyObject = al_my_object;
		mCygnusFtpDataRecord = cfdr;
	}

	protected void onActivityDetached() {
	}

	protected void onActivityAttached(CygnusMainActivity cma) {
	}

	protected void onActivityAttached(Activity a, Handler main_handler) {
	}

	protected void onActivityCancel(Activity a) {
	}

	@Override
	protected void onPostExecute(Result result) {
		mApplication.removeTask(this);
	}

	@Override
	protected void onCancelled() {
		mApplication.removeTask(this);
	}
}
