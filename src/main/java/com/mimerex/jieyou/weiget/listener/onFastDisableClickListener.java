/*
 * Click listener that drops a click when FastClickUtils.isDoubleClick returns true and otherwise
 * forwards it to the subclass's onUserClick.
 */
package com.mimerex.jieyou.weiget.listener;

import android.view.View;

import com.mimerex.jieyou.utils.FastClickUtils;

public abstract class onFastDisableClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (FastClickUtils.isDoubleClick()) {
            return;
        }
        onUserClick(v);
    }

    protected abstract void onUserClick(View v);
}
