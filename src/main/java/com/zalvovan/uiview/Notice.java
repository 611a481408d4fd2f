/*
 * Shows a notice dialog as a plug-in UI view, letting the intro location through only when a
 * per-player skip counter and a server-side notice count allow it. Session callbacks feed shared
 * state: onInitializedSession clears the cached count, onSignedSession bumps the skip counter and
 * prefetches the count, and onUpdatedSession pushes the counter past its threshold. show enters
 * showNotice(location, listener, isRetry), which defers through the session queue until the
 * session is ready, then skips, fails, or opens the dialog on the UI thread through
 * showNotice(listener). isCalledNotice marks a call in progress and is cleared when a call ends or
 * the dialog is dismissed.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One instance serves all callers through getInstance, so the fields below are shared by every
 * show call and every session callback.
 */
public class Notice implements IUIView {
    private static final String VERSION = "1.0.1.4000";

    private static final int LOC_NOTICE_INTRO  = 0;
    private static final int LOC_NOTICE_INGAME = 1;

    public static int INTRO  = LOC_NOTICE_INTRO;
    public static int INGAME = LOC_NOTICE_INGAME;

    static String TAG = Notice.class.getName();

    /**
     * Volatile because it is written from network callbacks, the UI thread and queued retries;
     * while true, a new non-retry show call is refused with onFailed.
     */
    volatile boolean isCalledNotice = false;
    /**
     * isInit, totalCount and rtnCode cache the notice count prefetched in onSignedSession; the
     * INTRO path uses them only when isInit is true.
     */
    boolean isInit = false;
    int totalCount;
    int rtnCode;
    NoticeDialog noticeDialog;

