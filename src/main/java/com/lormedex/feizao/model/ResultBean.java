package com.lormedex.feizao.model;

/**
 * A room socket frame whose data is one bean, of the class its command gives.
 */
public class ResultBean extends Result {

    public Object data;
}
