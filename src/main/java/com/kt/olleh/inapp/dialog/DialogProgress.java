/*
 * Builds a dialog that shows a spinning progress bar beside a message, over a background dimmed to
 * 70 percent. The constructor assembles the whole view and creates the dialog up front, and the
 * other methods only forward to it. Failures in show and dismiss are printed instead of thrown, so
 * callers never see them.
 */
package com.kt.olleh.inapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 메시지와 함께 Progress Bar를 보여주는 다이얼로그를 생성한다.
 */
public class DialogProgress {
	
	/**
	 * Created once in the constructor and never replaced, so every method below acts on this same
	 * instance.
	 */
	private Dialog dialog = null; 
	
	/** 
	 * @param context Context 값
	 * @param message Progress Bar와 함께 보여지는 메시지 
	 */
	public DialogProgress
	(Context context ,String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams
        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(param);

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // Filling the parent's height lets the centred text line up vertically with the progress
        // bar beside it.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setPadding(10, 10, 10, 10);
        tv.setText(message);
        
        ProgressBar pb = new ProgressBar(context);
        pb.setPadding(10, 10, 10, 10);
        
        // LinearLayout defaults to horizontal orientation, so adding the bar first puts it to the
        // left of the text.
        ll.addView(pb);
        ll.addView(tv);

        builder.setView(ll);
        dialog = builder.create();

        // The dim amount only takes effect once FLAG_DIM_BEHIND is added to the window below.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.7f; 
        dialog.getWindow().setAttributes(lp);        
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
	}

	public void show() {
		try {
			dialog.show();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}	
	
	public void dismiss() {
		try {
			dialog.dismiss();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}	
}
