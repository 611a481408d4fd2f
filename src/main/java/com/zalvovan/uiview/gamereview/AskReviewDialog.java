/*
 * Shows the dialog that asks a player to review the game, with a market button, an opinion button
 * that opens a ReviewDialog web view, and a later button. The caller must set the review
 * information, review URL and pin id before showing it, because onCreate builds the layout from
 * them and onConfigurationChanged rebuilds it. Boolean flags record what the player did, so the
 * caller can read them after dismissal. They also stop a second tap on the market or opinion
 * button from repeating its action. Before the web view opens, setCookie stores the player's
 * identity and device details as cookies for the review URL.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.util.Locale;

public class AskReviewDialog extends ZalvovanDialog {

    static final String TAG = AskReviewDialog.class.getName();

    String reviewUrl;
    String pinId;

    /**
     * Set only once the market intent has started; later taps on the market button just log.
     */
    boolean isUserClickMarket = false;
    boolean isUserSendReview = false;
    /**
     * Also writable from outside through setIsUserClickLater.
     */
    boolean isUserClickLater = false;
    boolean isUserClickClose = false;
    /**
     * True only after the ReviewDialog reports that a review was sent.
     */
    boolean isSendReview = false;

    GameReview.ReviewInformation reviewInfo;
    /**
     * Set to null by dismiss, which is why the later button checks it before use.
     */
    Activity activity;

    public AskReviewDialog(Activity _activity) {
        super(_activity, 0);

        activity = _activity;
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    public void setIsUserClickLater(boolean userClickLater) {
        isUserClickLater = userClickLater;
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickClose() {
        return isUserClickClose;
    }

    public void setReviewUrl(String url) {
        reviewUrl = url;
    }

    public void setReviewInformation(GameReview.ReviewInformation info) {
        reviewInfo = info;
    }

    public void setPinId(String pid) {
        pinId = pid;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adjustLayout();
    }

    /**
     * setContentView replaces every view, so all texts and listeners are wired again on each call.
     * reviewInfo must be non-null, or the first text lookup fails.
     */
    private void adjustLayout() {
        final Context applicationContext = activity.getApplicationContext();

        if (applicationContext.getResources().getConfiguration().orientation ==
                android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout",
                    "nm_customersupport_ask_review_portrait"));
        } else {
            setContentView(Utils.getResourceId(applicationContext, "layout",
                    "nm_customersupport_ask_review_landscape"));
        }

        adjustImageViewHeight(applicationContext);
        ( (TextView) findViewById(Utils.getResourceId(applicationContext, "id", "dialog_title"))).setText(reviewInfo.title);
        ( (TextView) findViewById(Utils.getResourceId(applicationContext, "id", "dialog_description"))).
                setText(reviewInfo.description);

        Button marketButton =
                (Button) findViewById(Utils.getResourceId(applicationContext, "id",
                        "dialog_market"));

        marketButton.setText(reviewInfo.buttonMarket);
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : market Button");

                if (true == isUserClickMarket) {
                    Log.i(TAG, "Processing now... You already touch the going to market button.");
                } else {
                    // When no activity can handle marketUrl, nothing opens and the flag stays
                    // false, so the player may tap again. The click is logged as button 1 either
                    // way.
                    if (Utils.isAvailableIntent(applicationContext, reviewInfo.marketUrl)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
                        // Request code 40407 is the same code the opinion path later passes to
                        // GameReview.onActivityResult.
                        activity.startActivityForResult(i, 40407);
                        isUserClickMarket = true;
                    }
                    else
                    {
                        Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
                    }

                    GameReviewLog.clickReviewButton(1);
                }
            }
        });

        Button opinionButton =
                (Button) findViewById(Utils.getResourceId(applicationContext, "id",
                        "dialog_opinion"));

        opinionButton.setText(reviewInfo.buttonOpinion);
        opinionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : opinion Button");

                if (true == isUserSendReview) {
                    Log.i(TAG, "Processing now... You already touch the sending review button.");
                } else {
                    // Cookies are written before the ReviewDialog is built, so they are present
                    // when it loads reviewUrl.
                    setCookie(activity, reviewUrl);

                    final ReviewDialog dialog =
                            new ReviewDialog(
                                    activity,
                                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                                    reviewUrl);
                    // Set before the review dialog shows, so further taps on this button do
                    // nothing.
                    isUserSendReview = true;

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Log.i(TAG, "User sent review : " + dialog.getIsSendReview());

                            // A sent review sets isSendReview and reports to GameReview with
                            // request 40407 and RESULT_CANCELED. Closing without sending sets
                            // isUserClickClose and dismisses this dialog as well.
                            if (dialog.getIsSendReview()) {
                                isSendReview = true;
                                GameReviewLog.showGoodReviewViewSuccess();
                                GameReview.getInstance().onActivityResult(40407, Activity.RESULT_CANCELED, null);
                            } else {
                                isUserClickClose = true;
                                dismiss();
                            }
                        }
                    });

                    dialog.show();

                    GameReviewLog.clickReviewButton(2);
                }
            }
        });

        Button laterButton =
                (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
                        "dialog_later"));

        // The stored status picks the label: 0 shows buttonLater1, and any other value shows
        // buttonLater2.
        int laterCount = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);

        if (laterCount == 0) {
            laterButton.setText(reviewInfo.buttonLater1);
        } else {
            laterButton.setText(reviewInfo.buttonLater2);
        }

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : later Button");

                // After dismiss the activity is null; the status is then not saved, but the flag,
                // log and dismissal still happen.
                if (activity == null) {
                    Log.e(TAG, "activity is null");
                } else {
                    int laterCount = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);

                    // The count rises by one per tap and stops at 2, so successive taps store 1,
                    // 2, 2.
                    if (laterCount < 2) {
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, laterCount + 1);
                    }
                }
                isUserClickLater = true;

                GameReviewLog.clickReviewButton(3);

                dismiss();
            }
        });
    }

    /**
     * Sets the image height so that the background drawable keeps its aspect ratio at the width of
     * the center column. That width is the display width times the center weight over the sum of
     * all three weights. For example, a 1080-pixel display with weights 1, 8 and 1 gives 864, and
     * a 400x200 background then gets 864 / 400 * 200 = 432 pixels.
     */
    private void adjustImageViewHeight(Context context) {
        View leftBlank =
                findViewById(Utils.getResourceId(context, "id",
                        "customersupport_ask_review_left_blank"));

        View rightBlank =
                findViewById(Utils.getResourceId(context, "id",
                        "marblepop_exitview_right_blank"));

        float leftPercent = ((LinearLayout.LayoutParams) leftBlank.getLayoutParams()).weight;
        float rightPercent = ((LinearLayout.LayoutParams) rightBlank.getLayoutParams()).weight;
        float centerPercent = ((LinearLayout.LayoutParams) ( (LinearLayout) findViewById(Utils.getResourceId(context, "id", "askreview_layout"))).getLayoutParams()).weight;

        ImageView imageView =
                (ImageView) findViewById(Utils.getResourceId(context, "id",
                        "customersupport_ask_review_ImageView"));

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        float imageWidth = imageView.getBackground().getIntrinsicWidth();
        float imageHeight = imageView.getBackground().getIntrinsicHeight();

        float heightScale =
                (display.getWidth() * centerPercent / (leftPercent + rightPercent + centerPercent) / imageWidth) * imageHeight;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = (int) heightScale;

        imageView.setLayoutParams(layoutParams);
    }

    /*
     * (non-Javadoc)
     * @see com.zalvovan.uiview.ZalvovanDialog#onConfigurationChanged()
     */
    public void onConfigurationChanged() {
        // Rebuilds the layout for the new orientation; the flags keep their values across the
        // rebuild.
        super.onConfigurationChanged();

        adjustLayout();
    }

    /*
     * (non-Javadoc)
     * @see com.zalvovan.uiview.ZalvovanDialog#show()
     */
    public void show() {
        super.show();
    }

    /*
     * (non-Javadoc)
     * @see com.zalvovan.uiview.ZalvovanDialog#dismiss()
     */
    public void dismiss() {
        // Clears the activity reference before the base dismissal; any later use of activity must
        // check for null.
        activity = null;
        super.dismiss();
    }

    /**
     * Builds a semicolon-separated list of name=value pairs, splits it back into single pairs and
     * sets each one for url. Both nickName and userId carry pinId, and NS_Lang carries the default
     * locale, such as en_US.
     */
    final void setCookie(Context context, String url) {
        String device = Build.MODEL;
        String gameVersion = Utils.getAppVersion(context);
        String gameCode = Configuration.getGameCode();
        String nickName = pinId;
        String nickNameOpenFlag = "1";
        String locale = Locale.getDefault().toString();

        StringBuffer nmsCookie = new StringBuffer();

        nmsCookie.append("pinId").append("=").append(pinId).append(";")
                .append("device").append("=").append(device).append(";")
                .append("osType").append("=").append("ANDROID").
                append(";")
                .append("gameVersion").append("=").append(gameVersion).
                append(";")
                .append("nickName").append("=").append(nickName).append(";")
                .append("nickNameOpenFlag").append("=").append(nickNameOpenFlag).append(";")
                .append("gameCode").append("=").append(gameCode).append(";")
                .append("userId").append("=").append(pinId).append(";")
                .append("NS_Lang").append("=").append(locale);

        String[] nmsCookieArr = nmsCookie.toString().split(";");

        //make sure all cookies is set before render.
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String curCookies = cookieManager.getCookie(url);

        // Only the first name in the current cookie string is overwritten with a past expiry and
        // purged, because the loop breaks after one entry.
        if (curCookies != null) {
            String[] sepCurCookies = curCookies.split(";");

            for (String cookie : sepCurCookies) {
                String[] splitCookie = cookie.split("=");

                if (splitCookie.length > 0) {
                    String name = splitCookie[0].trim();
                    String oldCookie =
                            name + "=" + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                    cookieManager.setCookie(url, oldCookie);
                    cookieManager.removeExpiredCookie();

                    break;
                }
            }
        }

        // Each pair is set on its own, replacing any cookie of the same name for url.
        for (String cookie : nmsCookieArr) {
            cookieManager.setCookie(url, cookie);
        }

        CookieSyncManager.getInstance().sync();
    }
}
