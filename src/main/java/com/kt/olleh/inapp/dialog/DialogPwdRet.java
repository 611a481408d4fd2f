/*
 * Shows a translucent, full-screen dialog whose layout is parsed from a bundled XML file by
 * UIParser each time it is shown. Callers first set the title, the message and up to the
 * constructor's button count of labels and click listeners, and show then copies these into the
 * parsed views. Because the views are built only in show, settings must be made before that call.
 * dismiss also clears the button data and resets the shared Purchase.Dialog_Mode to -1, while
 * close only hides the dialog.
 */
package com.kt.olleh.inapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kt.olleh.inapp.Purchase;
import com.kt.olleh.inapp.util.UIParser;

public class DialogPwdRet extends Dialog {

	private Context mContext;
	/**
	 * Replaced by the constructor's value; zero or less leaves both button arrays null, so
	 * setButton is ignored and no buttons are shown.
	 */
	private int buttonCount = -1;
	private String title = null;
	private String message = null;
	private String[] buttonTexts = null;
	private DialogOnClickListener[] buttonOCLs = null;
	
	/**
	 * The parser that built the content view also turns view names into IDs in create_2, so
	 * lookups must use this same instance.
	 */
	UIParser mParser;
	
	public DialogPwdRet(Context context, int btnCount) { 
		 
		super(context,android.R.style.Theme_Translucent_NoTitleBar);		
		
		this.mContext = context;
		this.buttonCount = btnCount;
		
        // Sizes both arrays to btnCount, so valid setButton indexes run from 0 to btnCount - 1.
        if (buttonCount > 0) {
        	buttonTexts = new String[buttonCount];
        	buttonOCLs = new DialogOnClickListener[buttonCount]; 
        } 
    }

	public void close() {
		super.dismiss();
	}
	
	/**
	 * The layout is rebuilt on every call. After dismiss, the button arrays are null, so a later
	 * show makes no buttons visible.
	 */
	public void show() {
		create_2();
		super.show();
	}

	public void dismiss() {	
		// Clears the button arrays first, so any setButton call after this is silently dropped.
		unBind();
		// Resets shared static state in Purchase, which close does not do.
		Purchase.Dialog_Mode = -1;
		super.dismiss();
	}

	public boolean onSearchRequested() { return false; }
	
	public void unBind() {
		if(buttonTexts != null) {
			for(int i = 0; i < buttonTexts.length; i++) {
				buttonTexts[i] = null;
			}		
			buttonTexts = null;
		}
		if(buttonOCLs != null) {
			for(int i = 0; i < buttonOCLs.length; i++) {
				buttonOCLs[i] = null;
			}		
			buttonOCLs = null;			
		}		
	}
	
	private View showMy(String xmlFile) {
		mParser = new UIParser(mContext);
		View v = mParser.Start(xmlFile);		
		return v;
	}

	private void create_2() {
		setContentView(showMy("/layout-hdpi/dialog_cancel.xml"));
		
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.7f; 
        getWindow().setAttributes(lp);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		// Title
		LinearLayout dialog_Title = (LinearLayout) findViewById(mParser.getID("dialog_Title"));
		
		TextView mTitle =  (TextView) findViewById(mParser.getID("dialogAlertTitleTextView"));
		mTitle.setText(title);
		// The whole title row is hidden when no title has been set.
		if(title==null || title.equals(""))dialog_Title.setVisibility(View.GONE);

		// Message
		TextView mMessage =  (TextView) findViewById(mParser.getID("dialog_MessageTextView"));
		if((null!=message)&&(message!="")){
			// The message is rendered as HTML, so "<b>Hi</b>" shows in bold.
			mMessage.setText(Html.fromHtml(message));
		}
		
		if(buttonCount > 0) {

			LinearLayout Button_Layout = (LinearLayout) findViewById(mParser.getID("Button_Layout"));
			
			Button_Layout.setVisibility(View.VISIBLE);
			

			Button[] buttons = new Button[buttonCount];
			String[] mButtonStr = new String[]{"Button_1", null, null};
			
			for(int i = 0; i < buttons.length; i++) {
				
				buttons[i] = (Button) findViewById(mParser.getID(mButtonStr[i]));				
			}
			
			// Each index i gets its text and listener from slot i; slots never set stay null.
			if(buttonTexts != null) {
				for(int i = 0; i < buttonCount; i++) {
					buttons[i].setVisibility(View.VISIBLE);
					buttons[i].setText(buttonTexts[i]);
				}
			}
			
			if(buttonOCLs != null) {
				for(int i = 0; i < buttonCount; i++) {
					buttons[i].setOnClickListener(buttonOCLs[i]);
				}
			}
		}
    }
	

	public void setTitle(CharSequence title) {
		// Only stored here and applied in create_2 when the dialog is shown.
		this.title = (String) title;		
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButton(int button, String buttonText, DialogOnClickListener OCL) {
		setButtonText(button, buttonText);
		setButtonOCL(button, OCL);
	}
	
	private void setButtonText(int button, String buttonText) {
		// An index out of range is ignored without an error; with btnCount 1, button 1 or -1
		// changes nothing.
		if((buttonTexts != null)&&(buttonTexts.length > button)&&(button >= 0)) {
			buttonTexts[button] = buttonText; 
		}
	}

	private void setButtonOCL(int button, DialogOnClickListener OCL) {
		if((buttonOCLs != null)&&(buttonOCLs.length > button)&&(button >= 0)) {
			buttonOCLs[button] = OCL; 
		}
	}

}
