package tv.guojiang.core.network.request;

/**
 * A request for one page of a list; pages count from 0.
 */
public class ListRequest extends BaseRequest {

    public int page;
}
