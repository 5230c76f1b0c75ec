/*
 * The paging operations of a banner that AutoPlayer drives.
 */
package com.lormedex.feizao.ui.widget.banner;

/**
 * AutoPlayer通过它翻页
 */
public interface AutoPlayCallback {
    void setCurrentPosition(int position);

    void showNext();

    int getCount();

    int getCurrentPosition();
}
