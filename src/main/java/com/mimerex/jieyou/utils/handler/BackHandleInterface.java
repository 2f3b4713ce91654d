/*
 * Callback through which the currently selected BaseFragment is passed to its implementer.
 */
package com.mimerex.jieyou.utils.handler;

import com.mimerex.jieyou.ui.base.BaseFragment;

/**
 * 用来初始化获取当前fragment
 */
public interface BackHandleInterface {
    public void onSelectedFragment(BaseFragment baseFragment);
}
