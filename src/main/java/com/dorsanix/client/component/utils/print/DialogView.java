/*
 * Contract for a modal prompt: show and dismiss it, and set its texts and button actions through
 * setters that return the view so calls can be chained.
 */
package com.dorsanix.client.component.utils.print;

import android.view.View;

public interface DialogView {
    void showLoading();

    void dismissLoading();

    DialogView setTitle(String title);

    DialogView setContent(String content);

    DialogView setPour(String content);

    DialogView setLeftClick(View.OnClickListener leftClick);

    DialogView setRightClick(View.OnClickListener rightClick);

    DialogView setLeftText(String content);

    DialogView setRightText(String content);

    DialogView isShowCancel(boolean isShow);
}
