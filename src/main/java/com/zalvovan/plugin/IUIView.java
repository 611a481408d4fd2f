/*
 * UI view plugin contract: show with a type and an optional listener, move to a position, and
 * close, inheriting ApplicationCallback and SessionCallback.
 */
package com.zalvovan.plugin;

import android.support.annotation.Nullable;

import com.zalvovan.UIView;
import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface IUIView extends ApplicationCallback, SessionCallback {
    void close();

    void setLocation(int x, int y);

    void show(int type, @Nullable UIView.UIViewListener listener);
}
