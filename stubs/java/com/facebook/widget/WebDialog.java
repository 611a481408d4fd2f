/*
 * Stand-in for the Facebook SDK 3.x WebDialog (feed and requests dialogs). Shown, it acts as a
 * user who completes it (LocalGraph): the feed dialog posts the story and answers its post_id;
 * the requests dialog sends the request to every friend it offers and answers the request id and
 * to[i], or nothing when it has no one to offer.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.LocalGraph;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(Context context, String action, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = null;
                FacebookException error = null;
                try {
                    values = LocalGraph.dialog(action, session, parameters);
                } catch (FacebookException e) {
                    error = e;
                }
                dismiss();
                if (null != listener) {
                    listener.onComplete(values, error);
                }
            }
        });
    }

    private static class Builder<T extends Builder<T>> {
        private final Context context;
        private final String action;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, String action, Session session, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.session = session;
            this.parameters = null == parameters ? new Bundle() : parameters;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, session, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "feed", session, parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "apprequests", session, parameters);
        }
    }
}
