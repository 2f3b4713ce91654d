/*
 * Supplies ViewPager pages as EditPhotoFragment instances, one per MediaBean in the list given to
 * setData, passing each fragment the bean, its index and the blog id as arguments. Fragment adds
 * and removals from instantiateItem and destroyItem collect in one shared pending transaction,
 * which finishUpdate commits at once and then clears, so setData and setBlogId must be called
 * before the pager asks for pages. setPrimaryItem moves the menu-visibility and user-visible flags
 * to the page being shown. getItemPosition makes the pager rebuild all pages on refresh when
 * hosted by the edit or preview activity.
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
import com.mimerex.jieyou.ui.main.media.activity.EditPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.PreviewActivity;
import com.mimerex.jieyou.ui.main.media.fragment.EditPhotoFragment;
import com.mimerex.jieyou.ui.main.media.fragment.PreviewFragment;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.utils.AppLog;

import java.util.List;

/**
 * 大图预览界面适配器
 */
public class EditPhotoAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * The page currently flagged visible; compared by identity in setPrimaryItem so the flags only
     * flip when the shown page changes.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; null between updates, created
     * lazily by whichever runs first, then committed and reset in finishUpdate.
     */
    private FragmentTransaction mCurTransaction;
    private List<MediaBean> data;
    private final Context mContext;
    /**
     * Copied into each fragment created after setBlogId; pages created earlier keep the value they
     * got.
     */
    private String blogId;

    public EditPhotoAdapter(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.mContext = context;
    }

    /**
     * Stores the list reference as given; the pager only sees changes after notifyDataSetChanged
     * is called on it.
     */
    public void setData(List<MediaBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return data == null ? 0 : data.size();
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppLog.i("TemplatePagerAdapter", "instantiateItem : position == " + position);
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        EditPhotoFragment item = new EditPhotoFragment();
        // Arguments are set only when position indexes into the list; otherwise the fragment is
        // added with no arguments.
        if (data != null && data.size() > 0 && data.size() > position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data.get(position));
            bundle.putInt("position", position);
            bundle.putString("blogId", blogId);
            item.setArguments(bundle);
        }
        // The add is only queued here; the fragment joins the container when finishUpdate commits.
        mCurTransaction.add(container.getId(), item, makeFragmentName(container.getId(), position));
        // New pages start hidden; setPrimaryItem later sets the hint to true on the page shown.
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
        // Detach and remove are both queued on the shared transaction and take effect together on
        // commit.
        mCurTransaction.detach((Fragment) object);
        mCurTransaction.remove((Fragment) object);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private String makeFragmentName(int viewId, int index) {
        // The prefix is followed directly by the container id and the index, e.g. id 7 and index 3
        // give "android:switcher:73".
        return "android:switcher:" + viewId + index;
    }

    /**
     * 在编辑和预览界面中返回 POSITION_NONE，使刷新时所有页面重新创建
     *
     * @param object the object
     * @return the int
     */
    @Override
    public int getItemPosition(@NonNull Object object) {

        int position = ((Fragment) object).getArguments().getInt("position");
        // POSITION_NONE makes the pager destroy and recreate the page on notifyDataSetChanged;
        // under any other context pages are kept.
        if (mContext instanceof EditPhotoActivity) {
            return POSITION_NONE;
        } else if (mContext instanceof PreviewActivity) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Repeat calls for the same page are ignored; on a change the old page loses menu
        // visibility and the hint before the new page gains both.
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
                // Commits synchronously so the queued pages are attached before this method
                // returns; state loss is allowed so a commit after the host saved its state does
                // not throw.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset even when the commit failed, so the next update starts a fresh transaction.
            mCurTransaction = null;
        }
    }
}
