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

/**
 * 입력된 조건에 따라서 알맞은 Dialog를 생성해서 보여준다.
 */
public class DialogNoEmail extends Dialog {
	UIParser mParser;
	public static int config = -1;
	private int buttonCount = -1;	// 설정된 Button의 갯수를 나타낸다.
	private String title = null;
	private String message = null;
	private String[] buttonTexts = null;	// Button Text
	private DialogOnClickListener[] buttonOCLs = null;	// Button Click Event
	private Context mContext;

	/**
	 * Dialog 생성
	 * @param context Context
	 * @param n Button 갯수 
	 */
	public DialogNoEmail(Context context, int n) {
		// Without a count above zero the button arrays stay null, so setButton ignores every index
		// and the button layout is never shown.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		mContext = context;
		buttonCount = n;
		if (buttonCount > 0) {
			// Button의 갯수만큼 쌓을수 있는 Array를 설정
			buttonTexts = new String[buttonCount];
			buttonOCLs = new DialogOnClickListener[buttonCount];
		}
	}
	
	/**
	 * 화면 전환시 Config 값을 저장
	 * @param _config
	 */
	public void changeConfig(int _config){
		// close() is used rather than dismiss() so the button texts, listeners and
		// Purchase.Dialog_Mode survive and show() can rebuild the layout for the new
		// configuration.
		config = _config;
		close();
		show();
	}
	
	@Override
	public void show() {
		// The layout is rebuilt from the current fields on every show, so setter calls made while
		// showing take effect only on the next show.
		createContent();	// 조건(Button갯수, Button Text, OCL 등)에 맞게 화면을 구성
		super.show();
	}
	
	@Override
	public void dismiss() {
		// Clears texts and listeners, so a later show() sets no button text or click handling.
		unBind();
		Purchase.Dialog_Mode = -1;
		super.dismiss();
	}
	
	/**
	 * Dialog 종료
	 */
	public void close(){
		super.dismiss();
	}
	
	/*
	 * @see android.app.Dialog#onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search key while the dialog is up.
		return false;
	}
	
	/**
	 * 현재 Dialog에서 사용중인 자원을 해제
	 */
	public void unBind(){
		int i = 0;
		if(buttonTexts != null){
			for(i=0;i<buttonTexts.length;i++){
				buttonTexts[i] = null;
			}
			buttonTexts = null;
		}
		
		if(buttonOCLs != null){
			for(i=0; i<buttonOCLs.length; i++){
				buttonOCLs[i] = null;
			}
			buttonOCLs = null;
		}
	}
	
	/**
	 * XML Layout을 이용해서 View를 생성한다.
	 * @param View 적용하고자하는 XML 파일의 경로
	 * @return View
	 */
	private View showMy(String View){
		View mView = null;
		// A new parser is built per call and kept in mParser, which createContent needs for every
		// getID lookup after setContentView.
		mParser = new UIParser(this.mContext);
		
		mView = mParser.Start(View);
		return mView;
	}
	
	/**
	 * Dialog 화면을 구성한다.
	 */
	private void createContent() {
		int i = 0;
		Button[] buttons = null;
		// 첫 번째 Button의 ID만 지정되어 있다.
		String[] buttonIDs = {
				"Button_1"
				,null
				,null
		};

		/* Dialog Layout 설정 */
		setContentView(showMy("/layout-hdpi/dialog_cancel.xml"));


		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		// 0.7 darkens the content behind the dialog to 70% dim once FLAG_DIM_BEHIND is set.
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		LinearLayout ll_Title = (LinearLayout) findViewById(mParser.getID("dialog_Title"));

		/* Title 설정 */
		TextView tilteView = (TextView) findViewById(mParser.getID("dialogAlertTitleTextView"));
		tilteView.setText(title);

		/*  Title이 Null 혹은 공백인 경우 Title 항목을 감춘다. */

		if(title == null || title.equals("")) {
			ll_Title.setVisibility(View.GONE);
		}

		/* Message 설정 */
		TextView messageView = (TextView) findViewById(mParser.getID("dialog_MessageTextView"));

		if(message != null && message != "") {
			messageView.setText(Html.fromHtml(message));
		}

		if(buttonCount > 0) {
			/* Button Layout을 사용하는 경우 Button Layout 만 보여준다 */
			LinearLayout ll_btnLayout = (LinearLayout) findViewById(mParser.getID("Button_Layout"));
			ll_btnLayout.setVisibility(View.VISIBLE);

			buttons = new Button[buttonCount];

			/* Button 추가 */
			for(i=0; i<buttons.length; i++) {
				buttons[i] = (Button) findViewById(mParser.getID(buttonIDs[i]));
			}

			if(buttonTexts != null) {
				/* Button에 Text를 설정하고 Default로 보여줌 */
				for(i=0; i<buttonCount; i++) {
					buttons[i].setVisibility(View.VISIBLE);
					buttons[i].setText(buttonTexts[i]);
				}
			}

			if(buttonOCLs != null) {
				for(i=0; i<buttonCount; i++) {
					buttons[i].setOnClickListener(buttonOCLs[i]);
				}
			}
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The cast requires a String; any other CharSequence throws ClassCastException.
		this.title = (String) title;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	/**
	 * Dialog Button 설정
	 * @param index Button Index
	 * @param text Button Text
	 * @param oclListener Button Click Event
	 */
	public void setButton(int index, String text, DialogOnClickListener oclListener){
		setButtonText(index, text);
		setButtonOCL(index, oclListener);
	}
	
	/**
	 * Dialog Button의 Name 설정
	 * @param index Button Index
	 * @param text Button Text
	 */
	private void setButtonText(int index, String text) {
		// An index outside 0..buttonCount-1 is silently ignored.
		if((buttonTexts != null) && (buttonTexts.length>index) && (index>=0)){
			buttonTexts[index] = text;
		}
	}
	
	/**
	 * Dialog Button의 이벤트 설정
	 * @param index Button Index
	 * @param oclListener Click Event
	 */
	private void setButtonOCL(int index, DialogOnClickListener oclListener) {
		if((buttonOCLs != null) && (buttonOCLs.length>index) && (index>=0)){
			buttonOCLs[index] = oclListener;
		}
	}
}
