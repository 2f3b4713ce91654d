/*
 * Hosts two child list screens, one for finding cars and one for finding goods, behind a pair of
 * tab buttons, plus a slide-down filter panel for whichever tab is visible. onCreateView inflates
 * the layout once, binds the views, builds both child fragments, wires the listeners and then
 * applies a preference code that picks the starting tab and the tab order. Switching tabs goes
 * through showFragment, which hides the previous child, shows or adds the new one and loads that
 * tab's saved filter from SpUtil into the current* fields. The filter panel edits those fields
 * through chooser dialogs; Save writes them back to the tab's own preference keys and asks the
 * child to filter, while Clear empties them and asks the child to reload. An UpdatePreferenceEvent
 * received on the main thread reapplies a preference code.
 */
package com.mimerex.jieyou.ui.main.accept_for_carriage;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.TruckListBean;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForCarFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForGoodsFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseCarInfoDialog;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseLocationDialog;
import com.mimerex.jieyou.ui.main.search.activity.SearchActivity;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 找货找车主界面(找车找货界面)
 */
public class AcceptForCarriageTypeFragment extends BaseFragment {

    /**
     * Argument keys read in onCreate from a Bundle passed to newInstance(Bundle); the no-argument
     * factory sets no arguments, so both params stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * 找货
     */
    private static final int lookingForGoodsType = 1;
    /**
     * 找车
     */
    private static final int lookingForCarType = 0;
    private String mParam1;
    private String mParam2;
    private View mRootView;
    private ImageView mIvFilter;
    private ImageView mIvSearch;
    private Button mBtnLookingForCar;
    private Button mBtnLookingForGoods;
    private View mViewLine;
    private FrameLayout mFlContainer;
    /**
     * The child currently shown in fl_container; null until the first showFragment call, after
     * which it always points at one of the two child fragments below.
     */
    private BaseFragment contentFragment;
    /**
     * Both child fragments are created once in initData and reused; showFragment adds each to the
     * container on first use and only hides or shows it afterwards.
     */
    private LookingForCarFragment lookingForCarFragment;
    private LookingForGoodsFragment lookingForGoodsFragment;

    private LinearLayout mLlFilterRoot;
    private RelativeLayout mRlFilterRoot;
    private ConstraintLayout mClCarInfoRoot;
    private TextView mTvCarInfoTitle;
    private ImageView mIvCarInfoEnter;
    private TextView mTvPleaseChooseCarInfo;
    private ConstraintLayout mClStartLocationRoot;
    private TextView mTvStartLocationTitle;
    private ImageView mIvStartLocationEnter;
    private TextView mTvPleaseChooseStartLocation;
    private ConstraintLayout mClDestinationRoot;
    private TextView mTvDestinationTitle;
    private ImageView mIvDestinationEnter;
    private TextView mTvPleaseChooseDestination;
    private Button mBtnClear;
    private Button mBtnSave;

    private boolean animationStart; //后台筛选动画播放开始
    /**
     * Working copy of the filter for the visible tab: reloaded from SpUtil on each tab switch and
     * each panel opening, changed by the chooser dialogs, and persisted only when Save is pressed.
     * The goods tab never reads or writes the two transport fields.
     */
    private String currentTransportCode;
    private String currentTransportName;
    private String currentDestinationCode;
    private String currentDestinationName;
    private String currentPlaceOfDepartureCode;
    private String currentPlaceOfDepartureName;
    private LinearLayout mLlBtnRoot;

    public AcceptForCarriageTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with no arguments, so onCreate leaves mParam1 and mParam2 null.
     */
    public static AcceptForCarriageTypeFragment newInstance() {
        return new AcceptForCarriageTypeFragment();
    }

