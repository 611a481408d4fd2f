/*
 * Stand-in for LG U+ App Market's in-app billing library (com.cynetix.lguiab.LguIAPLib). The
 * market is not part of this project and nothing is paid: the purchase dialog is cancelled, on
 * the main looper as the market answers.
 */
package com.cynetix.lguiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cynetix.lguiab.vo.IAPLibSetting;
import com.cynetix.lguiab.vo.ProductItemInfo;
import com.cynetix.lguiab.vo.UseItemInfo;

import java.util.List;

public class LguIAPLib extends Activity {

    public interface OnClientListener {
        void lguIABonBuyVerifyComplete(String tid, String receiptData);

        boolean lguIABonItemQueryComplete();

        void lguIABonItemPurchaseComplete(String tid, String receiptData);

        void lguIABonDlgPurchaseCancel();

        void lguIABonItemUseQuery(UseItemInfo info);

        void lguIABonWholeQuery(List<ProductItemInfo> list);

        void lguIABonDlgClick();

        void lguIABonError(int errorCode, int errorType);

        void lguIABonItemAuthInfo(ProductItemInfo info);
    }

    /** Nothing to set up: the market is not here. */
    public void LguIAPLibInit(IAPLibSetting setting) {
    }

    public void lguIABpopPurchaseDlg(Activity activity, String appId, String productId, String arg1, String arg2, final IAPLibSetting setting) {
        new Handler(Looper.getMainLooper()).post(() -> setting.listener.lguIABonDlgPurchaseCancel());
    }
}
