package tv.guojiang.core.network.response;

/**
 * A reply envelope with its data.
 */
public class DataResponse<T> extends BaseResponse {

    public T data;
}
