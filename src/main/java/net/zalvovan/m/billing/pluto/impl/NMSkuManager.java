/*
 * Fetches the product (SKU) list for a charge type and returns it through a caller's listener.
 * requestSkuList stores the listener, works out the country, language and state codes, and passes
 * them with the paging bounds to Network.sendSkuList. The reply comes back to mListCallback, which
 * maps each MSSkuData into an NMIAPSku and forwards a result code plus the list to the stored
 * listener. The static context and the single listener field are shared state, so a later
 * constructor or request replaces what an earlier one set.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.pluto.helper.DeviceInfo;
import net.zalvovan.m.billing.pluto.helper.DeviceManager;
import net.zalvovan.m.billing.pluto.helper.LocationInfo;
import net.zalvovan.m.billing.pluto.network.Network;
import net.zalvovan.m.billing.pluto.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.pluto.network.data.MSSkuData;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult;
import net.zalvovan.m.billing.pluto.refer.NMIAPSku;

public class NMSkuManager {
    private static final String TAG = "NMSkuManager";

    /**
     * Static, so every NMSkuManager shares it and each new instance overwrites the context used by
     * all of them.
     */
    private static Context mContext = null;
    private ProgressDialog mLoading;
    private Network mNetwork;

    private static final String SKU_URL = "https://msapi-dev.pay-net.example/product/list";

    public interface OnSkuListener {
        public void onSkuList(NMIAPResult result, List<NMIAPSku> skuList);
    }

    public NMSkuManager(Context context) {
        mContext = context;
        mNetwork = new Network(mContext);
    }

    /**
     * Only the latest listener is kept; the callback reads this field when the reply arrives, so
     * if a second request is made before the first reply, both replies go to the second listener.
     */
    OnSkuListener mSkulistener;

    /**
     * fromNum and toNum go to sendSkuList unchanged, with no range check here.
     */
    public void requestSkuList(String chargeType, String nationCd, String langCd, int fromNum, int toNum, OnSkuListener listener) {
        mSkulistener = listener;
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(mContext);
        LocationInfo locationInfo = new LocationInfo();
        // getLocation runs before getStateCode is read below, which supplies the state code for
        // the request.
        locationInfo.getLocation(mContext);

        String CC = "";
        String LC = "";
        String LSTATE = "";

        // fall back to the device's country and culture code when none is given
        if(nationCd != null && nationCd.length() > 0) {
            CC = nationCd;
        } else {
            CC = deviceInfo.getDeviceContry();
        }

        // Same rule as for the country: a null or empty langCd, such as "", falls back to the
        // device culture code.
        if(langCd != null && langCd.length() > 0) {
            LC = langCd;
        } else {
            LC = deviceInfo.getCultureCode();
        }

        LSTATE = locationInfo.getStateCode();

        // Nothing is returned here; the result is delivered later through mListCallback.
        mNetwork.sendSkuList(SKU_URL, CC, chargeType ,LC, LSTATE, fromNum, toNum, mListCallback);
    }

    // 이 부분은 NMIAPSku 데이터 클래스로 리턴값을 변환하기 위해  필요함
    private OnSkuListCallback mListCallback = new OnSkuListCallback() {
        @Override
        public void onSkuList(int error, List<MSSkuData> skuList) {
            List<NMIAPSku> nmiapSkuList = null;
            NMIAPResult result = null;
            // Only error 0 counts as success; any other value gives MARKET_ERROR with a null list,
            // not an empty one.
            if (error == 0) {
                result = new NMIAPResult(NMIAPResult.NMIAPResponse.RESPONSE_OK);
                nmiapSkuList = new ArrayList<NMIAPSku>();
                // Copies nine fields per item; an empty skuList yields an empty list with
                // RESPONSE_OK.
                for(int i=0; i<skuList.size(); i++){
                    NMIAPSku nmiapSku = new NMIAPSku();
                    nmiapSku.setAmount(skuList.get(i).getAmount());
                    nmiapSku.setChargeType(skuList.get(i).getChargeType());
                    nmiapSku.setCurrencyCd(skuList.get(i).getCurrencyCd());
                    nmiapSku.setCurrencySymbol(skuList.get(i).getCurrencySymbol());
                    nmiapSku.setDispName(skuList.get(i).getDispName());
                    nmiapSku.setDispNote(skuList.get(i).getDispNote());
                    nmiapSku.setLangCd(skuList.get(i).getLangCd());
                    nmiapSku.setNationCd(skuList.get(i).getNationCd());
                    nmiapSku.setProductId(skuList.get(i).getProductId());

                    nmiapSkuList.add(nmiapSku);
                }
            } else {
                result = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
            }

            mSkulistener.onSkuList(result, nmiapSkuList);
        }
    };
}
