package net.zalvovan;

/**
 * Outcome of a call, as this package hands it to its listeners: the com.zalvovan result it copies.
 */
public class Result extends com.zalvovan.Result {
    public Result(int code, String message) {
        super(code, message);
    }

    public Result(com.zalvovan.Result result) {
        super(result.getDomain(), result.getCode(), result.getMessage());
    }
}
