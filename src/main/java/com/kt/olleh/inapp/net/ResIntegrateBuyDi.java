package com.kt.olleh.inapp.net;

import com.kt.olleh.inapp.util.Util;

import org.w3c.dom.Node;

/**
 * DI 구매 Response
 */
public class ResIntegrateBuyDi extends Response {
	
	/** 앱ID */
	public String mApp_id = null;
	/** 거래번호 */
	public String mSeq_key = null;
	/** DI아이디 */
	public String mDi_id = null;
	/** DI company ID */
	public String mCo_id = null;
	/** 비밀번호 실패 회수 */
	public String mPin_fail_cnt = null;
	/** 연결 Url */
	public String mUrl = null;
	
	/** 대칭키 */
	public String mSymmetric_key = null;
	
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmPin_fail_cnt() {
		return mPin_fail_cnt;
	}

	public void setmPin_fail_cnt(String mPin_fail_cnt) {
		this.mPin_fail_cnt = mPin_fail_cnt;
	}
	
	/**
	 * Response를 상속받은 각각의 서브 클래스에서 
	 * 자신 클래스의 맴버 변수들을 reset하기 위해 사용된다. 
	 */
	@Override
	public void clear()
	{
		// Resets every field of this class, including mSymmetric_key, before the base class clears
		// its own state, so a reused object keeps no values from an earlier response.
		mApp_id = null;
		mSeq_key = null;
		mDi_id = null;
		mCo_id = null;
		mPin_fail_cnt = null;
		mUrl = null;
		mSymmetric_key = null;
		
		super.clear();
		return;
	}
	
	/**
	 * Response를 상속받은 각각의 서브 클래스에서 
	 * 상태 및 결과 등의 응답 값을 제외한 실제 응답 값들을 파싱하기 위해 사용된다. 
	 * 매개변수로 들어오는 Node의 Name을 보고 사용가능한 응답 값이면 value를 취득한다. 
	 *
	 * @param	node		파싱을 수행할 Node.
	 * @return	boolean		처리한 tag인지 여부.
	 */
	@Override
	protected boolean searchValueTag(Node node)
	{
		// A null node or a null node name is reported as not handled instead of raising an error.
		if( node == null ) {
			return false;
		}
		
		String tag = null;		
		boolean res = false;
		
		// Names are compared ignoring case, so APP_ID and app_id both fill mApp_id. Any other tag
		// leaves every field unchanged and returns false.
		tag = node.getNodeName();
		if( tag == null ) {
			return false;
		}
		
		// 앱 ID
		if( tag.equalsIgnoreCase( "app_id" ) ) {
			mApp_id = this.getValue( node );
			res = true;
		}
		// 거래번호
		else if( tag.equalsIgnoreCase( "seq_key" ) ) {
			mSeq_key = this.getValue( node );
			res = true;
		}
		// DI아이디
		else if( tag.equalsIgnoreCase( "di_id" ) ) {
			mDi_id = this.getValue( node );
			res = true;
		}
		// DI company ID
		else if( tag.equalsIgnoreCase( "co_id" ) ) {
			mCo_id = this.getValue( node );
			res = true;
		}
		// 비밀번호 실패 회수
		else if( tag.equalsIgnoreCase( "pin_fail_cnt" ) ) {
			mPin_fail_cnt = this.getValue( node );
			res = true;
		}
		// 연결 Url
		else if( tag.equalsIgnoreCase( "url" ) ) {
			mUrl = this.getValue( node );
			res = true;
		}
		return res;
	}
	
	@Override
	public String toString()
	{	   
		StringBuffer sb = new StringBuffer();
		
		sb.append( super.toString() );
		
		// mSymmetric_key is not appended, so it never shows in this text.
		Util.addString(sb, "app_id", mApp_id);
		Util.addString(sb, "seq_key", mSeq_key);
		Util.addString(sb, "di_id", mDi_id);
		Util.addString(sb, "co_id", mCo_id);
		Util.addString(sb, "pin_fail_cnt", mPin_fail_cnt);
		Util.addString(sb, "url", mUrl);
		
		return sb.toString();
	}
}
