/*
 * Tracks the app's live activities in a list ordered by their most recent creation, start or
 * resume, so the last element is the current foreground activity. One shared instance registers
 * itself for lifecycle callbacks through init, which first unregisters from any earlier
 * application; release undoes this and empties the list. Every read and write of the activity list
 * goes through one lock. The create-callback list has no locking and is copied before each
 * dispatch.
 */
package com.eu.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ActivityMgr implements Application.ActivityLifecycleCallbacks {
	public static final ActivityMgr INST = new ActivityMgr();
	private static final Object LOCK_LASTACTIVITIES = new Object();
	private Application application;
	/**
	 * The most recently touched activity is kept last, and destroyed activities are removed.
	 */
	private List<Activity> curActivities = new ArrayList<Activity>();
	private List<IActivityCreateCallback> createCallbacks = new ArrayList<IActivityCreateCallback>();

	private ActivityMgr() {
	}

	private void clearCurActivities() {
		synchronized (LOCK_LASTACTIVITIES) {
			this.curActivities.clear();
		}
	}

	private String getActClassName(Activity act) {
		if (act != null) {
			return act.getClass().getName();
		}
		return null;
	}

	private Activity getLastActivityInner() {
		synchronized (LOCK_LASTACTIVITIES) {
			if (curActivities.size() > 0) {
				return curActivities.get(curActivities.size() - 1);
			}
			return null;
		}
	}

	private boolean isEqualsAct(Activity act, String actClsName) {
		String curActCls = getActClassName(act);
		if (!TextUtils.isEmpty(curActCls) && curActCls.equals(actClsName)) {
			return true;
		}
		return false;
	}

	private void removeActivity(Activity activity) {
		synchronized (LOCK_LASTACTIVITIES) {
			this.curActivities.remove(activity);
		}
	}

	// Moves the activity to the end of the list, adding it if not yet tracked.
	private void setCurActivity(Activity activity) {
		synchronized (LOCK_LASTACTIVITIES) {
			int index = this.curActivities.indexOf(activity);
			if (index == -1) {
				this.curActivities.add(activity);
			} else if (index < this.curActivities.size() - 1) {
				this.curActivities.remove(activity);
				this.curActivities.add(activity);
			}
		}
	}

	public Activity getLastActivity() {
		return getLastActivityInner();
	}

	/**
	 * Unregistering first keeps a second init from registering this instance twice. The given
	 * activity is tracked before registration, so getLastActivity can return it before any
	 * lifecycle event arrives.
	 */
	public void init(Application application, Activity activity) {
		if (this.application != null) {
			this.application.unregisterActivityLifecycleCallbacks(this);
		}
		this.application = application;
		setCurActivity(activity);
		application.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Compares the activity's class name with the MAIN_ACTIVITY entry in the application's
	 * manifest meta-data. A null activity only borrows the application as context and never
	 * matches, because isEqualsAct rejects an empty name. Any failure, such as absent meta-data,
	 * yields false.
	 */
	public boolean isMainAct(Activity act) {
		Context context = act;
		if (act == null) {
			context = EUSDK.getInstance().getApplication();
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(EUSDK.getInstance().getApplication()
					.getPackageName(), PackageManager.GET_META_DATA);
			String mainActCls = appInfo.metaData.getString("MAIN_ACTIVITY");
			return isEqualsAct(act, mainActCls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		setCurActivity(activity);
		// Iterating over a copy means a callback that registers another callback does not break
		// the loop.
		for (IActivityCreateCallback callback : new ArrayList<IActivityCreateCallback>(createCallbacks)) {
			callback.onActivityCreated(activity, savedInstanceState);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		removeActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		setCurActivity(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		setCurActivity(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	/**
	 * Callbacks are never removed and duplicates are kept, so registering the same callback twice
	 * fires it twice.
	 */
	public void registerActivityCreateEvent(IActivityCreateCallback callback) {
		this.createCallbacks.add(callback);
	}

	/**
	 * After release, getLastActivity returns null until init is called again.
	 */
	public void release() {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(this);
		}
		clearCurActivities();
		application = null;
	}

	public interface IActivityCreateCallback {
		void onActivityCreated(Activity activity, Bundle savedInstanceState);
	}
}
