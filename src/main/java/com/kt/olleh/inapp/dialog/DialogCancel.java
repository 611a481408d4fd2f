/*
 * Shows a translucent, dimmed dialog whose view tree UIParser builds from
 * /layout-hdpi/dialog_cancel.xml only when show is called, filling in an optional title, an HTML
 * message and up to buttonCount buttons. Callers construct it with a button count, then store the
 * title, message and per-button text and listeners through the setters before calling show. show
 * calls create_2, which looks views up by name through the same parser. Dismissing clears the
 * stored button arrays and resets the shared Purchase.Dialog_Mode field to -1.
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

public class DialogCancel extends Dialog{
	private Context mContext;
	/**
	 * Sizes both button arrays; zero or a negative count leaves them null, so setButton stores
	 * nothing and no buttons are shown.
	 */
	private int buttonCount = -1;
	private String title = null;
	private String message = null;
	private String[] buttonTexts = null;
	private DialogOnClickListener[] buttonOCLs = null;

	UIParser mParser;

	public DialogCancel(Context context, int buttonCount) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		this.buttonCount = buttonCount;

		if (this.buttonCount > 0) {
			buttonTexts = new String[this.buttonCount];
			buttonOCLs = new DialogOnClickListener[this.buttonCount];
		}
	}

	/**
	 * Views are built here rather than in the constructor, so values set after show do not reach
	 * the screen.
	 */
	public void show() {

		create_2();

		super.show();
	}

	public void dismiss() {
		// After this the arrays are null, so a later show sets no button text or listeners.
		unBind();
		Purchase.Dialog_Mode = -1;
		super.dismiss();
	}
	
	/**
	 * Returning false stops the search key from starting a search while the dialog is up.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	public void unBind(){
		if(buttonTexts != null){
			for(int i=0; i<buttonTexts.length; i++){
				buttonTexts[i] = null;
			}
			buttonTexts = null;
		}
		
		if(buttonOCLs != null){
			for(int i=0; i<buttonOCLs.length; i++){
				buttonOCLs[i] = null;
			}
			buttonOCLs = null;
		}
	}

	private View showMy(String file) {
		// create_2 keeps using this mParser to resolve view ids by name, so it must be the parser
		// that built the current layout.
		mParser = new UIParser(mContext);
		return mParser.Start(file);

	}

	private void create_2() {

		setContentView(showMy("/layout-hdpi/dialog_cancel.xml"));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;

		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		LinearLayout dialog_Title = (LinearLayout) findViewById(mParser.getID("dialog_Title"));
		((TextView) findViewById(mParser.getID("dialogAlertTitleTextView")))
				.setText(title);

		// The text is set first, but a null or empty title hides the whole title row.
		if (title == null || title.equals("")) {
			dialog_Title.setVisibility(View.GONE);
		}

		TextView tv = (TextView) findViewById(mParser.getID("dialog_MessageTextView"));
		
		if(message != null && message != ""){
			tv.setText(Html.fromHtml(message));
		}

		if (buttonCount > 0) {
			LinearLayout Button_Layout = (LinearLayout) findViewById(mParser.getID("Button_Layout"));

			Button_Layout.setVisibility(View.VISIBLE);

			// Only the first of the three button slots has an id in this layout
			String button[] = { "Button_1", null, null };
			// Holds one button per configured slot; with buttonCount 1, only index 0 is looked up,
			// by the id Button_1.
			Button[] showBT = new Button[buttonCount];

			for (int i = 0; i < showBT.length; i++) {
				showBT[i] = (Button) findViewById(mParser.getID(button[i]));
			}

			if (buttonTexts != null) {
				for (int i = 0; i < buttonCount; i++) {
					showBT[i].setVisibility(View.VISIBLE);
					showBT[i].setText(buttonTexts[i]);
				}
			}

			if (buttonOCLs != null) {
				for (int i = 0; i < buttonCount; i++) {
					showBT[i].setOnClickListener(buttonOCLs[i]);
				}
			}
		}

	}

	public void setTitle(CharSequence title) {
		// The value is only stored and is not passed to the base Dialog; a CharSequence that is
		// not a String makes this cast throw ClassCastException.
		this.title = (String) title;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void setButton(int buttonType, String buttonText,
			DialogOnClickListener onClickListener) {
		setButtonText(buttonType, buttonText);
		setButtonOCL(buttonType, onClickListener);
	}

	private void setButtonText(int buttonType, String buttonText) {

		// Out-of-range indexes are dropped without error: with buttonCount 1, buttonType 1 fails
		// length > buttonType, so nothing is stored.
		if (buttonTexts != null && buttonTexts.length > buttonType
				&& buttonType >= 0) {
			buttonTexts[buttonType] = buttonText;
		}
	}

	private void setButtonOCL(int buttonType,
			DialogOnClickListener onClickListener) {
		if (buttonOCLs != null && buttonOCLs.length > buttonType
				&& buttonType >= 0) {
			buttonOCLs[buttonType] = onClickListener;
		}
	}

}
