/*
 * Shows a screen with two tabs, supply and demand, each a child fragment swapped in a container,
 * plus a slide-down area filter panel and a search shortcut. The selected state of the two tab
 * buttons is the shared state that decides which tab's stored area (kept through SpUtil) the
 * filter panel reads, saves and clears. showFragment reloads currentLocationName and
 * currentLocationCode from storage for the new tab; the location dialog, save and clear handlers
 * then work on that pair. On the first view creation, loadData picks the starting tab from the
 * user's preference, and later preference events can reorder the two tab buttons.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseLocationDialog;
import com.mimerex.jieyou.ui.main.search.activity.SearchActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.fragment.DemandFragment;
import com.mimerex.jieyou.ui.main.supply_and_demand.fragment.SupplyFragment;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupplyAndDemandFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Keys for showFragment; their values matter only in its switch, where 0 selects supply and 1
     * selects demand.
     */
    private static final int supplyType = 0;
    private static final int demandType = 1;
    private String mParam1;
    private String mParam2;

    /**
     * Cached so that onCreateView inflates and wires the views only once, and later calls return
     * the same view with its tab and filter state intact.
     */
    private View mRootView;
    private ImageView mIvFilter;
    private ImageView mIvSearch;
    private Button mBtnSupply;
    private Button mBtnDemand;
    private View mViewLine;
    private FrameLayout mFlContainer;
    private LinearLayout mLlFilterRoot;
    private LinearLayout mLlBtnRoot;
    private RelativeLayout mRlFilterRoot;
    private ConstraintLayout mClFilterRoot;
    private TextView mTvFilterTitle;
    private ImageView mIvFilterEnter;
    private TextView mTvPleaseChoose;
    private Button mBtnClear;
    private Button mBtnSave;
    /**
     * Created once in initData and reused across tab switches, so each tab keeps its own list
     * state.
     */
    private SupplyFragment supplyFragment;
    private DemandFragment demandFragment;
    /**
     * Points at whichever child fragment is currently shown; it stays null until the first
     * showFragment call, which is why that method checks it before hiding.
     */
    private BaseFragment contentFragment;
    /**
     * Pending filter selection for the selected tab: showFragment loads it from storage, the
     * location dialog overwrites it, Save writes it back and Clear empties it.
     */
    private String currentLocationName;
    private String currentLocationCode;
    /**
     * True while a panel slide animation runs; showFilterRoot ignores filter taps during that time
     * so open and close animations do not overlap.
     */
    private boolean animationStart;

    public SupplyAndDemandFragment() {
    }

    public static SupplyAndDemandFragment newInstance() {
        return new SupplyAndDemandFragment();
    }

    public static SupplyAndDemandFragment newInstance(Bundle args) {
        SupplyAndDemandFragment fragment = new SupplyAndDemandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; newInstance() without a bundle leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check makes the init chain run once per instance. Its order matters: findView
        // must fill the fields before initListener attaches handlers, and initData must create the
        // child fragments before loadData performs a click that reaches showFragment.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_supply_and_demand, container, false);


            findView();//初始化控件
            initView();
            initData();
            initListener();
            loadData();

        }
        return mRootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the whole fragment collapses the filter panel at once, without animation, so it
        // is not still open when the fragment is shown again.
        if (hidden) {
            mLlFilterRoot.setVisibility(View.GONE);
        }
    }

    private void findView() {
        mIvFilter = mRootView.findViewById(R.id.iv_filter);
        mIvSearch = mRootView.findViewById(R.id.iv_search);
        mBtnSupply = mRootView.findViewById(R.id.btn_supply);
        mBtnDemand = mRootView.findViewById(R.id.btn_demand);
        mViewLine = mRootView.findViewById(R.id.view_line);
        mFlContainer = mRootView.findViewById(R.id.fl_container);
        mLlFilterRoot = mRootView.findViewById(R.id.ll_filter_root);
        mLlBtnRoot = mRootView.findViewById(R.id.ll_btn_root);
        mRlFilterRoot = mRootView.findViewById(R.id.rl_filter_root);
        mClFilterRoot = mRootView.findViewById(R.id.cl_filter_root);
        mTvFilterTitle = mRootView.findViewById(R.id.tv_filter_title);
        mIvFilterEnter = mRootView.findViewById(R.id.iv_filter_enter);
        mTvPleaseChoose = mRootView.findViewById(R.id.tv_please_choose);
        mBtnClear = mRootView.findViewById(R.id.btn_clear);
        mBtnSave = mRootView.findViewById(R.id.btn_save);

    }

    private void initData() {
        supplyFragment = new SupplyFragment();
        demandFragment = new DemandFragment();

    }

    private void initListener() {
        mBtnDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's contents belong to the previous tab, so it is closed before the tab
                // changes.
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
                //需求
                if (mBtnDemand.isSelected()) return;
                mBtnSupply.setSelected(false);
                mBtnDemand.setSelected(true);
                showFragment(demandType);

            }
        });
        mBtnSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
                //供给
                if (mBtnSupply.isSelected()) {
                    return;
                }
                mBtnSupply.setSelected(true);
                mBtnDemand.setSelected(false);
                showFragment(supplyType);


            }

        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索页
                Bundle bundle = new Bundle();
                bundle.putString("from", "1");
                gotoActivity(SearchActivity.class, bundle);

            }
        });
        mIvFilter.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                showFilterRoot();

            }
        });
        // 空白点击 不收起
        mRlFilterRoot.setOnClickListener(new onFastDisableClickListener() {
            // Giving the inner panel any click listener makes it consume its own taps, so they
            // never reach the outer mLlFilterRoot handler that collapses the panel.
            @Override
            protected void onUserClick(View view) {

            }
        });
        // 点击收起筛选栏
        mLlFilterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed area outside the panel closes it at once, unlike the filter
                // icon, which animates the close.
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
            }
        });
        mClFilterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择地域
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                // The callbacks only change the in-memory selection and the label; nothing is
                // stored until Save is pressed.
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        currentLocationName = location;
                        mTvPleaseChoose.setText(location);
                    }

                    @Override
                    public void locationCode(String code) {
                        currentLocationCode = code;
                    }
                });
                if (!chooseLocationDialog.isAdded()) {
                    chooseLocationDialog.show(getChildFragmentManager(), "");
                }

            }
        });
        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                //保存
                if (mBtnSupply.isSelected()) {
                    SpUtil.getInstance(mContext).putSupplyAreaName(currentLocationName);
                    SpUtil.getInstance(mContext).putSupplyAreaCode(currentLocationCode);
                    supplyFragment.filterSearch(true);
                    if (!TextUtils.isEmpty(currentLocationName) || !TextUtils.isEmpty(currentLocationCode))
                        mIvFilter.setSelected(true);
                } else if (mBtnDemand.isSelected()) {
                    SpUtil.getInstance(mContext).putDemandAreaCode(currentLocationCode);
                    SpUtil.getInstance(mContext).putDemandAreaName(currentLocationName);
                    demandFragment.filterSearch(true);
                    if (!TextUtils.isEmpty(currentLocationName) || !TextUtils.isEmpty(currentLocationCode))
                        mIvFilter.setSelected(true);
                }
                // Both branches end by closing the panel without animation.
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }

            }
        });
        mBtnClear.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                //清空
                currentLocationCode = "";
                currentLocationName = "";
                if (mBtnSupply.isSelected()) {
                    SpUtil.getInstance(mContext).putSupplyAreaName("");
                    SpUtil.getInstance(mContext).putSupplyAreaCode("");
                    supplyFragment.findBlogsByType(true);
                    mIvFilter.setSelected(false);
                } else if (mBtnDemand.isSelected()) {
                    SpUtil.getInstance(mContext).putDemandAreaName("");
                    SpUtil.getInstance(mContext).putDemandAreaCode("");
                    demandFragment.findBlogsByType(true);
                    mIvFilter.setSelected(false);
                }
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initView() {

    }

    private void loadData() {
        // TextUtils.isEmpty treats null and "" alike, so a missing preference falls back to the
        // supply tab. performClick runs the same handler as a user tap, which keeps the button
        // selection, panel state and showFragment consistent.
        String preference = UserInfoUtils.getPreference();
        if (!TextUtils.isEmpty(preference)) {
            updatePreferenceLayout(preference);
        } else {
            mBtnSupply.performClick();
        }
    }

    private void showFragment(int type) {
        // Hides the previous child, picks the new one, adds it on first use or shows it otherwise,
        // and commits the change at once. commitNowAllowingStateLoss runs the transaction before
        // this method returns and does not throw if the state was already saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (contentFragment != null) {
            transaction.hide(contentFragment);
        }
        switch (type) {
            // 供给
            case supplyType:
                currentLocationName = SpUtil.getInstance(mContext).getSupplyAreaName();
                currentLocationCode = SpUtil.getInstance(mContext).getSupplyAreaCode();
                // The filter icon reflects the stored area of the new tab: for example, a stored
                // supply name of "" and code of "" leave it unselected, while any non-empty value
                // selects it.
                if (TextUtils.isEmpty(currentLocationName) && TextUtils.isEmpty(currentLocationCode)) {
                    mIvFilter.setSelected(false);
                } else {
                    mIvFilter.setSelected(true);
                }
                contentFragment = supplyFragment;
                break;
            case demandType:
                currentLocationName = SpUtil.getInstance(mContext).getDemandAreaName();
                currentLocationCode = SpUtil.getInstance(mContext).getDemandAreaCode();
                if (TextUtils.isEmpty(currentLocationCode) && TextUtils.isEmpty(currentLocationName)) {
                    mIvFilter.setSelected(false);
                } else {
                    mIvFilter.setSelected(true);
                }
                contentFragment = demandFragment;
                break;
        }
        // Each child is added to fl_container only once; later switches show the existing
        // instance.
        if (!contentFragment.isAdded()) {
            transaction.add(R.id.fl_container, contentFragment);
        } else {
            transaction.show(contentFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    // 显示或收起筛选栏
    private void showFilterRoot() {
        if (animationStart) return;
        // Closing path: the dimmed background is made transparent first, so the dimming goes away
        // while the panel slides up, and the panel is hidden only when the animation ends.
        if (mLlFilterRoot.isShown()) {
            mLlFilterRoot.setBackgroundResource(R.color.translate);
            Animation gotoUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_translate_down_up_anim);
            gotoUpAnimation.setInterpolator(new AccelerateInterpolator());
            gotoUpAnimation.setRepeatCount(0);
            mRlFilterRoot.startAnimation(gotoUpAnimation);
            gotoUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationStart = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationStart = false;
                    mRlFilterRoot.clearAnimation();
                    mLlFilterRoot.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Opening path: the title and the label follow the selected tab. The label reads the
            // stored area name, or the please_choose string when that name is empty.
            if (mBtnSupply.isSelected()) {
                mTvFilterTitle.setText(getString(R.string.where_location));
                String supplyAreaName = SpUtil.getInstance(mContext).getSupplyAreaName();
                if (!TextUtils.isEmpty(supplyAreaName)) {
                    mTvPleaseChoose.setText(supplyAreaName);
                } else {
                    mTvPleaseChoose.setText(getString(R.string.please_choose));
                }
            } else if (mBtnDemand.isSelected()) {
                String demandAreaName = SpUtil.getInstance(mContext).getDemandAreaName();
                if (!TextUtils.isEmpty(demandAreaName)) {
                    mTvPleaseChoose.setText(demandAreaName);
                } else {
                    mTvPleaseChoose.setText(getString(R.string.please_choose));
                }
                mTvFilterTitle.setText(getString(R.string.delivery_area));
            }
            // The panel becomes visible with a transparent background and only gets the black_50
            // dimming when the slide-down animation ends.
            mLlFilterRoot.setBackgroundResource(R.color.translate);
            mLlFilterRoot.setVisibility(View.VISIBLE);
            Animation gotoUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_translate_up_down_anim);
            gotoUpAnimation.setInterpolator(new DecelerateInterpolator());
            gotoUpAnimation.setRepeatCount(0);
            mRlFilterRoot.startAnimation(gotoUpAnimation);
            gotoUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationStart = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationStart = false;
                    mRlFilterRoot.clearAnimation();
                    mLlFilterRoot.setBackgroundResource(R.color.black_50);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    /**
     * EventBus delivers this on the main thread, which updatePreferenceLayout needs because it
     * changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePreferenceEvent messageEvent) {
        updatePreferenceLayout(messageEvent.getPreference());
    }

    /**
     * Compares exact strings. "A-1" selects supply and puts the supply button first, "A-2" selects
     * demand and puts the demand button first, and "B-3" and "B-4" only select supply. Any other
     * value changes nothing. The reorder runs only when the other button is at index 0, so a
     * repeated event does not swap the buttons again.
     */
    private void updatePreferenceLayout(String preference) {
        if (preference.equals("A-1")) {
            mBtnSupply.performClick();
            View childOne = mLlBtnRoot.getChildAt(0);
            if (childOne == mBtnDemand) {
                // 将首位的需求按钮移到第二位
                mLlBtnRoot.removeViewAt(0);
                mLlBtnRoot.addView(childOne, 1);
                // 设置新的按钮图片
                mBtnSupply.setBackgroundResource(R.drawable.selector_supply_top_tab_bg);
                mBtnDemand.setBackgroundResource(R.drawable.selector_demand_top_tab_bg);
            }
        } else if (preference.equals("A-2")) {
            mBtnDemand.performClick();
            View childOne = mLlBtnRoot.getChildAt(0);
            if (childOne == mBtnSupply) {
                // 将首位的供给按钮移到第二位
                mLlBtnRoot.removeViewAt(0);
                mLlBtnRoot.addView(childOne, 1);
                // 设置新的按钮图片
                mBtnSupply.setBackgroundResource(R.drawable.selector_demand_top_tab_bg);
                mBtnDemand.setBackgroundResource(R.drawable.selector_supply_top_tab_bg);
            }
        } else if (preference.equals("B-3")) {
            mBtnSupply.performClick();
        } else if (preference.equals("B-4")) {
            mBtnSupply.performClick();
        }
    }
}