    public static AcceptForCarriageTypeFragment newInstance(Bundle bundle) {
        AcceptForCarriageTypeFragment fragment = new AcceptForCarriageTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the two params keep their default null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment's view is created again the same tree
        // is returned and none of the setup below runs a second time. The order matters: listeners
        // need the bound views, and loadData clicks a tab, which needs the child fragments from
        // initData.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_accept_for_carreiage, container,
                    false);
            findView();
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
        // Hiding the fragment closes the filter panel at once, with no slide animation, so it is
        // not still open when the fragment is shown again.
        if (hidden) {
            mLlFilterRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field used later; it must run before initListener and loadData, which
     * dereference these fields.
     */
    private void findView() {
        mIvFilter = mRootView.findViewById(R.id.iv_filter);
        mIvSearch = mRootView.findViewById(R.id.iv_search);
        mBtnLookingForCar = mRootView.findViewById(R.id.btn_looking_for_car);
        mBtnLookingForGoods = mRootView.findViewById(R.id.btn_looking_for_goods);
        mViewLine = mRootView.findViewById(R.id.view_line);
        mFlContainer = mRootView.findViewById(R.id.fl_container);

        mLlFilterRoot = mRootView.findViewById(R.id.ll_filter_root);
        mLlBtnRoot = mRootView.findViewById(R.id.ll_btn_root);
        mRlFilterRoot = mRootView.findViewById(R.id.rl_filter_root);
        mClCarInfoRoot = mRootView.findViewById(R.id.cl_car_info_root);
        mTvCarInfoTitle = mRootView.findViewById(R.id.tv_car_info_title);
        mIvCarInfoEnter = mRootView.findViewById(R.id.iv_car_info_enter);
        mTvPleaseChooseCarInfo = mRootView.findViewById(R.id.tv_please_choose_car_info);
        mClStartLocationRoot = mRootView.findViewById(R.id.cl_start_location_root);
        mTvStartLocationTitle = mRootView.findViewById(R.id.tv_start_location_title);
        mIvStartLocationEnter = mRootView.findViewById(R.id.iv_start_location_enter);
        mTvPleaseChooseStartLocation = mRootView.findViewById(R.id.tv_please_choose_start_location);
        mClDestinationRoot = mRootView.findViewById(R.id.cl_destination_root);
        mTvDestinationTitle = mRootView.findViewById(R.id.tv_destination_title);
        mIvDestinationEnter = mRootView.findViewById(R.id.iv_destination_enter);
        mTvPleaseChooseDestination = mRootView.findViewById(R.id.tv_please_choose_destination);
        mBtnClear = mRootView.findViewById(R.id.btn_clear);
        mBtnSave = mRootView.findViewById(R.id.btn_save);
    }

    private void initView() {

    }

    private void initData() {
        lookingForCarFragment = new LookingForCarFragment();
        lookingForGoodsFragment = new LookingForGoodsFragment();
    }

    /**
     * Wires all click handling. Tab buttons switch children, the search and filter icons open the
     * search screen or toggle the panel, the three panel rows open choosers that fill the working
     * filter, and Save and Clear apply the working filter to the selected tab.
     */
    private void initListener() {
        mBtnLookingForGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is closed without animation before switching, so it never shows filter
                // values from the other tab.
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }

                // Clicking the already selected tab does nothing, which keeps showFragment from
                // reloading the filter and re-running the transaction.
                if (mBtnLookingForGoods.isSelected()) {
                    return;
                } else {
                    mBtnLookingForCar.setSelected(false);
                    mBtnLookingForGoods.setSelected(true);
                    showFragment(lookingForGoodsType);
                }
            }
        });
        mBtnLookingForCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }

                // Same guard as the goods tab: a second click on the selected car tab is ignored.
                if (mBtnLookingForCar.isSelected()) {
                    return;
                } else {
                    mBtnLookingForCar.setSelected(true);
                    mBtnLookingForGoods.setSelected(false);
                    showFragment(lookingForCarType);
                }

            }
        });

        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the key "from" with the value "2" in its bundle.
                Bundle bundle = new Bundle();
                bundle.putString("from", "2");
                gotoActivity(SearchActivity.class, bundle);
            }
        });

        mIvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterRoot();
            }
        });

        // An empty listener makes the panel body clickable, so taps inside it are consumed there
        // and do not reach the outer overlay, whose listener would close the panel.
        mRlFilterRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {

            }
        });

        // Tapping the dimmed overlay outside the panel body closes it immediately, skipping the
        // slide-out animation used by the filter icon.
        mLlFilterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
            }
        });

        mClCarInfoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCarInfoDialog chooseCarInfoDialog = new ChooseCarInfoDialog();
                // The chosen type only updates the in-memory fields and the label; nothing is
                // saved until Save is pressed.
                chooseCarInfoDialog.setOnChooseLocationListener(new ChooseCarInfoDialog.OnChooseCarInfoListener() {
                    @Override
                    public void onCarInfo(TruckListBean.TypeBean carInfo) {
                        currentTransportCode = carInfo.getTransportCode();
                        currentTransportName = carInfo.getTransportName();
                        mTvPleaseChooseCarInfo.setText(currentTransportName);
                    }
                });
                if (!chooseCarInfoDialog.isAdded()) {
                    chooseCarInfoDialog.show(getChildFragmentManager(), "");
                }
            }
        });

        mClStartLocationRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLocationDialog locationDialog = new ChooseLocationDialog();
                locationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    // The dialog reports the name and the code through separate callbacks, so the
                    // name and code fields are each set only when their callback fires.
                    @Override
                    public void onLocation(String location) {
                        mTvPleaseChooseStartLocation.setText(location);
                        currentPlaceOfDepartureName = location;
                    }

                    @Override
                    public void locationCode(String code) {
                        currentPlaceOfDepartureCode = code;
                    }
                });
                locationDialog.show(getChildFragmentManager(), "");
            }
        });

        mClDestinationRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLocationDialog locationDialog = new ChooseLocationDialog();
                // Mirrors the start-location row but fills the destination fields and label.
                locationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        mTvPleaseChooseDestination.setText(location);
                        currentDestinationName = location;
                    }

                    @Override
                    public void locationCode(String code) {
                        currentDestinationCode = code;
                    }
                });
                locationDialog.show(getChildFragmentManager(), "");
            }
        });
        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Values are written to the selected tab's own keys, so car and goods filters are
                // stored independently. For example, with the car tab selected and only a start
                // location chosen, the six car keys get that name and code plus whatever the other
                // fields held, filterSearch(true) runs on the car list, and the filter icon turns
                // selected because one field is non-empty.
                if (mBtnLookingForCar.isSelected()) {
                    SpUtil.getInstance(mContext).putCarOrBoardTypeCode(currentTransportCode);
                    SpUtil.getInstance(mContext).putCarOrBoardTypeName(currentTransportName);
                    SpUtil.getInstance(mContext).putLookingForCarDestinationCode(currentDestinationCode);
                    SpUtil.getInstance(mContext).putLookingForCarDestinationName(currentDestinationName);
                    SpUtil.getInstance(mContext).putLookingForCarPlaceOfDepartureCode(currentPlaceOfDepartureCode);
                    SpUtil.getInstance(mContext).putLookingForCarPlaceOfDepartureName(currentPlaceOfDepartureName);
                    lookingForCarFragment.filterSearch(true);
                    // The icon is set to selected when at least one field holds text; this branch
                    // never sets it back to unselected.
                    if (!TextUtils.isEmpty(currentTransportCode) || !TextUtils.isEmpty(currentTransportName) ||
                            !TextUtils.isEmpty(currentPlaceOfDepartureCode) || !TextUtils.isEmpty(currentPlaceOfDepartureName) ||
                            !TextUtils.isEmpty(currentDestinationName) || !TextUtils.isEmpty(currentDestinationCode)) {
                        mIvFilter.setSelected(true);
                    }
                } else if (mBtnLookingForGoods.isSelected()) {
                    SpUtil.getInstance(mContext).putLookingForGoodsDestinationCode(currentDestinationCode);
                    SpUtil.getInstance(mContext).putLookingForGoodsDestinationName(currentDestinationName);
                    SpUtil.getInstance(mContext).putLookingForGoodsPlaceOfDepartureCode(currentPlaceOfDepartureCode);
                    SpUtil.getInstance(mContext).putLookingForGoodsPlaceOfDepartureName(currentPlaceOfDepartureName);
                    lookingForGoodsFragment.filterSearch(true);
                    if (!TextUtils.isEmpty(currentPlaceOfDepartureCode) || !TextUtils.isEmpty(currentPlaceOfDepartureName) ||
                            !TextUtils.isEmpty(currentDestinationName) || !TextUtils.isEmpty(currentDestinationCode)) {
                        mIvFilter.setSelected(true);
                    }
                }
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
            }
        });
        mBtnClear.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The working fields are reset for both tabs, but only the selected tab's stored
                // keys are emptied. The labels in the panel keep their text here; the next time
                // the panel opens they are refilled from the now-empty preferences.
                currentTransportCode = "";
                currentTransportName = "";
                currentDestinationCode = "";
                currentDestinationName = "";
                currentPlaceOfDepartureCode = "";
                currentPlaceOfDepartureName = "";
                if (mBtnLookingForCar.isSelected()) {
                    SpUtil.getInstance(mContext).putCarOrBoardTypeCode("");
                    SpUtil.getInstance(mContext).putCarOrBoardTypeName("");
                    SpUtil.getInstance(mContext).putLookingForCarDestinationCode("");
                    SpUtil.getInstance(mContext).putLookingForCarDestinationName("");
                    SpUtil.getInstance(mContext).putLookingForCarPlaceOfDepartureCode("");
                    SpUtil.getInstance(mContext).putLookingForCarPlaceOfDepartureName("");
                    // After the keys are emptied the list is reloaded with findBlogsByType(true)
                    // instead of filterSearch.
                    lookingForCarFragment.findBlogsByType(true);
                    mIvFilter.setSelected(false);
                } else if (mBtnLookingForGoods.isSelected()) {
                    SpUtil.getInstance(mContext).putLookingForGoodsDestinationCode("");
                    SpUtil.getInstance(mContext).putLookingForGoodsDestinationName("");
                    SpUtil.getInstance(mContext).putLookingForGoodsPlaceOfDepartureCode("");
                    SpUtil.getInstance(mContext).putLookingForGoodsPlaceOfDepartureName("");
                    lookingForGoodsFragment.findBlogsByType(true);
                    mIvFilter.setSelected(false);
                }
                if (mLlFilterRoot.isShown()) {
                    mLlFilterRoot.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The result of UserInfoUtils.getPreference() is not used. The literal "B-4" is non-empty, so
     * the first branch runs and the goods tab is selected and placed first; the else branch is not
     * reached.
     */
    private void loadData() {
        UserInfoUtils.getPreference();
        //偏好固定为 "B-4"
        if (!TextUtils.isEmpty("B-4")) {
            updatePreferenceLayout("B-4");
        } else {
            mBtnLookingForCar.performClick();
        }
    }

    /***
     * 隐藏和显示fragment
     * @param type type
     */
    private void showFragment(int type) {
        // Steps: hide the current child, load the target tab's saved filter into the working
        // fields, set the filter icon from it, then add or show the target child in one
        // transaction.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (contentFragment != null) {
            transaction.hide(contentFragment);
        }
        // The switch covers only the two tab constants; any other type leaves contentFragment
        // unchanged and the previously hidden child would be shown again.
        switch (type) {
            case lookingForCarType:
                currentTransportCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
                currentTransportName = SpUtil.getInstance(mContext).getCarOrBoardTypeName();
                currentDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
                currentDestinationName = SpUtil.getInstance(mContext).getLookingForCarDestinationName();
                currentPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
                currentPlaceOfDepartureName = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureName();
                // The icon is unselected only when all six stored values are empty; one non-empty
                // value, such as a destination name alone, selects it.
                if (TextUtils.isEmpty(currentTransportCode) && TextUtils.isEmpty(currentTransportName) &&
                        TextUtils.isEmpty(currentDestinationCode) && TextUtils.isEmpty(currentDestinationName) &&
                        TextUtils.isEmpty(currentPlaceOfDepartureCode) && TextUtils.isEmpty(currentPlaceOfDepartureName)) {
                    mIvFilter.setSelected(false);
                } else {
                    mIvFilter.setSelected(true);
                }
                contentFragment = lookingForCarFragment;
                break;
            case lookingForGoodsType:
                //如果当前的筛选条件为空，需要筛选图标切换回来
                currentDestinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
                // Only the four location values exist for goods; the transport fields keep
                // whatever value they had before.
                currentDestinationName = SpUtil.getInstance(mContext).getLookingForGoodsDestinationName();
                currentPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
                currentPlaceOfDepartureName = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureName();

                if (TextUtils.isEmpty(currentDestinationCode) && TextUtils.isEmpty(currentDestinationName) &&
                        TextUtils.isEmpty(currentPlaceOfDepartureCode) && TextUtils.isEmpty(currentPlaceOfDepartureName)) {
                    mIvFilter.setSelected(false);
                } else {
                    mIvFilter.setSelected(true);
                }
                contentFragment = lookingForGoodsFragment;
                break;
        }

        // A child is added to fl_container the first time it is shown and only shown afterwards,
        // so each child's view and state survive tab switches.
        if (!contentFragment.isAdded()) {
            transaction.add(R.id.fl_container, contentFragment);
        } else {
            transaction.show(contentFragment);
        }
        // The transaction runs synchronously, so contentFragment is attached or visible when this
        // method returns, and it does not throw if the host state was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Toggles the panel. While a slide animation runs, animationStart is true and taps are
     * ignored, so a second tap cannot start a conflicting animation.
     */
    private void showFilterRoot() {
        if (animationStart) {
            return;
        }
        // Closing path: the dim background is removed first, the panel body slides out, and the
        // overlay becomes GONE only in onAnimationEnd, so the slide stays visible until it
        // finishes.
        if (mLlFilterRoot.isShown()) {
            mLlFilterRoot.setBackgroundResource(R.color.translate);
            Animation hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_translate_down_up_anim);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.setRepeatCount(0);
            mRlFilterRoot.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            return;
        }

        // Opening path: the working fields and labels are refreshed from the selected tab's stored
        // filter, so edits made in an earlier opening but never saved are discarded.
        if (mBtnLookingForCar.isSelected()) {
            mClCarInfoRoot.setVisibility(View.VISIBLE);
            String carOrBoardTypeName = SpUtil.getInstance(mContext).getCarOrBoardTypeName();
            String lookingForCarDestinationName = SpUtil.getInstance(mContext).getLookingForCarDestinationName();
            String lookingForCarPlaceOfDepartureName = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureName();
            currentTransportCode = SpUtil.getInstance(mContext).getCarOrBoardTypeCode();
            currentTransportName = carOrBoardTypeName;
            currentDestinationCode = SpUtil.getInstance(mContext).getLookingForCarDestinationCode();
            currentDestinationName = lookingForCarDestinationName;
            currentPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForCarPlaceOfDepartureCode();
            currentPlaceOfDepartureName = lookingForCarPlaceOfDepartureName;
            mTvPleaseChooseCarInfo.setText(carOrBoardTypeName);
            mTvPleaseChooseStartLocation.setText(lookingForCarPlaceOfDepartureName);
            mTvPleaseChooseDestination.setText(lookingForCarDestinationName);
        } else if (mBtnLookingForGoods.isSelected()) {
            // The car type row is hidden for the goods tab, because that tab's filter has no
            // transport type.
            mClCarInfoRoot.setVisibility(View.GONE);
            String lookingForGoodsDestinationName = SpUtil.getInstance(mContext).getLookingForGoodsDestinationName();
            String lookingForGoodsPlaceOfDepartureName = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureName();
            currentDestinationCode = SpUtil.getInstance(mContext).getLookingForGoodsDestinationCode();
            currentDestinationName = lookingForGoodsDestinationName;
            currentPlaceOfDepartureCode = SpUtil.getInstance(mContext).getLookingForGoodsPlaceOfDepartureCode();
            currentPlaceOfDepartureName = lookingForGoodsPlaceOfDepartureName;
            mTvPleaseChooseStartLocation.setText(lookingForGoodsPlaceOfDepartureName);
            mTvPleaseChooseDestination.setText(lookingForGoodsDestinationName);
        }
        // The overlay starts transparent while the body slides in, and the half-black dim is
        // applied only once the animation ends.
        mLlFilterRoot.setBackgroundResource(R.color.translate);
        mLlFilterRoot.setVisibility(View.VISIBLE);
        Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_translate_up_down_anim);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setRepeatCount(0);
        mRlFilterRoot.startAnimation(showAnimation);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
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

    //============================================事件订阅=========================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePreferenceEvent event) {
        // Delegates to updatePreferenceLayout; the preference must not be null, because that
        // method calls equals on it.
        updatePreferenceLayout(event.getPreference());
    }

    /**
     * Maps a preference code to a selected tab and a button order. "A-1" and "A-2" only select the
     * car tab, "B-3" selects car and moves it first, "B-4" selects goods and moves it first, and
     * any other code changes nothing. performClick runs the tab listener synchronously, so
     * showFragment has already run before the reorder.
     */
    private void updatePreferenceLayout(String preference) {
        if (preference.equals("A-1")) {
            mBtnLookingForCar.performClick();
        } else if (preference.equals("A-2")) {
            mBtnLookingForCar.performClick();
        } else if (preference.equals("B-3")) {
            //选中找车按钮，
            mBtnLookingForCar.performClick();
            // The swap runs only when the wrong button is first. For example, with children
            // [goods, car], goods is removed, leaving [car], then added back at index 1, giving
            // [car, goods].
            View btnRoot = mLlBtnRoot.getChildAt(0);
            if (btnRoot == mBtnLookingForGoods) {
                //找货在第一位，需要交换
                mLlBtnRoot.removeViewAt(0);
                mLlBtnRoot.addView(btnRoot, 1);
                // The button now in first place gets selector_supply_top_tab_bg and the other gets
                // selector_demand_top_tab_bg.
                mBtnLookingForCar.setBackgroundResource(R.drawable.selector_supply_top_tab_bg);
                mBtnLookingForGoods.setBackgroundResource(R.drawable.selector_demand_top_tab_bg);
            }

        } else if (preference.equals("B-4")) {
            //选中找货按钮
            mBtnLookingForGoods.performClick();
            //交换布局
            View btnRoot = mLlBtnRoot.getChildAt(0);
            // Mirror of the "B-3" case: with children [car, goods], car is removed and re-added at
            // index 1, giving [goods, car], and the goods button then gets the first-place
            // background.
            if (btnRoot == mBtnLookingForCar) {
                //找车在第一位，需要交换
                mLlBtnRoot.removeViewAt(0);
                mLlBtnRoot.addView(btnRoot, 1);
                mBtnLookingForCar.setBackgroundResource(R.drawable.selector_demand_top_tab_bg);
                mBtnLookingForGoods.setBackgroundResource(R.drawable.selector_supply_top_tab_bg);
            }
        }
    }
}
