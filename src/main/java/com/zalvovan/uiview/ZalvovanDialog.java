/*
 * A Dialog base that, when Configuration.IS_CLEAR_FULLSCREEN is true, keeps its window fullscreen
 * and watches layout passes to detect an on-screen keyboard. While the keyboard is up it drops
 * fullscreen and resizes the content, then restores fullscreen when the keyboard goes away. The
 * watcher is installed in onCreate and installed again by onResume and onConfigurationChanged, and
 * each time it replaces the listener added before.
 */
package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

public class ZalvovanDialog extends Dialog {
    private String TAG = ZalvovanDialog.class.getSimpleName();

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ZalvovanDialog(Context context) {
        super(context);
    }

    /**
     * The theme argument is not used; the dialog always gets Configuration.UIVIEW_DEFAULT_THEME.
     */
    public ZalvovanDialog(Context context, int theme) {
        super(context, Configuration.UIVIEW_DEFAULT_THEME);
    }

    /**
     * Leaving fullscreen with adjust-resize lets the dialog's content shrink above the keyboard.
     */
    final void keyboradOn() {
        Window window = this.getWindow();
        if(window == null) {
            Log.e(TAG, "window is null");
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    final void keyboardOff() {
        Window window = this.getWindow();
        if(window == null) {
            Log.e(TAG, "window is null");
            return;
        }

        // Clearing before setting leaves FLAG_FULLSCREEN set whatever the earlier state was.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void calculateSize() {
        if(Configuration.IS_CLEAR_FULLSCREEN == false) {
            Log.e(TAG, "Configuration.IS_CLEAR_FULLSCREEN is changed : false");
            return;
        }

        Window window = this.getWindow();
        if(window == null) {
            Log.e(TAG, "window is null");
            return;
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = window.getDecorView();
        if(decorView == null) {
            Log.e(TAG, "decordView is null");
            return;
        }

        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if(observer == null) {
            Log.e(TAG, "decordView is null");
            return;
        }

        ViewTreeObserver.OnGlobalLayoutListener globalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getRootView().getHeight();
                // With a root height of 2000 and a visible bottom of 1400 the gap is 600, above
                // 300, so the keyboard counts as shown. A bottom of 1950 gives 50, which counts as
                // hidden.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    keyboradOn();
                } else {
                    keyboardOff();
                }
            }
        };

        try {
            // Removing the previous listener keeps repeated resume and configuration calls from
            // stacking several listeners on one view tree.
            if (layoutListener != null) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
            observer.addOnGlobalLayoutListener(globalLayout);
            layoutListener = globalLayout;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        calculateSize();
    }

    public void onConfigurationChanged() {
        calculateSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calculateSize();
    }
}
