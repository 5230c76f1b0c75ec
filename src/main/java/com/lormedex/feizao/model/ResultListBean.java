package com.lormedex.feizao.model;

import java.util.List;

/**
 * A room socket frame whose data is a list of beans, of the class its command gives.
 */
public class ResultListBean extends Result {

    public List data;
}
