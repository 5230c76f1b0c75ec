package tv.guojiang.core.network.exception;

/**
 * The server answered with an errno other than 0.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
