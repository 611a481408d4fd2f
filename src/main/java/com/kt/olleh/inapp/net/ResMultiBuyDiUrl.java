package com.kt.olleh.inapp.net;

import com.kt.olleh.inapp.util.Util;

import org.w3c.dom.Node;

/**
 * Response for the multi DI purchase URL call. Besides the fields it shares with
 * ResIntegrateBuyDi, it carries the MultiBuyDi payment parameters and the use authority key, all
 * kept as raw strings.
 */
public class ResMultiBuyDiUrl extends Response {
    /// 앱ID
    public String mApp_id = null;
    /// 거래번호
    public String mSeq_key = null;
    /// DI아이디
    public String mDi_id = null;
    /// DI company ID
    public String mCo_id = null;
    /// 비밀번호 실패 회수
    public String mPin_fail_cnt = null;
    /// 연결 Url
    public String mUrl = null;
    /// 대칭키
    public String mSymmetric_key = null;
	/// MultiBuyDi Param mOpcode
    public String mOpCode = null;
    /// MultiBuyDi Param paystoreid
    public String mPayStoreId = null;
    /// MultiBuyDi Param mOrderNo
    public String mOrderNo = null;
    /// MultiBuyDi Param mSessionId
    public String mSessionId = null;
    /// MultiBuyDi Param mPayAmount
    public String mPayAmount = null;
    /// MultiBuyDi Param mPayName
    public String mPayName = null;
    /// MultiBuyDi Param mGoodsID
    public String mGoodsID = null;
    /// MultiBuyDi Param mCustomerInfo
    public String mCustomerInfo = null;
    /// MultiBuyDi Param mEncriptionKeyId
    public String mEncriptionKeyId;
    /// MultiBuyDi Param mClientType
    public String mClientType = null;
    /// MultiBuyDi Param mReturnUrl
    public String mReturnUrl = null;
    
    /// Call Param mUseAuthorityKey
    public String mUseAuthorityKey = null;
    
    /**
     * Response를 상속받은 각각의 서브 클래스에서 
     * 자신 클래스의 맴버 변수들을 reset하기 위해 사용된다. 
     */
    @Override
    public void clear()
    {
        // Resets the response fields, the payment parameters and the authority key, then lets the
        // base class clear its shared state so the object can be reused for another response.
        mApp_id = null;
        mSeq_key = null;
        mDi_id = null;
        mCo_id = null;
        mPin_fail_cnt = null;
        mUrl = null;
        mOpCode = null;
    	mPayStoreId = null;
    	mOrderNo = null;
    	mSessionId = null;
    	mPayAmount = null;
    	mPayName = null;
    	mGoodsID = null;
    	mCustomerInfo = null;
    	mEncriptionKeyId = null;
    	mClientType = null;
    	mReturnUrl = null;
    	
    	mUseAuthorityKey = null;
        
        mSymmetric_key = null;
        
        super.clear();
        return;
    }
    
    /**
     * Response를 상속받은 각각의 서브 클래스에서 
     * 상태 및 결과 등의 응답 값을 제외한 실제 응답 값들을 파싱하기 위해 사용된다. 
     * 매개변수로 들어오는 Node의 Name을 보고 사용가능한 응답 값이면 value를 취득한다. 
     *
     * @param    node        파싱을 수행할 Node.
     * @return    boolean        처리한 tag인지 여부.
     */
    @Override
    protected boolean searchValueTag(Node node)
    {
        // A null node or a null node name counts as not handled, so false is returned without
        // touching any field.
        if( node == null ) {
            return false;
        }
        
        String tag = null;        
        boolean res = false;
        
        // Each name is matched ignoring case, so payStoreId, PAYSTOREID and paystoreid all fill
        // mPayStoreId. Only one branch can match, and an unknown tag changes nothing and returns
        // false.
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
        // MultiBuyDi Param mOpCode
        else if( tag.equalsIgnoreCase("opCode") ) {
            mOpCode = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mPayStoreId
        else if( tag.equalsIgnoreCase("payStoreId") ) {
            mPayStoreId = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mOrderNo
        else if( tag.equalsIgnoreCase("orderNo") ) {
            mOrderNo = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mPayAmount
        else if( tag.equalsIgnoreCase("payAmount") ) {
            // The amount is kept as a string here and is not parsed or range checked in this
            // class.
            mPayAmount = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mPayName
        else if( tag.equalsIgnoreCase("payName") ) {
            mPayName = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mGoodsID
        else if( tag.equalsIgnoreCase("goodsID") ) {
            mGoodsID = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mCustomerInfo
        else if( tag.equalsIgnoreCase("customerInfo") ) {
            mCustomerInfo = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mEncriptionKeyId
        else if( tag.equalsIgnoreCase("encriptionKeyId") ) {
            mEncriptionKeyId = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mClientType
        else if( tag.equalsIgnoreCase("clientType") ) {
            mClientType = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mReturnUrl
        else if( tag.equalsIgnoreCase("returnUrl") ) {
            mReturnUrl = this.getValue( node );
            res = true;
        }
        // MultiBuyDi Param mSessionId
        else if( tag.equalsIgnoreCase("sessionId") ) {
            mSessionId = this.getValue( node );
            res = true;
        }
        // Call useauthoritykey
        else if( tag.equalsIgnoreCase("useauthoritykey") ) {
            mUseAuthorityKey = this.getValue( node );
            res = true;
        }        
        
        return res;
    }
    
    @Override
    public String toString()
    {       
        // Base class values come first, then this class's values in a fixed order that differs
        // from the parse order, with sessionId printed right after orderNo.
        StringBuffer sb = new StringBuffer();
        
        sb.append( super.toString() );
        
        Util.addString(sb, "app_id", mApp_id);
        Util.addString(sb, "seq_key", mSeq_key);
        Util.addString(sb, "di_id", mDi_id);
        Util.addString(sb, "co_id", mCo_id);
        Util.addString(sb, "pin_fail_cnt", mPin_fail_cnt);
        Util.addString(sb, "url", mUrl);
        
        Util.addString(sb, "opCode", mOpCode);
        Util.addString(sb, "payStoreId", mPayStoreId);
        Util.addString(sb, "orderNo", mOrderNo);
        Util.addString(sb, "sessionId", mSessionId);
        Util.addString(sb, "payAmount", mPayAmount);
        Util.addString(sb, "payName", mPayName);
        Util.addString(sb, "goodsID", mGoodsID);
        Util.addString(sb, "customerInfo", mCustomerInfo);
        Util.addString(sb, "encriptionKeyId", mEncriptionKeyId);
        Util.addString(sb, "clientType", mClientType);
        Util.addString(sb, "returnUrl", mReturnUrl);
        
        // mSymmetric_key is not appended, so it never appears in this text.
        Util.addString(sb, "useauthoritykey", mUseAuthorityKey);
        
        return sb.toString();
    }
    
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
     * Accessors exist only for the URL, the PIN fail count and the amount. Other values are read
     * through the public fields.
     */
    public String getmPayAmount() {
        return mPayAmount;
    }

    public void setmPayAmount(String mPayAmount) {
        this.mPayAmount = mPayAmount;
    }
}
