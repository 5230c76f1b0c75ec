package com.lormedex.feizao.view;

/**
 * A view showing one page state: SuperLoadingLayout.STATE_* (1 empty, 2 error, 3 loaded).
 */
public interface StatusView {

    void setStatus(int status);
}
