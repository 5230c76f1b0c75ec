package tv.guojiang.core.network.request;

/**
 * A request for one page of a list; pages count from 0, pageSize items each (0: the server's size).
 */
public class ListRequest extends BaseRequest {

    public int page;
    public int pageSize;
}