    /**
     * Package-private, so outside code reaches the instance only through getInstance.
     */
    Notice() {
        Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    /**
     * @param offset
     *        - LOC_NOTICE_INTRO와 LOC_NOTICE_INGAME의 Base offset 설정
     *
     */
    public void setLocation(int offset, int idx){
        // Both fields are static, so this moves the locations for every caller. For example,
        // offset 10 gives INTRO 10 and INGAME 11. Until this runs, INTRO is 0 and INGAME is 1.
        this.INTRO = LOC_NOTICE_INTRO + offset;
        this.INGAME = LOC_NOTICE_INGAME + offset;
        com.zalvovan.Log.i(TAG, "Notice Intro: " + INTRO) ;
        com.zalvovan.Log.i(TAG, "Notice InGame: " + INGAME) ;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // Passing isRetry false makes the in-progress check apply to every direct call.
        showNotice(location, listener, false);
    }

    @Override
    public void close() {
        // Dismissing fires the dismiss listener set in showNotice(listener), which clears
        // isCalledNotice and reports onClosed.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        // Note. it is not implemented.
    }

    @Override
    public void onStop() {
        // Note. it is not implemented.
    }

    @Override
    public void onDestroy() {
        // Unlike close, this dismisses without checking isShowing.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Note. it is not implemented.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Note. it is not implemented.
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also stores VERSION, so the new-version log is sent once after each change
        // of the stored version.
        if (true == isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String uiviewName = "Notice";
            NoticeLog.sendNewVersion(uiviewName, VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // -99 is the same default used when the response lacks rtnCode; it is neither 0 nor -1, so
        // it would count as a failure if read.
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    @Override
    public void onSignedSession() {
        // skipCount 1증가
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The counter is kept per player ID and grows by one on each sign-in, e.g. 2 becomes 3.
        long skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
        skipCount += 1;

        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);

        // On failure or bad JSON, isInit stays false and the next INTRO show fetches the count
        // itself.
        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String noticeCountJson) {
                // 실패시 결과처리를 하나 동작 변화는 없다. Notice show 호출 시 재시도;;
                if (true == result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(noticeCountJson);
                        totalCount = json.optInt("totalCount");
                        rtnCode = json.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onUpdatedSession(int status) {
        // Only statuses 4 and 3 adjust the counter; every other status leaves it unchanged.
        if (4 != status && 3 != status) {
            return;
        }

        // skipcount 처리 INTRO LOCATION에서 "SkipCount"값 처리
        String stringSkipCount = SessionImpl.getInstance().getUrl("skipCount");
        // Threshold from the session's skipCount value: "5" gives 5, while an empty value, "abc"
        // or "-2" all leave or reset it to 3.
        int intSkipCount = 3;
        if (false == TextUtils.isEmpty(stringSkipCount)) {
            try {
                intSkipCount = Integer.parseInt(stringSkipCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (0 > intSkipCount) {
                intSkipCount = 3;
            }
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        // skipCount 가져오기
        long skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
        // skipCount 설정값 이하이면 건너뛴다.
        if (skipCount <= intSkipCount) {
            skipCount = intSkipCount + 1;
        } else {
            skipCount += 1;
        }

        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);
    }

    public void setIsCalledNotice( boolean flag ){
        isCalledNotice = flag;
    }

    /**
     * Returns true and saves VERSION when the stored version differs from it, otherwise returns
     * false and writes nothing.
     */
    boolean isNewVersion(Context context) {
        String preVersion = NoticeDataManager.getVersion(context);
        if (false == preVersion.equals(VERSION)) {
            NoticeDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    final void showNotice(final int location, final UIView.UIViewListener listener, boolean isRetry) {
        SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();
        Activity activity = ActivityManager.getInstance().getActivity();

        // A queued retry that runs while the session is still before INITIALIZED gives up with
        // onFailed and frees the call.
        if (true == isRetry && 0 > status.compare(SessionStatus.INITIALIZED)) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onFailed();
                    }
                }
            });
            isCalledNotice = false;
        } else if (false == isRetry && true == isCalledNotice) {
            com.zalvovan.Log.e(TAG, "Already API called : showNotice");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onFailed();
                    }
                }
            });
        } else {
            // Claims the call; every branch below either clears the flag on its outcome or hands
            // off to a retry or the dialog.
            isCalledNotice = true;

            if (SessionStatus.NONE == status) {
                // 큐에 재시도 추가 후 session 초기화
                com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
                // The retry passes isRetry true so it is not refused by the in-progress flag this
                // call has just set.
                session.getQueue().add(new Runnable() {
                    @Override
                    public void run() {
                        showNotice(location, listener, true);
                    }
                });
                // The retry is queued before initialize is called, so it is already waiting when
                // initialization starts.
                session.initialize();
            } else if (SessionStatus.INITIALIZING == status) {
                // 큐에 재시도 추가
                com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
                session.getQueue().add(new Runnable() {
                    @Override
                    public void run() {
                        showNotice(location, listener, true);
                    }
                });
            } else if (INTRO == location) {
                String stringSkipCount = SessionImpl.getInstance().getUrl("skipCount");
                // Same threshold parsing as onUpdatedSession: default 3, with bad or negative
                // values falling back to 3.
                int intSkipCount = 3;
                if (false == TextUtils.isEmpty(stringSkipCount)) {
                    try {
                        intSkipCount = Integer.parseInt(stringSkipCount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (0 > intSkipCount) {
                        intSkipCount = 3;
                    }
                }
                long skipCount = NoticeDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
                // With threshold 3, a stored counter of 3 or less skips, reporting onClosed
                // without a dialog; this path does not change the counter.
                if (skipCount <= intSkipCount) {
                    // skip
                    com.zalvovan.Log.i(TAG, "skipped Notice. (" + skipCount +")");
                    if (null != listener) {
                        listener.onClosed();
                    }
                    isCalledNotice = false;
                } else {
                    // Cached count: an rtnCode other than 0 or -1 reports onFailed, zero notices
                    // report onClosed, and anything else opens the dialog.
                    if (true == isInit) {
                        // 초기화 되어 있다면 count 정보를 그냥 보여주자...
                        if ((0 != rtnCode) && (-1 != rtnCode)) {
                            if (null != listener) {
                                listener.onFailed();
                            }
                            isCalledNotice = false;
                        } else if(totalCount == 0) {
                            if (null != listener) {
                                listener.onClosed();
                            }
                            isCalledNotice = false;
                        } else {
                            showNotice(listener);
                        }
                    } else {
                        // Results here go into locals and are not cached, so isInit stays false
                        // and later INTRO calls fetch again until a sign-in prefetch succeeds.
                        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String noticeCountJson) {
                                if (true == result.isSuccess()) {
                                    try {
                                        JSONObject json = new JSONObject(noticeCountJson);
                                        int totalCount = json.optInt("totalCount");
                                        int rtnCode = json.optInt("rtnCode", -99);
                                        if ((0 != rtnCode) && (-1 != rtnCode)) {
                                            if (null != listener) {
                                                listener.onFailed();
                                            }
                                            isCalledNotice = false;
                                        } else if(totalCount == 0) {
                                            if (null != listener) {
                                                listener.onClosed();
                                            }
                                            isCalledNotice = false;
                                        } else {
                                            showNotice(listener);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        if (null != listener) {
                                            listener.onFailed();
                                        }
                                        isCalledNotice = false;
                                    }
                                } else {
                                    com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());

                                    if (null != listener) {
                                        listener.onFailed();
                                    }
                                    isCalledNotice = false;
                                }
                            }
                        });
                    }
                }
            } else {
                // Any location other than INTRO opens the dialog without skip or count checks once
                // the session is ready.
                showNotice(listener);
            }
        }
    }

    /**
     * Builds the list address and creates and shows the dialog on the UI thread; the dialog
     * reference is kept for close and the lifecycle callbacks.
     */
    final void showNotice(final UIView.UIViewListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        String noticeUrl = session.getUrl("noticeUrl");
        // Base address, game code and "/list" joined with slashes, e.g. base "B" and code "G" give
        // "B/G/list".
        final String url = noticeUrl + "/" + com.zalvovan.Configuration.getGameCode() + "/list";

        // show notice
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String statisticsUrl = session.getUrl("gameInfoUrl");
                noticeDialog = new NoticeDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url, statisticsUrl, listener);

                // Both cookie sets are applied before the dialog is shown.
                Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookies);
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);
                // Every dismissal, including close() and onDestroy, reports onClosed once and
                // ends the call.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isCalledNotice = false;
                        if (null != listener) {
                            listener.onClosed();
                        }
                    }
                });
                // onOpened follows show; onClosed comes later from the dismiss listener.
                noticeDialog.show();
                if (null != listener) {
                    listener.onOpened();
                }
            }
        });
    }

    /**
     * Requests the count from the session's webviewUrl with game code and market, handing the
     * result and JSON body to the given listener.
     */
    private void requestNoticeCount(HttpAsyncTask.HttpAsyncTaskListener listener) {
        String domain = SessionImpl.getInstance().getUrl("webviewUrl");
        String gameCode = com.zalvovan.Configuration.getGameCode();
        String market = com.zalvovan.Configuration.getMarket();
        NoticeNetwork.getNoticeCount(domain, gameCode, market, listener);
    }

    public static Notice getInstance() {
        return NoticeHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization makes that creation happen only once.
     */
    static class NoticeHolder {
        final static Notice instance = new Notice();
    }
}
