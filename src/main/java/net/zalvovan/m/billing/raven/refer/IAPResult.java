/*
 * Pairs an integer response code with a message. Codes defined in IAPResponse get their fixed
 * message; any other code gets a generic one.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * Result of an IAP call: a response code and its message. Only RESPONSE_OK is a success.
 */
public class IAPResult {
    private int response;
    private String message;

    public IAPResult(IAPResponse response) {
        this(response.getResponse(), response.getMessage());
    }

    /**
     * Looks the message up by code, so 0x03 gives "Market error." and the undefined 0x04 gives
     * "Unknown error."
     */
    public IAPResult(int response) {
        this(response, IAPResponse.getMessage(response));
    }

    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Compares only the code, so new IAPResult(0, "x") also counts as a success.
     */
    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * Codes from 0x20 upward are billing-server failures. 0x04 and 0x08 to 0x1F have no entry.
     */
    public enum IAPResponse {
        RESPONSE_OK(0x00, "Success"),
        INITIALIZE_FAIL(0x01, "Initialize fail. Check your parameter if they are null."),
        PARAMETER_INVALIDATE(0x02, "Invalid parameter. Check your parameter."),
        MARKET_ERROR(0x03, "Market error."),
        PURCHASE_CANCELD(0x05, "Purchase is canceled."),
        EXCEPTION_OCCURE(0x06, "Exception occurred."),
        NO_DATA(0x07, "No data."),
        BILL_SERVER_ERROR(0x20, "Billing server error."),
        BILL_REGIST_ERROR(0x21, "Billing regist error."),
        BILL_VERIFY_ERROR(0x22, "Billing verify error.");

        private int response;
        private String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Scans every value in order and returns the first match.
         */
        static String getMessage(int response) {
            for (IAPResponse value : values()) {
                if (value.response == response) {
                    return value.message;
                }
            }
            return "Unknown error.";
        }
    }
}
