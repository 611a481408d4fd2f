package com.cynetix.lguiab.manager.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cynetix.lguiab.LguIAPLib;
import com.cynetix.lguiab.common.Defines.IAP_URI;
import com.cynetix.lguiab.manager.net.NetworkManager;
import com.cynetix.lguiab.util.CreateXML;
import com.cynetix.lguiab.util.Logger;
import com.cynetix.lguiab.vo.MessageInfo;

/**
 * Runs one purchase-receipt verification off the UI thread: doInBackground builds an XML request
 * and sends it, then onPostExecute routes the returned MessageInfo to the client listener held by
 * LguIAPLib. The execute parameters are not read, so all inputs come from the constructor.
 */
public class ReqBuyVerifyJob extends AsyncTask<String, Integer, MessageInfo>{
	/**
	 * Used to build and send the request, and cast to Activity on the popup paths, so a caller
	 * that can reach those paths must pass an Activity or the cast throws ClassCastException.
	 */
	private Context mContext = null;
	
	private String mAppId = null;
	private String mPId = null;
	private String mUkey = null;
	private String mTxid = null;
	
	/**
	 * 
	 * @param ctx			Android context
	 * @param Aid			Application ID
	 * @param Pid			Product ID
	 * @param tmpUkey       Purchase key to verify
	 * @param tmpTxid       Transaction ID to verify
	 */
	public ReqBuyVerifyJob(Context ctx, String Aid, String Pid, String tmpUkey, String tmpTxid){
		mContext = ctx;
		
		mAppId = Aid;
		mPId = Pid;
		mUkey = tmpUkey;
		mTxid = tmpTxid;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
    protected void onPreExecute(){
    	super.onPreExecute();
    	
    }

	@Override
	protected MessageInfo doInBackground(String... params){
		MessageInfo localResult = null;
		
		// If the XML cannot be built, the network call is skipped and the result stays null, which
		// onPostExecute reports as status 9005.
		String xmlFormat = CreateXML.buyVerify(mContext, mPId, mAppId, mUkey, mTxid);
		
		if(xmlFormat != null)
			localResult = NetworkManager.iapProcess(mContext, IAP_URI.BUY_VERIFY, xmlFormat);
		else
			localResult = null;
		
		return localResult;
	}
	
	@Override
	protected void onPostExecute(MessageInfo result){
		if(result != null) {
			// Status 0 means verified; the listener gets the key and transaction id read from the
			// response, not the constructor fields.
			if(result.getStatus() == 0){
				LguIAPLib.getContextOnClinetListener().lguIABonBuyVerifyComplete(result.getUKey(), result.getTXid());
			}
			else{
				// Statuses 9001 and 9002 get a fixed popup message and report result code 1 in
				// place of the server's result code.
				if(result.getStatus() == 9001 || 
				   result.getStatus() == 9002){
					//Network Setting Error Msg				
					LguIAPLib.setFlowType("ErrorDlg");
					LguIAPLib.showPopupDlg((Activity) mContext,
		                       "\uad6c\ub9e4\uc601\uc218\uc99d \uc778\uc99d \uc5d0\ub7ec", 
		                       "\ud655\uc778", 
		                       "\ub124\ud2b8\uc6cc\ud06c \uc5d0\ub7ec\uc785\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \uc7ac\uc2e4\ud589 \ud574\uc8fc\uc138\uc694");
					
					LguIAPLib.getContextOnClinetListener().lguIABonError(1, result.getStatus());
				}
				else if(result.getStatus() != 32 && 
						result.getStatus() != 33){					
					// Any other status except 32 and 33 shows the server's own message in the
					// popup.
					LguIAPLib.setFlowType("ErrorDlg");
					LguIAPLib.showPopupDlg((Activity) mContext,
		                       "\uad6c\ub9e4\uc601\uc218\uc99d \uc778\uc99d \uc5d0\ub7ec", 
		                       "\ud655\uc778", 
		                       result.getMsg());
					
					LguIAPLib.getContextOnClinetListener().lguIABonError(result.getResultCode(), result.getStatus());
				}
				else{
					// statuses 32 and 33 are reported without a popup
					LguIAPLib.getContextOnClinetListener().lguIABonError(result.getResultCode(), result.getStatus());
				}
			}
		}
		else{
			// A null result from either the XML build or the network call ends here and is
			// reported as result code 1, status 9005.
			Logger.i("[Error] XML CREATE error UKEY is null.");
			
			LguIAPLib.getContextOnClinetListener().lguIABonError(1, 9005);
		}
	}
}
