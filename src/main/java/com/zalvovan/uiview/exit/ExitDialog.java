/*
 * Exit confirmation dialog that shows an optional game image from a JSON string and offers close,
 * cancel, exit and image buttons. The constructor parses the JSON into imageUrl, link and seq;
 * onCreate records the package name, builds the layout and logs one show event. adjustLayout picks
 * the portrait or landscape layout, loads the image or a default drawable, sizes the image view
 * and binds each button, and it runs again on every configuration change. Each button logs an
 * ExitKey through ExitLog.
 */
package com.zalvovan.uiview.exit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends ZalvovanDialog {

    final static String TAG = ExitDialog.class.getName();

    private Button closeButton;
    private Button exitButton;
    private Button cancelButton;

    private ImageView gameButton;
    private TextView defaultTextView;

    Activity activity;
    View.OnClickListener closeGameListener;

    private String currentPackageName;
    String gameUrl;
    private String imageUrl = null;

    /**
     * link and seq keep these defaults when the information string is null, is not valid JSON or
     * has no game object.
     */
    String link = "";
    int seq = 0;

    public ExitDialog(Activity activity, View.OnClickListener closeGameListener, int themeResId, String exitViewInformation, String gameUrl) {
        super(activity, themeResId);

        this.activity = activity;
        this.closeGameListener = closeGameListener;
        this.gameUrl = gameUrl;

        setExitDialogInformation(exitViewInformation);
    }

    private void setExitDialogInformation(String exitDialogInformation) {
        if (exitDialogInformation != null) {
            JSONObject result;

            try {
                result = new JSONObject(exitDialogInformation);
            } catch (JSONException e) {
                e.printStackTrace();

                return;
            }

            JSONObject game = result.optJSONObject("game");
            if (game != null) {
                // optString with a null fallback keeps imageUrl null when imgUrl is absent, while
                // link falls back to an empty string and seq to 0.
                imageUrl = game.optString("imgUrl", null);
                link = game.optString("link");
                seq = game.optInt("seq");
            }
        }
    }

    private void adjustImageViewHeight(Context context, float screenWidth, float screenHeight) {
        View leftBlankView = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
        View rightBlankView = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));

        float leftBlankWeight = ((LinearLayout.LayoutParams) leftBlankView.getLayoutParams()).weight;
        float rightBlankWeight = ((LinearLayout.LayoutParams) rightBlankView.getLayoutParams()).weight;

        LinearLayout mainView = (LinearLayout) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
        float mainViewWeight = ((LinearLayout.LayoutParams) mainView.getLayoutParams()).weight;

        // With blank weights of 1 and 1, a main weight of 8 and a 1080-pixel width, the main
        // view's share is 1080 * 8 / 10 = 864 pixels; an image 432 wide and 300 high then gives a
        // scale of 2 and a height of 600.
        float viewRatio = screenWidth * mainViewWeight / (leftBlankWeight + rightBlankWeight + mainViewWeight);
        float scale = viewRatio / gameButton.getDrawable().getIntrinsicWidth();
        float relativeHeight = gameButton.getDrawable().getIntrinsicHeight() * scale;

        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) gameButton.getLayoutParams();
        // The height is capped at 70 percent of the screen height: 600 stays 600 on a screen 1920
        // pixels tall, but any result above 1344 becomes 1344.
        relativeLayout.height = (int) (relativeHeight > screenHeight * 0.7f ? screenHeight * 0.7f : relativeHeight);

        gameButton.setLayoutParams(relativeLayout);
    }

    /**
     * setContentView replaces the whole view tree, so the view fields must be looked up again
     * after each call, including after rotation, and the button listeners must be bound again to
     * the new objects.
     */
    private void loadLayout(Context context, boolean isVertical) {
        int layoutId = isVertical ? Utils.getResourceId(context, "layout", "marblepop_exitview_portrait") : Utils.getResourceId(context, "layout", "marblepop_exitview_landscape");
        setContentView(layoutId);

        gameButton = (ImageView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton"));
        closeButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
        cancelButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_cancelbutton"));
        exitButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));
        defaultTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_default_text"));
    }

    private void setExitImage(String imageUrl, boolean isVertical) {
        if (TextUtils.isEmpty(imageUrl)) {
            setDefaultExitImage(isVertical);
        } else {
            ExitNetwork.GetBitmapListener listener = new ExitNetwork.GetBitmapListener() {
                @Override
                public void onGet(int seq, Bitmap bitmap) {
                    // NOP
                }
            };
            // A null result from getBitmap falls back to the default drawable, the same as an
            // empty URL.
            Bitmap bitmap = ExitNetwork.getBitmap(activity.getApplicationContext(), imageUrl, listener);

            if (bitmap != null) {
                // INVISIBLE hides the default text but keeps its space in the layout; the
                // default-image paths leave the text's visibility as the layout defines it.
                defaultTextView.setVisibility(View.INVISIBLE);

                gameButton.setImageBitmap(bitmap);
            } else {
                setDefaultExitImage(isVertical);
            }
        }
    }

    private void setDefaultExitImage(boolean isVertical) {
        String fileName = isVertical ? "marblepop_exit_default_game_portrait" : "marblepop_exit_default_game_landscape";
        Resources resources = activity.getResources();
        // The drawable name is resolved in the app's own package, which requires
        // currentPackageName to have been set in onCreate.
        int resourceId = resources.getIdentifier(fileName, "drawable", currentPackageName);
        Drawable drawable = resources.getDrawable(resourceId);

        gameButton.setImageDrawable(drawable);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before adjustLayout, because an empty URL or a null bitmap leads to
        // setDefaultExitImage, which needs the package name.
        currentPackageName = activity.getPackageName();

        adjustLayout();
        // The show event is logged only here, so rebuilding the layout on a configuration change
        // does not log it again.
        ExitLog.showExitView(seq);
    }

    private void adjustLayout() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Only ORIENTATION_PORTRAIT selects the portrait layout; landscape and undefined
        // orientations get the landscape one.
        boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Context context = activity.getApplicationContext();

        // The order matters: the layout must exist before the image is set, and the image must be
        // set before sizing, because the height comes from the drawable's intrinsic size.
        loadLayout(context, isVertical);

        setExitImage(imageUrl, isVertical);

        int width = display.getWidth();
        int height = display.getHeight();
        adjustImageViewHeight(context, (float) width, (float) height);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and cancel both cancel the dialog but log ExitKey -3 and -1; exit logs -2,
                // and the image logs the seq from the JSON.
                ExitLog.clickExitView(-3);

                ExitDialog.this.cancel();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : close game");

                // Unlike the clicks, this entry is saved through savePlatformLog rather than sent,
                // and this handler does not cancel the dialog itself.
                ExitLog.exitGame(-2);

                closeGameListener.onClick(v);
            }
        });

        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : game button");

                // With an empty link the tap is ignored and nothing is logged.
                if (!TextUtils.isEmpty(link)) {
                    ExitLog.clickExitView(seq);

                    if (link.contains("http://[run]")) {
                        // The prefix is 12 characters long, so for a link that starts with it, the
                        // remainder is the package name handed to DialogUtility along with
                        // gameUrl.
                        String packageName = link.substring(("http://[run]").length());

                        DialogUtility.showRunorInstallGame(activity, gameUrl, packageName, 0, null);
                    } else {
                        Intent gotoInstall;
                        try {
                            // Any other link opens through ACTION_VIEW; the catch also covers the
                            // case where no activity can handle the URI, which startActivity
                            // reports by throwing.
                            gotoInstall = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            activity.startActivity(gotoInstall);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : cancel button");

                ExitLog.clickExitView(-1);

                ExitDialog.this.cancel();
            }
        });
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // Rebuilds the layout for the new orientation and screen size, measuring the image again
        // and binding the buttons again.
        adjustLayout();
    }

    @Override
    public void setOnCancelListener(final OnCancelListener listener) {
        super.setOnCancelListener(listener);

        if (link == null) {
            link = "";
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "exitView opend");
        super.show();
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "exitView closed");
        super.dismiss();
    }
}
