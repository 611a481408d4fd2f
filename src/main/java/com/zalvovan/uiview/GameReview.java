/*
 * Runs an in-game review prompt as a plug-in view. show fetches review settings from a server and
 * decides whether to open an ask-review dialog. When the player returns with RESULT_CANCELED under
 * this view's request code, onActivityResult asks the server for a reward and shows either a
 * reward dialog or an error dialog. One shared instance keeps the activity, listener, player id,
 * URLs and parsed review data between these steps, so showReview has to run before
 * onActivityResult can use reviewInfoUrl and the dialogs. A per-player review status and review
 * count, stored through GameReviewDataManager, limit how often the prompt appears.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReview implements IUIView {
    /**
     * Compared with the stored version in isNewVersion and sent with the new-version log.
     */
    private static final String VERSION = "1.0.1.4000";
    static final String TAG = GameReview.class.getName();
    /**
     * onActivityResult ignores every result whose request code differs from this value.
     */
    public static final int GAME_REVIEW_REQUEST_CODE = 40407;

    /**
     * Set by showReview from the session URLs, then reused by onActivityResult as the target of
     * the reward request.
     */
    private String reviewInfoUrl;
    Activity activity;
    UIView.UIViewListener uiViewListener;
    /**
     * Filled by initializeRewardReview and used as the key for the stored review count and status.
     */
    String pinId;
    /**
     * Parsed from a successful info response and read by the reward dialog and the ask dialog.
     */
    ReviewInformation reviewInfo;
    /**
     * Base of the reply address that showReviewDialog hands to the ask dialog.
     */
    String reviewUrl;

    AskReviewDialog askReviewDialog;
    RewardReviewDialog rewardReviewDialog;
    ErrorReviewDialog errorDialog;
    /**
     * Holds the last location given to setLocation; the margin argument is not kept.
     */
    public static int GAME_REVIEW = 0;

    @Override
    public void setLocation(int location, int margin) {
        GAME_REVIEW = location;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // The location argument is not used; the dialog is attached to whatever activity
        // ActivityManager reports as current.
        showReview(ActivityManager.getInstance().getActivity(), listener);
    }

    @Override
    public void close() {
       // Only dismisses the dialogs; unlike onDestroy it keeps the activity and listener
       // references.
       if(askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if(rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Only dialogs that are showing receive onResume.
        if(askReviewDialog != null && askReviewDialog.isShowing() == true) {
            askReviewDialog.onResume();
        }
        if(rewardReviewDialog != null && rewardReviewDialog.isShowing() == true) {
            rewardReviewDialog.onResume();
        }
        if(errorDialog != null && errorDialog.isShowing() == true) {
            errorDialog.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if(askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if(rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
        // With activity set to null, later calls to showRewardReviewDialog and showErrorDialog do
        // nothing until showReview stores a new activity.
        activity = null;
        uiViewListener = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if(askReviewDialog != null && askReviewDialog.isShowing() == true) {
            askReviewDialog.onConfigurationChanged();
        }
        if(rewardReviewDialog != null && rewardReviewDialog.isShowing() == true) {
            rewardReviewDialog.onConfigurationChanged();
        }
        if(errorDialog != null && errorDialog.isShowing() == true) {
            errorDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == GAME_REVIEW_REQUEST_CODE) {
            // A cancelled result under this request code is taken as the player's return from the
            // review page, which starts the reward request.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Comeback : review popup");

                // The ask dialog is closed first so the reward dialog or the error dialog takes
                // its place.
                if(askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }

                HttpAsyncTask.HttpAsyncTaskListener requestRewardListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String json) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject jsondata = new JSONObject(json);
                                // A missing errorCode falls back to -1, so only an explicit 0
                                // counts as a granted reward.
                                int optInt = jsondata.optInt("errorCode", -1);
                                String optString = jsondata.optString("errorMessage", "");
                                String rewardCode = jsondata.optString("rewardCode", "");

                                if (optInt == 0) {
                                    // The reward dialog is only queued on the UI thread, so
                                    // onRewarded can reach the listener before that dialog
                                    // appears.
                                    showRewardReviewDialog();
                                    GameReviewLog.rewardSuccess(rewardCode);

                                    if (uiViewListener != null) {
                                        uiViewListener.onRewarded();
                                    }
                                } else {
                                    Log.e(TAG, "CustomerSupport error code : " + optInt + ", error message : " + optString);
                                    showErrorDialog();
                                }
                            } catch (JSONException e) {
                                // A body that cannot be parsed closes the flow through onClosed
                                // instead of showing the error dialog.
                                e.printStackTrace();

                                if (uiViewListener != null) {
                                    uiViewListener.onClosed();
                                    return;
                                }
                            }
                        } else {
                            // A failed HTTP result shows the error dialog, which reports onClosed
                            // when it is dismissed.
                            showErrorDialog();
                        }
                    }
                };

                SessionImpl sessionImpl = SessionImpl.getInstance();
                String pinId = sessionImpl.getPlayerID();
                String gameToken = sessionImpl.getGameToken();
                // Without a game token no reward request is sent and the listener gets onFailed.
                if (gameToken == null) {
                    Log.e(TAG, "gameToken is null");

                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                        return;
                    }
                } else {
                    GameReviewNetwork.requestRewardGoodReview(this.reviewInfoUrl, pinId, gameToken, requestRewardListener);
                }
            }
        }
    }

    @Override
    public void onCreatedSession() {
        // The version log goes out once after each change of VERSION, because isNewVersion stores
        // the new value as it reports it.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            GameReviewLog.sendNewVersion("GameReview", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onUpdatedSession(int playerStatus) {
    }

    @Override
    public void onSignedSession() {
    }

    /**
     * Returns true only when the stored version differs from VERSION, and writes VERSION at that
     * point so the next call returns false.
     */
    boolean isNewVersion(Context context) {
        String savedVersion = GameReviewDataManager.getVersion(context);
        if (!savedVersion.equals(VERSION)) {
            GameReviewDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: activity present, INTERNET permission, stored review status, both
     * session URLs and a game token. Then an async info request is sent, and its callback applies
     * the server-side checks before any dialog opens.
     */
    private void showReview(Activity activity, UIView.UIViewListener listener) {
        if (activity == null) {
            Log.e(TAG, "Show review failed - Activity is null");

            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // Stored so the later network callbacks and dialog listeners can reach them.
            this.activity = activity;
            this.uiViewListener = listener;

            HttpAsyncTask.HttpAsyncTaskListener invoke = new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String json) {
                    Context context = activity.getApplicationContext();

                    if(!result.isSuccess()) {
                        if(listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    JSONObject jsondata = null;
                    try {
                        jsondata = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    // errorCode defaults to -1, so a response without it counts as a server error.
                    int optInt = jsondata.optInt("errorCode", -1);
                    String optString = jsondata.optString("errorMessage", "");
                    if (optInt != 0) {
                        Log.e(TAG, "CustomerSupport error code : " + optInt + ", server error message : " + optString);

                        if (listener != null) {
                            listener.onFailed();
                        }
                        return;
                    }

                    reviewInfo = new ReviewInformation(jsondata);

                    String market = com.zalvovan.Configuration.getMarket();
                    // For Google markets marketUrl is always the store prefix plus a package name,
                    // so removing the prefix leaves an empty string when the package is missing.
                    // For example, an empty googlePackage gives just the prefix, which strips to
                    // "" and fails.
                    if ((market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google"))
                            && TextUtils.isEmpty(reviewInfo.marketUrl.replace("market://details?id=", ""))) {
                        Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                        if (listener != null) {
                            listener.onFailed();
                            return;
                        }
                    } else if (!Utils.isAvailableIntent(context, reviewInfo.marketUrl)) {
                        Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                        if (listener != null) {
                            listener.onFailed();
                            return;
                        }

                    } else {
                        // accessCount sets how many calls to show pass between dialogs; it
                        // defaults to 0 when the server leaves it out.
                        int accessCount = jsondata.optInt("accessCount", 0);
                        boolean optOpened = jsondata.optBoolean("open", false);

                        if (!optOpened) {
                            Log.w(TAG, "Not Opend : Please check your game config");
                            if (listener != null) {
                                listener.onFailed();
                                return;
                            }
                        } else {
                            boolean optRewarded = jsondata.optBoolean("rewarded", false);
                            if (true == optRewarded) {
                                // Status 3 is stored so that later calls stop at the local status
                                // check without a network request.
                                GameReviewDataManager.saveReviewStatus(context, pinId, 3);
                                Log.d(TAG, "User already rewarded");
                                if (listener != null) {
                                    listener.onFailed();
                                    return;
                                }
                            } else {
                                int loadReviewCount = GameReviewDataManager.loadReviewCount(context, pinId);
                                // Both branches raise the stored count by one. With accessCount 3,
                                // stored counts 0, 3, 6 show the dialog and 1, 2, 4, 5 do not.
                                // With accessCount 0 or less, only the very first call (count 0)
                                // shows it.
                                if (loadReviewCount == 0 || (accessCount > 0 && loadReviewCount % accessCount == 0)) { /* completion server access count */
                                    showReviewDialog(loadReviewCount);
                                    return; /* callback listener response in the "showReviewDialog"*/
                                } else {
                                    // Skipped calls still move the counter forward, so the modulo
                                    // check above lands on a showing call again later.
                                    GameReviewDataManager.saveReviewCount(context, pinId, loadReviewCount + 1);
                                    Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + loadReviewCount);

                                    if (listener != null) {
                                        listener.onFailed();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // This call must come before the status lookup because it fills pinId, which that
            // lookup uses as its key.
            if (!initializeRewardReview(activity.getApplicationContext())) {
                if (listener != null) {
                    listener.onFailed();
                    return;
                }
            } else {
                int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
                if (status == 2) { /* user cancel */
                    Log.d(TAG, "User clicked \"Do not show review\"");
                    if (listener != null) {
                        listener.onFailed();
                        return;
                    }
                } else if (status == 3) { /* already rewarded */
                    Log.d(TAG, "User already rewarded");
                    if (listener != null) {
                        listener.onFailed();
                        return;
                    }
                } else {
                    SessionImpl sessionImpl = SessionImpl.getInstance();
                    // Both URLs are required: reviewInfoUrl for the info and reward requests, and
                    // reviewUrl for the reply address built in showReviewDialog.
                    this.reviewInfoUrl = sessionImpl.getUrl("reviewInfoUrl");
                    this.reviewUrl = sessionImpl.getUrl("reviewUrl");

                    if (this.reviewInfoUrl == null || this.reviewUrl == null) {
                        Log.e(TAG, "GMC2 not contains review_info_url or review_url");
                        if (listener != null) {
                            listener.onFailed();
                            return;
                        }
                    } else {
                        // Read from the same session call that initializeRewardReview uses for the
                        // pinId field.
                        String pinId = sessionImpl.getPlayerID();
                        String gameToken = sessionImpl.getGameToken();

                        if (gameToken == null) {
                            Log.e(TAG, "gameToken is null");
                            if (listener != null) {
                                listener.onFailed();
                                return;
                            }
                        } else {
                            GameReviewNetwork.requestGoodReview(this.reviewInfoUrl, pinId, gameToken, invoke);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the INTERNET permission is missing, and on success stores the
     * current player id in pinId.
     */
    private boolean initializeRewardReview(Context context) {
        if (!Utils.checkPermission(context, Manifest.permission.INTERNET)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Permission Denied\n")
                    .append("Please Check AndroidManifest\n")
            .append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            Log.e(TAG, sb.toString());
            return false;
        }
        this.pinId = SessionImpl.getInstance().getPlayerID();
        return true;
    }

    /**
     * Builds and shows the ask dialog on the UI thread from reviewInfo, pinId and reviewUrl, then
     * records the showing and reports onOpened.
     */
    final void showReviewDialog(final int reviewCount) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                askReviewDialog = new AskReviewDialog(activity);
                askReviewDialog.setReviewInformation(reviewInfo);
                askReviewDialog.setPinId(pinId);

                String gameCode = com.zalvovan.Configuration.getGameCode();
                StringBuffer sb = new StringBuffer();
                // With reviewUrl "R" and game code "G" the reply address is "R/reply/G/99".
                sb.append(reviewUrl).append("/reply/").append(gameCode).append("/99");
                askReviewDialog.setReviewUrl(sb.toString());

                // The first matching flag decides the outcome. A later click, a close click or a
                // dismissal with no review sent reports onClosed; a market click, or a review that
                // was sent, does not call onClosed here.
                DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(final DialogInterface dialog) {
                        /* dismiss callback */
                        if (askReviewDialog.getIsUserClickLater()) { /* user click later button */
                            Log.i(TAG, "User clicked later button");
                            if (uiViewListener != null) {
                                uiViewListener.onClosed();;
                            }
                        } else if (askReviewDialog.getIsUserClickClose()) { /* user click close button */
                            Log.i(TAG, "User clicked close button");
                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }
                        } else if (askReviewDialog.getIsUserClickMarket()) {/* user click market button */
                            Log.i(TAG, "User clicked market button");
                        } else if (!askReviewDialog.getIsSendReview()) { /* user pressed backKey */
                            Log.i(TAG, "User clicked backpressed button");
                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }
                        }
                    }
                };

                askReviewDialog.setOnDismissListener(onDismissListener);
                askReviewDialog.show();

                GameReviewLog.showReviewView();

                // The saved count is one more than the count that let this dialog open. For
                // example, a dialog opened at count 0 saves 1, so the next call skips it unless
                // accessCount is 1.
                int nextCount = reviewCount + 1;
                GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, nextCount);

                if (uiViewListener != null) {
                    // onOpened is reported only after show has been called on the dialog.
                    uiViewListener.onOpened();
                }
            }
        });
    }

    final void showRewardReviewDialog() {
        // Does nothing once the activity has been cleared by onDestroy or by an earlier dismissal.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(final DialogInterface dialog) {
                            if (activity != null) {
                                Log.i(TAG, "User clicked : rewardReView Button");
                                // Dismissing the reward dialog stores status 3, so later calls to
                                // showReview stop at the status check. The activity and listener
                                // are then cleared to end this review flow.
                                GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, 3);
                                if (uiViewListener != null) {
                                    uiViewListener.onClosed();
                                }

                                activity = null;
                                uiViewListener = null;
                            }
                        }
                    };

                    rewardReviewDialog = new RewardReviewDialog(activity);
                    rewardReviewDialog.setRewardTitle(reviewInfo.rewardTitle);
                    rewardReviewDialog.setRewardDesc(reviewInfo.rewardDesc);
                    rewardReviewDialog.setButtonClose(reviewInfo.buttonClose);
                    // The back key cannot dismiss it, so dismissal comes only from the dialog's
                    // own controls.
                    rewardReviewDialog.setCancelable(false);
                    rewardReviewDialog.setOnDismissListener(onDismissListener);
                    rewardReviewDialog.show();
                }
            });
        }
    }

    final void showErrorDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(final DialogInterface dialog) {
                            Log.d(TAG, "User clicked : error reward confirm Button");
                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }

                            // After clearing, further reward or error dialogs are skipped until
                            // showReview runs again.
                            activity = null;
                            uiViewListener = null;
                        }
                    };

                    errorDialog = new ErrorReviewDialog(activity);
                    errorDialog.setCancelable(false);
                    errorDialog.setOnDismissListener(onDismissListener);
                    errorDialog.show();

                    // The failure log is sent when the error dialog is shown, not when it is
                    // dismissed.
                    GameReviewLog.rewardFail();
                }
            });
        }
    }

    GameReview() {
        android.util.Log.i(TAG, "[Plug-in Version] " + GameReview.class.getSimpleName() + " : " + GameReview.VERSION);
    }

    /**
     * The holder class is initialized only on first access, so the shared instance is built when
     * getInstance is first called.
     */
    static class GameReviewHolder {
        static final GameReview instance = new GameReview();

        private GameReviewHolder() {
        }
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * Every text field falls back to an empty string when the server omits it.
     */
    public class ReviewInformation {
        public String title;
        public String description;
        public String buttonMarket;
        public String buttonOpinion;
        public String buttonLater1;
        public String buttonLater2;
        public String rewardTitle;
        public String rewardDesc;
        public String buttonClose;
        public String marketUrl;

        public ReviewInformation(JSONObject jsondata) {
            this.title = jsondata.optString("title", "");
            this.description = jsondata.optString("description", "");
            this.buttonMarket = jsondata.optString("buttonMarket", "");
            this.buttonOpinion = jsondata.optString("buttonOpinion", "");
            this.buttonLater1 = jsondata.optString("buttonLater1", "");
            this.buttonLater2 = jsondata.optString("buttonLater2", "");
            this.rewardTitle = jsondata.optString("rewardTitle", "");
            this.rewardDesc = jsondata.optString("rewardDesc", "");
            this.buttonClose = jsondata.optString("buttonClose", "");
            // The store address depends on the configured market, not on a single field in the
            // response.
            this.marketUrl = getMarketUrl(jsondata.optJSONObject("marketUrl"));
        }

        private String getMarketUrl(JSONObject marketUrlInfo) {
            String marketUrl = "";
            String market = com.zalvovan.Configuration.getMarket();
            if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                marketUrl = marketUrlInfo.optString("googlePackage");
                if (!marketUrl.contains("market://details?id=")) {
                    marketUrl = "market://details?id=" + marketUrl;
                }
            } else if (market.equalsIgnoreCase("onestore") || market.equalsIgnoreCase("tStore")) {
                marketUrl = marketUrlInfo.optString("tStorePackage");
            } else {
                Log.i(TAG, "Market not supported : " + market);
            }
            return marketUrl;
        }
    }
}
