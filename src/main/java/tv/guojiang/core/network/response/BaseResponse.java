package tv.guojiang.core.network.response;

/**
 * The reply envelope: errno 0 is success, msg tells why not.
 */
public class BaseResponse {

    public int errno;
    public String msg;
}
