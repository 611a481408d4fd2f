/*
 * Shows a reward message dialog with a title, a description and a close button, picking a portrait
 * or landscape layout from the current orientation. The three setters only store strings, and
 * adjustLayout copies them into the views, so the setters must be called before the dialog is
 * created. onCreate and onConfigurationChanged both run adjustLayout, which rebuilds the view tree
 * each time, and dismiss drops the activity reference.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class RewardReviewDialog extends ZalvovanDialog {

    private String rewardTitle;
    private String rewardDesc;
    private String buttonClose;

    private Activity activity;

    public RewardReviewDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    public void setRewardTitle(String rewardTitle) {
        this.rewardTitle = rewardTitle;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public void setButtonClose(String buttonClose) {
        this.buttonClose = buttonClose;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value has a zero alpha byte, so the window background drawable is fully transparent.
        int color = 0x00ff00;
        getWindow().setBackgroundDrawable(new ColorDrawable(color));

        adjustLayout();
    }

    private void adjustLayout() {

        // Orientation is read from the application context's configuration; any value other than
        // portrait, including undefined, uses the landscape layout.
        if (activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_portrait"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_landscape"));
        }

        // setContentView replaces the whole view tree, so the texts and the click listener are
        // applied again on every call.
        TextView title = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(),"id", "dialog_title"));
        title.setText(rewardTitle);

        TextView desc = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(),"id", "dialog_message"));
        desc.setText(rewardDesc);

        Button close = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(),"id", "dialog_confirm"));
        close.setText(buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling cancel() before dismiss() lets a cancel listener see the user's close.
                cancel();
                dismiss();
            }
        });

    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Re-inflates the layout for the new orientation, reapplying the strings kept in the
        // fields.
        adjustLayout();
    }

    @Override
    public void dismiss() {
        // adjustLayout reads activity, so no layout rebuild may run after dismissal.
        activity = null;
        super.dismiss();
    }

}
