/*
 * Stand-in for LG U+ App Market's library setting (com.cynetix.lguiab.vo.IAPLibSetting): it
 * carries the listener that gets the market's answers.
 */
package com.cynetix.lguiab.vo;

import android.content.Context;

import com.cynetix.lguiab.LguIAPLib.OnClientListener;

public class IAPLibSetting {
    public final OnClientListener listener;

    public IAPLibSetting(Context context, String appId, String arg1, String arg2, boolean arg3, OnClientListener listener) {
        this.listener = listener;
    }
}
