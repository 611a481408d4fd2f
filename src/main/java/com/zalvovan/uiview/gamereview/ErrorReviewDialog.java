/*
 * Shows a review-reward error message with one confirm button that closes the dialog. The layout
 * is chosen from the current orientation and rebuilt on each configuration change. dismiss clears
 * the held activity, so adjustLayout relies on being called only before dismissal.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ErrorReviewDialog extends ZalvovanDialog {

    private Activity activity;

    public ErrorReviewDialog(Activity _activity) {
        super(_activity, 0);

        activity = _activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fully transparent (alpha 0) window background
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        adjustLayout();
    }

    private void adjustLayout() {
        if (activity.getApplicationContext().getResources().getConfiguration().orientation ==
                android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_portrait"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_landscape"));
        }

        Button close = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs first so that a cancel listener set by the caller is notified before
                // the dialog goes away.
                cancel();
                dismiss();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.zalvovan.uiview.ZalvovanDialog#onConfigurationChanged()
     */
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // setContentView replaces the views, so the confirm button's listener is attached again.
        adjustLayout();
    }

    /*
     * (non-Javadoc)
     * @see com.zalvovan.uiview.ZalvovanDialog#dismiss()
     */
    public void dismiss() {
        activity = null;
        super.dismiss();
    }
}
