/*
 * Immutable outcome value: the public constructors fill in the missing domain or HTTP status with
 * defaults, and the getters and toString only read the final fields.
 */
package com.zalvovan;

/**
 * Outcome of an SDK call. Code 0 is success; other codes carry their domain in the high 16 bits
 * (0x1 server or network, 0x2 channel, 0x3 argument or state, 0x5 channel options, 0x6 OTP).
 */
public class Result {
    public static final String NETMARBLES_DOMAIN = "NETMARBLES_DOMAIN";

    public static final int SUCCESS = 0;
    /**
     * 131073 is 0x20001, which is the channel domain with low code 1.
     */
    public static final int CANCEL = 131073;
    public static final int LOGIN_FAIL = 131074;
    /**
     * GAME_TOKEN_NULL and CHANNEL_ID_NULL share 196609 (0x30001), so the code alone cannot tell
     * them apart.
     */
    public static final int GAME_TOKEN_NULL = 196609;
    public static final int CHANNEL_ID_NULL = 196609;
    public static final int ERROR = 196610;

    private final String domain;
    private final int code;
    private final String message;
    private final int httpStatusCode;

    public Result(int code, String message) {
        // Uses the default domain and HTTP status 0, which toString leaves out.
        this(NETMARBLES_DOMAIN, code, message, 0);
    }

    public Result(int code, String message, int httpStatusCode) {
        this(NETMARBLES_DOMAIN, code, message, httpStatusCode);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, message, 0);
    }

    private Result(String domain, int code, String message, int httpStatusCode) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success, whatever the domain or HTTP status.
        return SUCCESS == code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        // For example, Result(0, "Success") prints "Result{domain=NETMARBLES_DOMAIN, code=0,
        // message=Success}".
        return "Result{domain=" + domain + ", code=" + code + ", message=" + message
                + (0 == httpStatusCode ? "" : ", httpStatusCode=" + httpStatusCode) + "}";
    }
}
