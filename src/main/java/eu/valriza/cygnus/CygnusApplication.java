package eu.valriza.cygnus;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import eu.valriza.cygnusdb.DBDataManager;
import eu.valriza.cygnusdb.DBDataManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the running background tasks of each activity (by its class), so a task outlives the
 * activity's recreation and its dialogs come back on the new one.
 */
public class CygnusApplication extends Application {

	private final HashMap<String, List<CygnusAsyncTask<?, ?, ?>>> mActivityTaskMap = new HashMap<String, List<CygnusAsyncTask<?, ?, ?>>>();

	private DBDataManager mDataManager;

	/** The app's one SQLite store (FTP connections). */
	public DBDataManager getDataManager() {
		if (mDataManager == null) {
			mDataManager = new DBDataManagerImpl(this);
		}
		return mDataManager;
	}

	void addTask(Activity activity, CygnusAsyncTask<?, ?, ?> task) {
		String key = activity.getClass().getCanonicalName();
		List<CygnusAsyncTask<?, ?, ?>> tasks = mActivityTaskMap.get(key);
		if (tasks == null) {
			tasks = new ArrayList<CygnusAsyncTask<?, ?, ?>>();
			mActivityTaskMap.put(key, tasks);
		}
		tasks.add(task);
	}

	void removeTask(CygnusAsyncTask<?, ?, ?> task) {
		for (List<CygnusAsyncTask<?, ?, ?>> tasks : mActivityTaskMap.values()) {
			tasks.remove(task);
		}
	}

	private List<CygnusAsyncTask<?, ?, ?>> getTasks(Activity activity) {
		List<CygnusAsyncTask<?, ?, ?>> tasks = mActivityTaskMap.get(activity.getClass().getCanonicalName());
		return tasks == null ? new ArrayList<CygnusAsyncTask<?, ?, ?>>() : new ArrayList<CygnusAsyncTask<?, ?, ?>>(tasks);
	}

	public void detach(Activity activity) {
		for (CygnusAsyncTask<?, ?, ?> task : getTasks(activity)) {
			task.mActivity = null;
			task.onActivityDetached();
		}
	}

	public void attach(Activity activity) {
		for (CygnusAsyncTask<?, ?, ?> task : getTasks(activity)) {
			task.mActivity = activity;
			if (activity instanceof CygnusMainActivity) {
				task.onActivityAttached((CygnusMainActivity) activity);
			}
		}
	}

	/** For the screens whose tasks report to a handler of their own. */
	public void attach(Activity activity, Handler main_handler) {
		for (CygnusAsyncTask<?, ?, ?> task : getTasks(activity)) {
			task.mActivity = activity;
			task.onActivityAttached(activity, main_handler);
		}
	}
}
