/*
 * A view that is handed the presenter, of type P, that drives it.
 */
package com.lormedex.feizao.base;

public interface BaseView<P> {

    void setPresenter(P presenter);
}
