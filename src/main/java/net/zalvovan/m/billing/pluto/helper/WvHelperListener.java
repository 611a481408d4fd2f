package net.zalvovan.m.billing.pluto.helper;

/**
 * Rolling Web View Listener
 */
public interface WvHelperListener 
{
	/**
	 * When the base url page has finished loading for the first time, will be called by WvHelper.
	 * 
	 * @param code response
	 * @param msg message
	 */
	public void onInitialize(WvHelperResponse code, String msg);
	
	/**
	 * When a page has finished loading, will be called by WvHelper.
	 * 
	 * @param code response
	 * @param msg message
	 */
	public void onPaymentFinish(WvHelperResponse code, String msg);
	
	/**
	 * payment complete, will be called by WvHelper.
	 * 
	 * @param code response
	 * @param msg message
	 */
	public void onPaymentComplete(WvHelperResponse code, String msg);
	
	/**
	 * when occure the error, will be called by WvHelper.
	 * 
	 * @param code response
	 * @param msg message
	 */
	public void onPaymentError(WvHelperResponse code, String msg);

	/**
	 * Result codes passed to listener callbacks. NORMAL_OK (100) comes with every finished page,
	 * and RESPONSE_OK (200) marks initialisation or completion.
	 */
	public enum WvHelperResponse {
		NORMAL_OK(100, "Normal"),
		RESPONSE_OK(200, "Success"),
		PARAMETER_INVALIDATE(204, "Invailid data on purchase request. Check your parameter."),
		INITIALIZE_FAIL(300, "Initialize fail."),
		EXCEPTION_OCCURE(400, "Exception description here."),
		PROTOCOL_ERROR(500, "An occurred protocol error."),
		PAYMENT_FAIL(600, "Process to payment failed."),
		PAYMENT_CANCEL(700, "Process to payment canceled.");
		
		private int response;
		private String message;
		
		WvHelperResponse(int res, String msg) {
			response = res;
			message = msg;
		}
		
		public int getResponse() {
			return response;
		}
		
		public String getMessage() {
			return message;
		}
		
		/**
		 * A linear scan by numeric code. A code with no match returns UnKnown Error, never null.
		 */
		public static String getMessage(int type) {
			WvHelperResponse[] values = WvHelperResponse.values();
			for (int index = 0; index < values.length; ++index) {
				if (values[index].getResponse() == type) {
					return values[index].getMessage();
				}
			}
			return "UnKnown Error"; 
		}
	}
}
