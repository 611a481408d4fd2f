/*
 * Pairs a numeric billing response code with a message and reports success when the code equals
 * RESPONSE_OK, which is 0. The nested enum is the table of known codes. The int-only constructor
 * looks its message up in that table, while the (int, String) constructor accepts any text, so
 * getMessage need not match the table.
 */
package net.zalvovan.m.billing.pluto.refer;

public class NMIAPResult implements NMResult {

	int response;
	String message;

	/**
	 * An unlisted code still builds a result. For example, 0x0A has no constant, so the message
	 * becomes UnKnown Error and isSuccess returns false.
	 */
	public NMIAPResult(int response) {
		this.response = response;
		this.message = NMIAPResponse.getMessage(response);
	}
	
	public NMIAPResult(NMIAPResponse response) {
		this.response = response.getResponse();
		this.message = response.getMessage();
	}
	
	public NMIAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	@Override
	public int getResponse() {
		return this.response;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public boolean isSuccess() {
		// Only the code decides success; the message plays no part.
		return this.response == NMIAPResponse.RESPONSE_OK.getResponse();
	}

	/** Responses */
	public enum NMIAPResponse {
		/**
		 * Codes run from 0x00 to 0x09 for general results and from 0x10 to 0x12 for the group
		 * after the comment; 0x0A to 0x0F have no constant.
		 */
		RESPONSE_OK(0x00, "Success"),
		INITIALIZE_FAIL(0x01, "Initialize fail. Check your parameter if they are null."),
		PARAMETER_INVALIDATE(0x02, "Invailid intent data on purchase request activity. Check your parameter."),
		MARKET_ERROR(0x03, "Market error."),
		NO_SUPPORTED_API(0x04, "This API is not supported in this market."),
		PURCHASE_CANCELD(0x05, "Purchase is canceled."),
		EXCEPTION_OCCURE(0x06, "Exception description here."),
		TRANSACTION_DUPLICATE(0x07, "Duplicate transactions."),
		ENVIRONMENT_CHECK_FAIL(0x08, "Purchase environment check failed. Check your APP/APK status and account"),
		INITIALIZE_INCOMPLETE(0x09, "Initialize incompleted"),
		
		//-- MarbleStore
		ACCOUNT_CERTIFICATION_FAIL(0x10, "User Account Certification failed."),
		ACCOUNT_INVALID(0x11, "Invalid Account. You need to login to MarbleStore."),
		UNREG_APP(0x12, "App is not registed."),
		
		;;

		/** For setting response code. */
		private int response;

		/** Message */
		private String message;

		private NMIAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		/**
		 * Get response
		 * 
		 * @return Returns response code. returns <code>NMIAPResponse</code> enum item(int).
		 */
		public int getResponse() {
			return this.response;
		}

		/**
		 * Get current message of response
		 * 
		 * @return Returns response message.
		 */
		public String getMessage() {
			return this.message;
		}

		/**
		 * Scans values() in declaration order and returns the first constant with a matching code.
		 * Any code without a match yields UnKnown Error rather than null.
		 */
		public static String getMessage(int response) {
			NMIAPResponse[] responses = NMIAPResponse.values();
			for (int i = 0; i < responses.length; ++i) {
				if (responses[i].getResponse() == response) {
					return responses[i].getMessage();
				}
			}
			return "UnKnown Error";
		}
	}
}
