/*
 * Builds and shows a dimmed, translucent dialog from the same /layout-hdpi/dialog_cancel.xml
 * layout through UIParser, with an optional title, an HTML message and up to buttonCount buttons.
 * The constructor sizes the button arrays, the setters store the title, message and per-button
 * text and listeners, and show calls create_2 to inflate and fill the views before the window
 * appears. Button slots map to the layout ids Button_1 and Button_2 by index. dismiss clears the
 * stored arrays and sets the shared Purchase.Dialog_Mode to -1.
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

public class DialogEmailSend extends Dialog{
	private Context mContext;
	
	/**
	 * A count above zero allocates matching text and listener arrays; otherwise both stay null and
	 * button setup in create_2 is skipped.
	 */
	private int buttonCount = -1;
	private String title = null;
	private String message = null;
	private String[] buttonTexts = null;
	private DialogOnClickListener[] buttonOCLs = null;
	
	UIParser mParser;
	
	public DialogEmailSend(Context context, int buttonCount) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		this.buttonCount = buttonCount;
		
		if(this.buttonCount > 0){
			buttonTexts = new String[this.buttonCount];
			buttonOCLs = new DialogOnClickListener[this.buttonCount];
		}
	}
	
	public void show(){
		
		// Views exist only after this call, so the title, message and buttons must be set
		// beforehand.
		create_2();
		
		super.show();
	}
	
	public void dismiss(){
		// Nulls both arrays, so showing this dialog again would leave its buttons without text or
		// listeners.
		unBind();
		Purchase.Dialog_Mode = -1;
		super.dismiss();
	}
	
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
	
	private View showMy(String file){
		// A new parser is made for each inflation and kept in mParser so that getID resolves names
		// against this layout.
		mParser = new UIParser(mContext);
		return mParser.Start(file);
	}
	
	private void create_2(){

		setContentView(showMy("/layout-hdpi/dialog_cancel.xml"));		
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.7f;
		
		getWindow().setAttributes(lp);
		// The 0.7 dim amount takes effect only because FLAG_DIM_BEHIND is also added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
		LinearLayout dialog_Title = (LinearLayout)findViewById(mParser.getID("dialog_Title"));
		((TextView)findViewById(mParser.getID("dialogAlertTitleTextView"))).setText(title);
		
		// A null or empty title collapses the title row with GONE, so it takes no space.
		if(title == null || title.equals("")){
			dialog_Title.setVisibility(View.GONE);
		}
		
		TextView tv = (TextView)findViewById(mParser.getID("dialog_MessageTextView"));
		if(message != null && message !=""){
			tv.setText(Html.fromHtml(message));
		}
		
		if(buttonCount > 0){
			LinearLayout Button_Layout = (LinearLayout)findViewById(mParser.getID("Button_Layout"));
			
			Button_Layout.setVisibility(View.VISIBLE);
			
			// Only the first two of the three button slots have ids in this layout
			String button[] = {"Button_1", "Button_2", null};
			// With buttonCount 2, index 0 is found by Button_1 and index 1 by Button_2, and both
			// are made visible below.
			Button[] showBT = new Button[buttonCount];
			
			for(int i=0; i<showBT.length; i++){
				showBT[i] = (Button)findViewById(mParser.getID(button[i]));
			}
		
			if(buttonTexts != null){
				for(int i=0; i<buttonCount; i++){
					showBT[i].setVisibility(View.VISIBLE);
					showBT[i].setText(buttonTexts[i]);
				}
			}
			
			if(buttonOCLs != null){
				for(int i=0; i<buttonCount; i++){
					showBT[i].setOnClickListener(buttonOCLs[i]);
				}
			}
		}
		
	}
	
	public void setTitle(CharSequence title){
		// This stores the value without calling the base Dialog setTitle; passing a non-String
		// CharSequence throws ClassCastException.
		this.title = (String) title;		
	}
	
	
	public void setMessage(String msg){
		this.message = msg;
	}

	public void setButton(int buttonType, String buttonText, DialogOnClickListener onClickListener){
		setButtonText(buttonType, buttonText);
		setButtonOCL(buttonType, onClickListener);
	}
	
	private void setButtonText(int buttonType, String buttonText){
		
		// The bounds check ignores invalid slots: for buttonCount 2, buttonType -1 or 2 leaves the
		// array unchanged.
		if(buttonTexts !=null && buttonTexts.length >buttonType && buttonType >= 0){
			buttonTexts[buttonType] = buttonText;
		}
	}
	
	private void setButtonOCL(int buttonType, DialogOnClickListener onClickListener){
		if(buttonOCLs !=null && buttonOCLs.length >buttonType && buttonType >= 0){
			buttonOCLs[buttonType] = onClickListener;
		}
	}
	
	
}
