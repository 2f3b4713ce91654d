/*
 * A FragmentStatePagerAdapter over a caller-supplied list of MaterialFragment pages, using each
 * page's getTittle() as its tab title. setData replaces the list. getItemPosition returns
 * POSITION_NONE for fragments no longer in the list, so notifyDataSetChanged drops them.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mimerex.jieyou.ui.main.media.fragment.MaterialFragment;

import java.util.List;

/**
 * 定义一个类 ，继承自 FragmentStatePagerAdapter
 */

public class MaterialTabFragmentAdapter extends FragmentStatePagerAdapter {

    // 存储各页面 Fragment 的列表
    private List<MaterialFragment>mFragments;

    // 调用父类的含参构造
    public MaterialTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<MaterialFragment> fragments){
        mFragments = fragments;
     }

    @Override
    public int getItemPosition(Object object) {
        // With a null or empty list every page reports POSITION_UNCHANGED, so pages are removed
        // only when a non-empty replacement list lacks them.
        if (mFragments != null && !mFragments.isEmpty() && !mFragments.contains(object)){
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * Requires setData first, because a null list throws here. It calls onDestroy directly on
     * fragments that are still added, then empties the caller's list in place.
     */
    public void clear(){
        for (MaterialFragment fragment:mFragments){
            if (fragment != null && fragment.isAdded() ){
                fragment.onDestroy();
            }
        }
        mFragments.clear();
    }

    // 返回待显示 下标 position 的 Fragment
    @Override
    public MaterialFragment getItem(int position) {
        return mFragments.get(position);
    }

    // 返回待显示 下标 position 的 Fragment 的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTittle();
    }

    /*
      返回要实例化的总页数
    */
    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before setData.
        return mFragments == null ? 0 : mFragments.size();
    }

}
