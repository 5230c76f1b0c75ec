package tv.guojiang.core.network.model;

/**
 * Reply of a binding call; its success is the reply itself.
 */
public class BindResult {
}
