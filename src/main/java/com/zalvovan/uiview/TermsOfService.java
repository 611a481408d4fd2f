/*
 * Shows a dialog that links to the terms-of-service and privacy-policy URLs, as a UI plug-in
 * singleton. Lifecycle and session callbacks drive it. show() first checks for an activity, stored
 * agreement for the current player and a request already pending. Until the session is
 * initialized, it re-queues itself on the session queue. It then builds the dialog on the UI
 * thread. Dismissal reports success only when both consent flags of the dialog are set. Resume,
 * configuration-change, close and destroy events are forwarded to the latest dialog.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosLog;

public class TermsOfService implements IUIView {

    /**
     * Static and overwritten by every setLocation call; the location passed to show is not
     * compared against it here.
     */
    public static int TERMS_OF_SERVICE = 0;

    static final String TAG = TermsOfService.class.getName();
    private static final String VERSION = "1.0.1.4000";

    @Override
    public void setLocation(int location, int extraLocation) {
        TERMS_OF_SERVICE = location;
    }

    /**
     * True only while a deferred show is waiting in the session queue. Any show call in that
     * window fails immediately.
     */
    private boolean isAddedTermsOfServiceView = false;

    /**
     * Latest dialog built by show; stays null until the first display, so close and the lifecycle
     * methods null-check it.
     */
    TermsOfServiceDialog termsOfServiceDialog = null;

    @Override
    public void show(final int location,
                       final UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Activity is null");
            if (null != listener) {
                listener.onFailed();
            }
            return;
        }

        // Prior agreement counts as a finished flow, so the listener gets onClosed rather than
        // onFailed.
        if (true == SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID())) {
            Log.e(TAG, "TermsOfService View is show only once.");
            if (null != listener) {
                listener.onClosed();
            }
            return;
        }

        if (true == isAddedTermsOfServiceView) {
            Log.e(TAG, "Terms of service is progress.");
            if (null != listener) {
                listener.onFailed();
            }
            return;
        }

        final SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = SessionImpl.getInstance().getStatus();
        // Retry the call once the session has finished initializing
        if (SessionStatus.NONE == status) {
            Log.d(TAG, "session not initialized. waiting...");
            // Set before queueing so repeated calls are rejected while waiting. The runnable
            // clears it before re-entering show, so the retry is not blocked by its own flag.
            isAddedTermsOfServiceView = true;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isAddedTermsOfServiceView = false;
                    show(location, listener);
                }
            };
            session.getQueue().add(runnable);
            // Only the NONE case starts initialization; in the INITIALIZING branch below it is
            // already under way, so that branch just queues.
            session.initialize();
            return;
        } else if (SessionStatus.INITIALIZING == status) {
            Log.d(TAG, "session initialing.. waiting...");
            isAddedTermsOfServiceView = true;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isAddedTermsOfServiceView = false;
                    show(location, listener);
                }
            };
            session.getQueue().add(runnable);
            return;
        }

		// Dialog work is posted to the UI thread because show may be entered from the session
		// queue's thread. onOpened, onClosed and onFailed from here on arrive on the UI thread.
		activity.runOnUiThread(new Runnable() {
	        public void run() {
	            String termUrl = session.getUrl("termsOfServiceURL");
	            String privacyUrl = session.getUrl("privacyPolicyURL");
				// Bails out only when both URLs are empty; one non-empty URL is enough to build
				// the dialog.
				if (TextUtils.isEmpty(termUrl) && TextUtils.isEmpty(privacyUrl)) {
					Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
					if (null != listener) {
                        listener.onClosed();
                    }
					return;
				}
	            
	            termsOfServiceDialog = new TermsOfServiceDialog(activity, termUrl, privacyUrl);
	            termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (null != listener) {
							// Both flags must be true. For example, accepting the terms but not
							// the personal-data item leads to onFailed. Dismissals from close or
							// onDestroy also land here.
							if (true ==	termsOfServiceDialog.isSelectedTermsOfService && true == termsOfServiceDialog.isSelectedPersonal ) {
                                listener.onClosed();
                            } else {
                                listener.onFailed();
                            }
						}
					}
				});
	            
	            termsOfServiceDialog.show();
	            
	            // Called right after the dialog's show call, not from a dialog callback.
	            if (null != listener) {
                    listener.onOpened();
                }
			}
		});
    }
    
    @Override
    public void close() {
		if (null != termsOfServiceDialog) {
			termsOfServiceDialog.dismiss();
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onResume() {
		// The isShowing check keeps a dismissed dialog from receiving resume handling.
		if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onResume();
		}
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onStop() {
    }
    
    @Override
    public void onDestroy() {
		if (null != termsOfServiceDialog) {
			termsOfServiceDialog.dismiss();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onConfigurationChanged();
		}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            TosLog.sendNewVersion(TermsOfService.class.getSimpleName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int updateStatus) {
    }

    /**
     * Compares the stored version with VERSION and, on mismatch, stores VERSION and returns true.
     * For example, stored "1.0.1.3000" gives true and saves "1.0.1.4000", and the next call then
     * returns false, so the log is sent once per version change.
     */
    boolean isNewVersion(Context context) {
        boolean result = false;

        String version = TosDataManager.getVersion(context);
        if (version.equals(VERSION) == false) {
            result = true;
            TosDataManager.setVersion(context, VERSION);
        }
        return result;
    }

    /**
     * Package-private constructor; other code obtains the instance through getInstance.
     */
    TermsOfService() {
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * JVM's class initialization makes that creation happen exactly once across threads.
     */
    static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();

        private TermsOfServiceHolder() {
        }
    }
    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }
}
