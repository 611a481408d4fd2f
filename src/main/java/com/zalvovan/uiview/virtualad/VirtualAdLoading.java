/*
 * Fullscreen translucent dialog shown while a virtual ad loads, with two states: loading (progress
 * bar) and retry (retry button). setLoadingView and setRetryView post their view changes to the
 * main looper and record the state they applied. onCreate and onConfigurationChanged both inflate
 * the layout, rebind the views and then reapply the recorded state, so the dialog keeps showing
 * the same state after a configuration change. Retry hands the stored arguments back to
 * VirtualAdvertising.show and dismisses this dialog.
 */
package com.zalvovan.uiview.virtualad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.VirtualAdvertising;
import com.zalvovan.util.Utils;

public class VirtualAdLoading extends ZalvovanDialog {
    private static final int LOADING = 0;
    private static final int RETRY = 1;

    VirtualAdLogData logData;
    Context context;
    /**
     * Starts as LOADING and is changed only inside the posted runnables. initView reads it to
     * decide which view to apply.
     */
    int currentState = LOADING;

    String url;
    boolean isModal;
    /**
     * logData, url, isModal and rect are kept only to pass back into VirtualAdvertising.show on
     * retry.
     */
    Rect rect;

    ProgressBar progressBar;
    TextView titleTextView;
    TextView contentTextView;
    Button retryButton;
    Button closeButton;

    public VirtualAdLoading(Context context, VirtualAdLogData logData, String url, boolean isModal, Rect rect) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context  = context;
        this.logData = logData;
        this.url = url;
        this.isModal = isModal;
        this.rect = rect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(context, "nm_virtual_ad_loading"));
        initView();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // The layout is inflated again and initView finds the new views, because the fields still
        // point at the replaced hierarchy.
        setContentView(Utils.getLayoutId(context, "nm_virtual_ad_loading"));
        initView();
    }

    private void initView() {
        // Layout, view and string ids are looked up by resource name through Utils rather than
        // through generated R fields.
        progressBar = (ProgressBar)findViewById(Utils.getViewId(context, "nm_virtual_ad_loading_progressbar"));
        titleTextView = (TextView)findViewById(Utils.getViewId(context,"nm_virtual_ad_loading_title_text"));
        contentTextView = (TextView)findViewById(Utils.getViewId(context,"nm_virtual_ad_loading_content_text"));
        retryButton = (Button)findViewById(Utils.getViewId(context, "nm_virtual_ad_loading_retry_button"));
        closeButton = (Button)findViewById(Utils.getViewId(context, "nm_virtual_ad_loading_close_button"));

        retryButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The retry starts a new show with the same arguments, then dismisses this dialog
                // instead of cancelling it.
                VirtualAdvertising.getInstance().show(logData, url, isModal, rect);
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so any cancel listener set on the dialog runs before
                // it closes.
                cancel();
            }
        });

        if(currentState == LOADING) {
            setLoadingView();
        }
        else {
            setRetryView();
        }
    }

    public void setLoadingView() {
        // Posting to the main looper lets callers use any thread. The views change, and the state
        // is recorded, only when the runnable runs.
        Handler loadingHandler = new Handler(Looper.getMainLooper());
        loadingHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);

                int titleId = Utils.getStringId(context, "nm_vad_loading_title");
                int contentId = Utils.getStringId(context, "nm_vad_loading_message");
                int closeId = Utils.getStringId(context, "nm_vad_close");

                titleTextView.setText(titleId);
                contentTextView.setText(contentId);
                closeButton.setText(closeId);

                // Recording the state here lets initView rebuild the loading view after a
                // configuration change.
                currentState = LOADING;
            }
        });
    }

    public void setRetryView() {
        Handler retryHandler = new Handler(Looper.getMainLooper());
        retryHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);

                int titleId = Utils.getStringId(context, "nm_vad_retry_title");
                int contentId = Utils.getStringId(context, "nm_vad_retry_message");
                int closeId = Utils.getStringId(context, "nm_vad_leave");

                titleTextView.setText(titleId);
                contentTextView.setText(contentId);
                closeButton.setText(closeId);

                // Recording the state here lets initView rebuild the retry view after a
                // configuration change.
                currentState = RETRY;
            }
        });
    }
}
