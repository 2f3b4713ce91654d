/*
 * Supplies ViewPager pages as LookMediaFragment instances, one per UploadElementBean from setData,
 * each given the bean, its index, the user id and the blog id as arguments. instantiateItem and
 * destroyItem only queue adds and removals on one shared transaction, and finishUpdate commits it
 * synchronously and clears it, so ids and data must be set before pages are requested.
 * setPrimaryItem flags the page being shown for menus and the user-visible hint. Pages are rebuilt
 * on every refresh only when the context is a PreviewActivity.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.main.media.activity.PreviewActivity;
import com.mimerex.jieyou.ui.main.media.fragment.LookMediaFragment;
import com.mimerex.jieyou.ui.main.media.fragment.PreviewFragment;
import com.mimerex.jieyou.utils.AppLog;

import java.util.List;

/**
 * 大图预览界面适配器
 */
public class LookMediaAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * Last page flagged visible; identity comparison with it decides whether setPrimaryItem
     * changes any flags.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Null between updates; the first add or removal of an update opens it and finishUpdate
     * commits and drops it.
     */
    private FragmentTransaction mCurTransaction;
    private List<UploadElementBean> data;
    private final Context mContext;
    /**
     * Both ids are read when each page is created, so setters called later affect only pages
     * created afterwards.
     */
    private String blogId;
    private String userId;

    public LookMediaAdapter(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference; call notifyDataSetChanged on the pager after changing it.
     */
    public void setData(List<UploadElementBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // No list yet means zero pages.
        return data == null ? 0 : data.size();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppLog.i("TemplatePagerAdapter", "instantiateItem : position == " + position);
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        LookMediaFragment item = new LookMediaFragment();
        // Out-of-range positions or an empty list leave the fragment without arguments.
        if (data != null && data.size() > 0 && data.size() > position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data.get(position));
            bundle.putInt("position", position);
            bundle.putString("userId", userId);
            bundle.putString("blogId", blogId);
            item.setArguments(bundle);
        }
        // Queued only; the fragment is placed in the container on the commit in finishUpdate.
        mCurTransaction.add(container.getId(), item, makeFragmentName(container.getId(), position));
        // Starts hidden until setPrimaryItem marks it as the shown page.
        item.setUserVisibleHint(false);
        return item;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        //清除 Glide 对该页图片的加载
        try {
            ImageView photoView = ((PreviewFragment) object).getPhotoView();
            Glide.with(mContext).clear(photoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both steps are queued and applied together when finishUpdate commits.
        mCurTransaction.detach((Fragment) object);
        mCurTransaction.remove((Fragment) object);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private String makeFragmentName(int viewId, int index) {
        // Container id and index are appended with no separator, e.g. id 12 and index 4 give
        // "android:switcher:124".
        return "android:switcher:" + viewId + index;
    }

    /**
     * 在预览界面中返回 POSITION_NONE，使刷新时所有页面重新创建
     *
     * @param object the object
     * @return the int
     */
    @Override
    public int getItemPosition(@NonNull Object object) {

        int position = ((Fragment) object).getArguments().getInt("position");
        // Only under PreviewActivity are pages rebuilt on notifyDataSetChanged; other hosts keep
        // existing pages.
        if (mContext instanceof PreviewActivity) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Nothing happens when the same page is reported again; otherwise flags move from the old
        // page to the new one.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            try {
                // Synchronous commit attaches queued pages before returning; allowing state loss
                // avoids an exception after the host has saved its state.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if the commit threw, so the next update opens a new transaction.
            mCurTransaction = null;
        }
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
