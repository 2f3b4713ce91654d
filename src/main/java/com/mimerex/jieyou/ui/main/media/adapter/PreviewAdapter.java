/*
 * Pages a ViewPager through a list of MediaBean items, giving each page a new PreviewFragment
 * whose arguments carry the item and its index. The adds and removals of one pager update are
 * gathered in a single FragmentTransaction. instantiateItem or destroyItem opens it when it is
 * first needed, and finishUpdate commits it and clears it, so it is null between batches.
 * setPrimaryItem tracks which fragment is on screen and moves the menu visibility and user-visible
 * hint to it. setData only swaps the list, and the pager sees the change after
 * notifyDataSetChanged.
 */
package com.mimerex.jieyou.ui.main.media.adapter;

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
import com.mimerex.jieyou.ui.main.media.activity.PreviewActivity;
import com.mimerex.jieyou.ui.main.media.fragment.PreviewFragment;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.utils.AppLog;

import java.util.List;

public class PreviewAdapter extends PagerAdapter {

    /**
     * Fragment currently shown as the primary page; null until the first setPrimaryItem call.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Transaction collecting the fragment adds and removals of the current update batch; null
     * outside a batch.
     */
    private FragmentTransaction mCurTransaction;
    private FragmentManager fragmentManager;
    private List<MediaBean> data;
    private final Context mContext;

    public PreviewAdapter(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.mContext = context;
    }

    public void setData(List<MediaBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so no page is created before setData.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppLog.i("TemplatePagerAdapter", "instantiateItem : position == " + position);
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        PreviewFragment previewFragment = new PreviewFragment();
        // A position past the list still gets a fragment, but without arguments; with 3 items,
        // position 3 adds an argument-less page.
        if (data != null && data.size() > 0 && data.size() > position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data.get(position));
            bundle.putInt("position", position);
            previewFragment.setArguments(bundle);
        }
        // The fragment goes into the pager's own container, tagged with the container id and
        // position.
        mCurTransaction.add(container.getId(), previewFragment, makeFragmentName(container.getId(), position));
        // Starts hidden, so only the page later chosen in setPrimaryItem is marked visible to the
        // user.
        previewFragment.setUserVisibleHint(false);
        return previewFragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        try {
            // Releases the page's Glide request before the fragment goes away; a failed cast or a
            // missing view is only logged, so the removal still happens.
            ImageView imageView = ((PreviewFragment) object).getPhotoView();
            Glide.with(mContext).clear(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurTransaction.detach((Fragment) object);
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The pager matches a child view to a page by comparing it with the fragment's root view.
        return ((Fragment) o).getView() == view;
    }

    private String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + index;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Bundle bundle = ((Fragment) object).getArguments();
        bundle.getInt("position");
        // In a PreviewActivity, POSITION_NONE makes notifyDataSetChanged destroy and recreate
        // every page; elsewhere the existing pages are kept.
        if (mContext instanceof PreviewActivity) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, so repeated calls for the same page during a
        // scroll do nothing.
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
                // The whole batch is applied at once, and no exception is raised if the host state
                // was already saved; any other failure is logged.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even after a failure, so the next batch starts a fresh transaction.
            mCurTransaction = null;
        }
    }

}
