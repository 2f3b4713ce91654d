/*
 * Shows a three-step location picker that moves from province to city to county, built from the
 * city.json asset, which is parsed on a worker thread and loaded into the province list on the UI
 * thread. The fragment owns the three lists and hands them to their adapters by reference. Each
 * pick refills the next list in place, slides the current panel out and the next one in, and sets
 * animationStart so the province and city handlers ignore clicks until the slide ends. A final
 * pick sends a readable label and a code to OnChooseLocationListener and then dismisses the
 * dialog. Call setChooseAddress and setOnChooseLocationListener before the user starts picking,
 * because the click handlers read both values at click time.
 */
package com.mimerex.jieyou.ui.main.publish.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.CityJsonData;
import com.mimerex.jieyou.ui.base.BaseDialogFragment;
import com.mimerex.jieyou.ui.main.publish.adapter.CityAdapter;
import com.mimerex.jieyou.ui.main.publish.adapter.ProvinceAdapter;
import com.mimerex.jieyou.ui.main.publish.adapter.TownsAdapter;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseLocationDialog extends BaseDialogFragment {

    private View chooseProvince;
    private ProvinceAdapter provinceAdapter;
    private View chooseCity;
    private TownsAdapter townsAdapter;
    private CityAdapter cityAdapter;
    private View chooseTowns;
    private TextView mTvChooseProvince;
    private TextView mTvChooseCity;
    private View mViewLine;
    private FrameLayout mFlContainer;
    private TextView mTvCancel;
    private OnChooseLocationListener onChooseLocationListener;
    /**
     * When true, the province and city click handlers remove the "全省" and "全市" entries before the
     * next list is shown.
     */
    private boolean chooseAddress;
    /**
     * True from a slide's onAnimationStart until its onAnimationEnd, for either panel in a
     * transition; the province and city handlers return early while it is set.
     */
    private boolean animationStart;
    /**
     * The three lists are passed to their adapters once in initView, then cleared, refilled in
     * place and followed by notifyDataSetChanged, so the adapters keep pointing at the same
     * objects.
     */
    private List<CityJsonData.LocationData> provinces;
    private List<CityJsonData.LocationData.CitiesDTO> countys;
    private List<CityJsonData.LocationData.CitiesDTO.CountiesDTO> towns;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBottomOut(true);
        // The view tree is built only once; when onCreateView runs again, mRootView is reused
        // along with whatever panel and labels were showing.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_choose_location, container);
            findView();
            initView();
            initData();
            initListener();
        }
        // A View can have only one parent, so the reused root is detached from its old container
        // before it is returned for reattachment.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    private void findView() {
        mTvChooseProvince = (TextView) mRootView.findViewById(R.id.tv_choose_province);
        mTvChooseCity = (TextView) mRootView.findViewById(R.id.tv_choose_city);
        mTvCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
        mViewLine = mRootView.findViewById(R.id.view_line);
        mFlContainer = (FrameLayout) mRootView.findViewById(R.id.fl_container);
    }

    private void initView() {
        // Inflated with no parent, so the panel gets the explicit FrameLayout params when it is
        // added to mFlContainer below.
        chooseProvince = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_province, null);
        RecyclerView rvProvince = chooseProvince.findViewById(R.id.rv_province);
        rvProvince.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        provinceAdapter = new ProvinceAdapter(mContext);
        provinces = new ArrayList<>();
        // The list is parsed on a worker thread, but provinces is the same list the adapter
        // already holds, so it is filled and notified together on the UI thread.
        ExecutorUtil.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                // 解析本地的城市 JSON 文件
                String json = getFromAssets("city.json");
                Gson gson = new Gson();
                CityJsonData cityJsonData = gson.fromJson(json, CityJsonData.class);
                // Captured as a final local so the UI-thread runnable can read it.
                final List<CityJsonData.LocationData> parsed = cityJsonData.getLocationData();
                // Filling the list and notifying the adapter happen together on the UI thread, so
                // RecyclerView never sees the list change off the main thread.
                ExecutorUtil.getInstance().runUI(new Runnable() {
                    @Override
                    public void run() {
                        // 添加省份数据
                        provinces.addAll(parsed);
                        provinceAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // The adapter is handed the live provinces list, not a copy, so the posted addAll shows
        // up once it is notified.
        provinceAdapter.setData(provinces);
        rvProvince.setAdapter(provinceAdapter);

        chooseCity = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_city, null);
        RecyclerView rvCity = chooseCity.findViewById(R.id.rv_city);
        rvCity.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        cityAdapter = new CityAdapter(mContext);
        countys = new ArrayList<>();
        cityAdapter.setData(countys);

        rvCity.setAdapter(cityAdapter);

        chooseTowns = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_towns, null);
        RecyclerView rvTowns = chooseTowns.findViewById(R.id.rv_towns);
        rvTowns.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        townsAdapter = new TownsAdapter(mContext);
        towns = new ArrayList<>();
        townsAdapter.setData(towns);
        rvTowns.setAdapter(townsAdapter);

        // All three panels share these params, and the addView order sets the stacking: towns on
        // top, province in the middle and city at the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        mFlContainer.addView(chooseCity, params);
        mFlContainer.addView(chooseProvince, params);
        mFlContainer.addView(chooseTowns, params);
        // At the start only the province panel and its label show; the city label appears after
        // the first province pick.
        mTvChooseCity.setVisibility(View.GONE);
        chooseCity.setVisibility(View.GONE);
        chooseTowns.setVisibility(View.GONE);
    }

    private void initData() {

    }

    private void initListener() {
        provinceAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // Ignores a pick while a slide runs, so a second tap cannot refill the city list
                // or start overlapping animations mid-transition.
                if (animationStart) {
                    return;
                }
                mTvChooseProvince.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                // This label text is read back later as the province part of the reported
                // location, so it must hold the plain province name.
                mTvChooseProvince.setText(provinces.get(position).getProvinceName());
                mTvChooseCity.setVisibility(View.VISIBLE);

                // Cleared first so cities from a previously picked province do not remain in the
                // list.
                countys.clear();
                if (chooseAddress) {
                    // 地址选择时移除全省的选项
                    List<CityJsonData.LocationData.CitiesDTO> cities = provinces.get(position).getCities();
                    // The removal edits the chosen province's own cities list inside provinces,
                    // not a copy, so the "全省" entry stays gone for that province on later picks.
                    for (Iterator<CityJsonData.LocationData.CitiesDTO> iterator = cities.iterator(); iterator.hasNext(); ) {
                        CityJsonData.LocationData.CitiesDTO next = iterator.next();
                        if ("全省".equals(next.getCityName())) {
                            iterator.remove();
                        }
                    }
                }
                countys.addAll(provinces.get(position).getCities());
                cityAdapter.notifyDataSetChanged();
                // 加载动画
                Animation outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.recycler_translate_out_anim);
                // Plays once; OvershootInterpolator carries the slide slightly past its end before
                // it settles.
                outAnimation.setRepeatCount(0);
                outAnimation.setInterpolator(new OvershootInterpolator());
                chooseProvince.startAnimation(outAnimation);
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animationStart = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chooseProvince.clearAnimation();
                        // The province panel sits above the city panel, so it must be set GONE
                        // after sliding out or it would keep covering the city list.
                        chooseProvince.setVisibility(View.GONE);
                        animationStart = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Made visible before its slide-in starts, so the incoming and outgoing panels
                // move at the same time.
                chooseCity.setVisibility(View.VISIBLE);
                Animation animation_in = AnimationUtils.loadAnimation(mContext, R.anim.recycler_translate_in_anim);
                animation_in.setRepeatCount(0);
                animation_in.setInterpolator(new OvershootInterpolator());
                chooseCity.startAnimation(animation_in);
                animation_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animationStart = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chooseCity.clearAnimation();
                        // Unlike the outgoing panel, the city panel stays visible once its
                        // slide-in ends.
                        animationStart = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        cityAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                if (animationStart) {
                    return;
                }
                // A "全省" city stands for the whole province: it reports only the province label
                // with that city entry's code and skips the county step.
                if (countys.get(position).getCityName().equals("全省")) {
                    if (onChooseLocationListener != null) {
                        // Taken from the label set by the province handler rather than from
                        // provinces, so no position has to be stored.
                        String province = mTvChooseProvince.getText().toString();
                        onChooseLocationListener.onLocation(province);
                        onChooseLocationListener.locationCode(countys.get(position).getCityCode());
                    }
                    // The dialog dismisses whether or not a listener is set.
                    dismiss();
                } else {
                    // The city label text becomes the city part of the reported location.
                    mTvChooseCity.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    mTvChooseCity.setText(countys.get(position).getCityName());
                    // As with countys, the old county list is emptied before the new city's
                    // counties are added.
                    towns.clear();
                    if (chooseAddress) {
                        // 地址选择时移除全市的选项
                        List<CityJsonData.LocationData.CitiesDTO.CountiesDTO> countles = countys.get(position).getCounties();
                        // Removes "全市" from the city's own counties list, so the removal lasts for
                        // the dialog's lifetime just like the province-level filter.
                        for (Iterator<CityJsonData.LocationData.CitiesDTO.CountiesDTO> iterator = countles.iterator(); iterator.hasNext(); ) {
                            CityJsonData.LocationData.CitiesDTO.CountiesDTO next = iterator.next();
                            if ("全市".equals(next.getCountyName())) {
                                iterator.remove();
                            }
                        }
                    }
                    towns.addAll(countys.get(position).getCounties());
                    townsAdapter.notifyDataSetChanged();

                    // 动画操作
                    Animation outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.recycler_translate_out_anim);
                    outAnimation.setRepeatCount(0);
                    outAnimation.setInterpolator(new OvershootInterpolator());
                    chooseCity.startAnimation(outAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animationStart = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            chooseCity.clearAnimation();
                            // Hides the city panel after it slides out, leaving the towns panel,
                            // which is stacked above it, as the visible list.
                            chooseCity.setVisibility(View.GONE);
                            animationStart = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Shown before its slide-in, so both panels move together, as in the province
                    // step.
                    chooseTowns.setVisibility(View.VISIBLE);
                    Animation animation_in = AnimationUtils.loadAnimation(mContext, R.anim.recycler_translate_in_anim);
                    animation_in.setRepeatCount(0);
                    animation_in.setInterpolator(new OvershootInterpolator());
                    chooseTowns.startAnimation(animation_in);
                    animation_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animationStart = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            chooseTowns.clearAnimation();
                            animationStart = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
        townsAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                // This handler does not check animationStart, so a county can be picked while the
                // towns panel is still sliding in.
                if (onChooseLocationListener != null) {
                    String province = mTvChooseProvince.getText().toString();
                    String city = mTvChooseCity.getText().toString();

                    // With province "P", city "C" and a county named "全市", onLocation gets "P -
                    // C"; with county "T" it gets "P - C - T".
                    String towns1 = towns.get(position).getCountyName();
                    if (towns1.equals("全市")) {
                        onChooseLocationListener.onLocation(province + " - " + city);
                    } else {
                        onChooseLocationListener.onLocation(province + " - " + city + " - " + towns1);
                    }
                    // Called after onLocation with the picked county's code, including the code of
                    // a "全市" entry.
                    onChooseLocationListener.locationCode(towns.get(position).getCountyCode());
                }
                dismiss();
            }
        });

        // Cancel only dismisses the dialog and reports nothing to the listener.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Read at click time, so a listener set after the dialog is shown still receives the result.
     */
    public void setOnChooseLocationListener(OnChooseLocationListener onChooseLocationListener) {
        this.onChooseLocationListener = onChooseLocationListener;
    }

    /**
     * 是不是地址选择
     */
    public void setChooseAddress(boolean chooseAddress) {
        this.chooseAddress = chooseAddress;
    }

    /**
     * For each pick, onLocation is called first with the readable text, then locationCode with
     * that entry's code.
     */
    public interface OnChooseLocationListener {
        void onLocation(String location);

        void locationCode(String code);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Reads the whole asset line by line into one string; the line breaks are dropped, which JSON
     * parsing tolerates because a newline counts only as whitespace between tokens.
     */
    public String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
