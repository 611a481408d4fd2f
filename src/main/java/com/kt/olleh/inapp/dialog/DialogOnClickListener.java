package com.kt.olleh.inapp.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog Button 클릭시 이벤트 처리를 위한 Class
 */
public class DialogOnClickListener implements View.OnClickListener {
	private Dialog mDialog;

	public DialogOnClickListener(Dialog mDialog) {
		this.mDialog = mDialog;
	}
	
	/**
	 * Dialog Button 클릭시 Dialog를 종료한다.
	 */
	@Override
	public void onClick(View v) {
		// A null dialog makes the click a no-op.
		if(mDialog != null) {
			// For a DialogNoEmail this also clears its button texts and listeners.
			mDialog.dismiss();
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}
}
