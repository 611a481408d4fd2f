/*
 * Single shared bridge that receives the host activity's lifecycle events, passes them to
 * registered ApplicationCallback objects, and adds SDK work around them. onStop asks the process
 * for its importance, and if the app is no longer in the foreground it records the background
 * state and logs the transition. The next onResume logs the return to the foreground and clears
 * the flag. onResume and onConfigurationChanged reapply the configured language before callbacks
 * run. onPause refreshes the session's game token on the server when both a token and an auth URL
 * are available.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	static final String TAG = ActivityManager.class.getName();

	/**
	 * Set by onStop and cleared by onResume. It is volatile because the two calls may read and
	 * write it from different threads.
	 */
	private volatile boolean isBackGround = false;
    private Activity activity;
    private Context applicationContext;

    /**
     * This is a plain ArrayList with no duplicate check. A callback added twice is called twice,
     * and adding during a dispatch loop would throw a ConcurrentModificationException.
     */
    private List<ApplicationCallback> applicationCallbacks = new ArrayList<ApplicationCallback>();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Passing null clears the stored application context as well as the activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setApplicationContext(null == activity ? null : activity.getApplicationContext());
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public Context getApplicationContext() {
        // Prefers a context set directly, falling back to the activity's application context and
        // returning null if neither exists.
        return applicationContext != null ? applicationContext : (activity == null ? null : activity.getApplicationContext());
    }

    public void onResume() {

        // The locale is reapplied before callbacks run, so they see the configured language rather
        // than the system one.
        String language = ConfigurationImpl.getInstance().getLanguage();
        ConfigurationImpl.getInstance().changeApplicationLocale(language);

        if(isBackGround) {
        	ZalvovanLog.foreGround();
        	isBackGround = false;
        }

        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onResume();
        }
    }

    /**
     * Callbacks run first. The token refresh is then sent asynchronously, and its result is only
     * logged, so a failed refresh does not change any state here.
     */
    public void onPause() {
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onPause();
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if(!TextUtils.isEmpty(gameToken)) {
        	String authURL = SessionImpl.getInstance().getUrl("authUrl");
        	if(!TextUtils.isEmpty(authURL)) {
        		String deviceNo = SessionImpl.getInstance().getDeviceKey();
        		String playerID = SessionImpl.getInstance().getPlayerID();
        		String gameCode = Configuration.getGameCode();
        		SessionNetwork.refresh(authURL, deviceNo, playerID, gameCode, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
					
					@Override
					public void onReceive(Result result, String data) {
						if(result.isSuccess()) {
							Log.d(TAG, "refresh gameToken is succeed");
						}
					}
				});
        	}
        }
    }

    public void onStop() {
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onStop();
        }

        // getMyMemoryState fills the passed object with this process's importance. Any value other
        // than IMPORTANCE_FOREGROUND is treated as going to the background.
        android.app.ActivityManager.RunningAppProcessInfo processInfo = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(processInfo);
        Log.d(TAG, "onStop. importance : " + processInfo.importance);
        // back ground
        if(processInfo.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            isBackGround = true;
            ZalvovanLog.backGround();
        }
    }

    public void onDestroy() {
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onDestroy();
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration configuration) {

        String language = ConfigurationImpl.getInstance().getLanguage();
        ConfigurationImpl.getInstance().changeApplicationLocale(language);

        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onConfigurationChanged(configuration);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        DeepLinkDispatcher.getInstance().onNewIntent(intent);
    }

    /**
     * Takes the configuration from the stored activity, so it requires setActivity to have been
     * called with a non-null activity first. Unlike the overload that takes a configuration, it
     * does not reapply the locale.
     */
    public void onConfigurationChanged() {
        android.content.res.Configuration configuration = activity.getResources().getConfiguration();
        for (ApplicationCallback applicationCallback : applicationCallbacks) {
            applicationCallback.onConfigurationChanged(configuration);
        }
    }

    /**
     * Package-private, so only classes in this package can register callbacks.
     */
    void addApplicationCallback(ApplicationCallback applicationCallback) {
        applicationCallbacks.add(applicationCallback);
    }

    ActivityManager() {}

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    /**
     * The holder class creates the instance lazily and only once, on the first call to
     * getInstance(), with thread safety provided by class initialization.
     */
    static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();

        private ActivityManagerHolder() {}
    }
}
