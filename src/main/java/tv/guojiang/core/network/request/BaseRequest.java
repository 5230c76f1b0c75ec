package tv.guojiang.core.network.request;

/**
 * A request's parameters: the fields of a subclass, sent as a form under their JSON names.
 */
public class BaseRequest {
}
