/*
 * Each start handles one push bundle and ends with stopSelf(startId) for that start only. In popup
 * mode the stop waits for the dialog to be dismissed, and otherwise it follows right after open.
 * open chooses between a view intent for the push's url and the game's launch intent.
 * START_NOT_STICKY means a killed service is not restarted to redeliver this intent.
 */
package com.zalvovan.push;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvovan.Log;
import com.zalvovan.push.impl.PushNetwork;
import com.zalvovan.util.Utils;

/**
 * Shows a push that GCMIntentService handled. With isShowPopup (the screen was off), a popup over
 * the screen with the push's title, text and popup image, whose OK opens the push; without it, the
 * target of a tap on the push's notification, which opens the push: its url, or else the game.
 */
public class GCMPopupService extends Service {
    private static final String TAG = GCMPopupService.class.getName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or one without extras, stops this start at once, and nothing is shown or
        // opened.
        final Bundle bundle = null == intent ? null : intent.getExtras();
        if (null == bundle) {
            stopSelf(startId);
        } else if (intent.getBooleanExtra("isShowPopup", false)) {
            // When the decoded title is null or empty, the application name is used instead.
            // Html.fromHtml renders any markup in the title and in the alert text.
            String title = GCMIntentService.decodeString(bundle.getString("title"));
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(TextUtils.isEmpty(title) ? Utils.getApplicationName(this) : Html.fromHtml(title))
                    .setMessage(Html.fromHtml(GCMIntentService.decodeString(bundle.getString("alert"))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            open(bundle);
                        }
                    });
            final String imageUrl = bundle.getString("pushPopupImageFilePath");
            // The image view is set on the builder, so it shows only if onGet runs before
            // builder.create() below.
            if (!TextUtils.isEmpty(imageUrl)) {
                // GCMIntentService starts the popup after this image was loaded, so it comes from
                // the file cache.
                PushNetwork.getBitmap(this, imageUrl, new PushNetwork.GetBitmapListener() {
                    @Override
                    public void onGet(int status, Bitmap bitmap) {
                        ImageView imageView = new ImageView(GCMPopupService.this);
                        imageView.setImageBitmap(bitmap);
                        builder.setView(imageView);
                    }
                });
            }
            AlertDialog dialog = builder.create();
            // A service has no activity window to attach a dialog to, so the dialog needs an
            // overlay window type. API 26 and later require TYPE_APPLICATION_OVERLAY, and older
            // versions use TYPE_SYSTEM_ALERT.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // OK, cancel and an outside tap all end in dismissal, so this start stops only once
            // the dialog is gone. Passing this start's id means that a newer start does not get
            // stopped by it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopSelf(startId);
                }
            });
            dialog.show();
        } else {
            // Without the popup the push is opened right away, and this start ends right after.
            open(bundle);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * A missing or empty url opens the game through its launch intent, and any other url opens as
     * an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
     * a service context.
     */
    final void open(Bundle bundle) {
        String url = bundle.getString("url");
        Intent intent = TextUtils.isEmpty(url) ? getPackageManager().getLaunchIntentForPackage(getPackageName()) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Log.d(TAG, "open " + intent);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is used only through startService with push
        // extras.
        return null;
    }
}
