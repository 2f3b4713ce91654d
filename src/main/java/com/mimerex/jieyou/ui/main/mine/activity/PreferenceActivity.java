/*
 * Runs a two-step preference picker and sends the chosen code to the server. Step one picks a
 * category: the supply-and-demand row or the carrier row. Step two reuses two option labels whose
 * text depends on that category. Each group's choice lives only in the views' selected flags,
 * which the next and save handlers read back. Save builds a code such as "A-1", submits it, and on
 * success stores it, posts UpdatePreferenceEvent and finishes. Both the back key and the back
 * button return from step two to step one instead of closing the screen.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiPreference;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class PreferenceActivity extends BaseActivity {

    private ImageView mIvBack;
    private FrameLayout mFlBack;
    /**
     * Container for step one. Step one and step two are toggled so that only one of them is
     * visible at a time.
     */
    private RelativeLayout mRlStep1Root;
    private Button mBtnNext;
    private RelativeLayout mRlTheCarrier;
    private ImageView mIvTheCarrier;
    /**
     * The selected flag of this row, and of mRlTheCarrier, is the only record of the chosen
     * category. The next and save handlers both read it.
     */
    private RelativeLayout mRlSupplyAndDemandRoot;
    private ImageView mIvSupplyAndDemand;
    private TextView mTvText1;
    private TextView mTvText2;
    /**
     * Whether this container is shown decides what back does: if it is shown, back returns to step
     * one; if not, the activity closes.
     */
    private RelativeLayout mRlStep2Root;
    private Button mBtnSave;
    private TextView mTvTextStep2Tips;
    /**
     * mTvSelect1 and mTvSelect2 serve both categories. Their text is rewritten each time next is
     * pressed, and their selected flags hold the step-two choice.
     */
    private TextView mTvSelect1;
    private TextView mTvSelect2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    /**
     * Consumes back only while step two is shown, swapping back to step one and returning true so
     * the activity stays open. In every other case back falls through to the default handling,
     * which normally finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mRlStep2Root.isShown()
        ) {
            mRlStep2Root.setVisibility(View.GONE);
            mRlStep1Root.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * --------------------------------------------------------------------
     * 下面是一些常用方法
     * --------------------------------------------------------------------
     */

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mRlStep1Root = findViewById(R.id.rl_step_1_root);
        mBtnNext = findViewById(R.id.btn_next);
        mRlTheCarrier = findViewById(R.id.rl_the_carrier);
        mIvTheCarrier = findViewById(R.id.iv_the_carrier);
        mRlSupplyAndDemandRoot = findViewById(R.id.rl_supply_and_demand_root);
        mIvSupplyAndDemand = findViewById(R.id.iv_supply_and_demand);
        mTvText1 = findViewById(R.id.tv_text_1);
        mTvText2 = findViewById(R.id.tv_text_2);
        mRlStep2Root = findViewById(R.id.rl_step_2_root);
        mBtnSave = findViewById(R.id.btn_save);
        mTvTextStep2Tips = findViewById(R.id.tv_text_step_2_tips);
        mTvSelect1 = findViewById(R.id.tv_select_1);
        mTvSelect2 = findViewById(R.id.tv_select_2);
    }

    private void initView() {
        mRlStep1Root.setVisibility(View.VISIBLE);
        mRlStep2Root.setVisibility(View.GONE);

        // Starts with the supply-and-demand category and the first option already selected. The
        // click handlers only move the selection and never clear both, so exactly one category and
        // one option are selected at all times.
        mRlSupplyAndDemandRoot.setSelected(true);
        mRlTheCarrier.setSelected(false);
        mTvSelect1.setSelected(true);
        mTvSelect2.setSelected(false);
    }

    private void initListener() {
        // Mirrors onKeyDown so that the on-screen back control and the hardware back key behave
        // the same way.
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (mRlStep2Root.isShown()) {
                    mRlStep2Root.setVisibility(View.GONE);
                    mRlStep1Root.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });

        // Radio-style pair: tapping a row deselects the other row, and tapping the row that is
        // already selected changes nothing.
        mRlSupplyAndDemandRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRlTheCarrier.isSelected()) {
                    mRlTheCarrier.setSelected(false);
                }
                if (!mRlSupplyAndDemandRoot.isSelected()) {
                    mRlSupplyAndDemandRoot.setSelected(true);
                }
            }
        });

        mRlTheCarrier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRlSupplyAndDemandRoot.isSelected()) {
                    mRlSupplyAndDemandRoot.setSelected(false);
                }
                if (!mRlTheCarrier.isSelected()) {
                    mRlTheCarrier.setSelected(true);
                }
            }
        });

        // Same radio behaviour for the two step-two options. The option choice is not reset when
        // the category changes, so it carries over if the user goes back and switches category.
        mTvSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTvSelect2.isSelected()) {
                    mTvSelect2.setSelected(false);
                }
                if (!mTvSelect1.isSelected()) {
                    mTvSelect1.setSelected(true);
                }
            }
        });

        mTvSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTvSelect1.isSelected()) {
                    mTvSelect1.setSelected(false);
                }
                if (!mTvSelect2.isSelected()) {
                    mTvSelect2.setSelected(true);
                }
            }
        });

        // Shows step two and relabels the shared options for the chosen category. Because one
        // category is always selected, exactly one branch runs.
        mBtnNext.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                mRlStep1Root.setVisibility(View.GONE);
                mRlStep2Root.setVisibility(View.VISIBLE);

                if (mRlSupplyAndDemandRoot.isSelected()) {
                    mTvTextStep2Tips.setText(getString(R.string.are_you_more_concerned_with_supply_or_demand));
                    mTvSelect1.setText(getString(R.string.supply));
                    mTvSelect2.setText(getString(R.string.demand));
                } else if (mRlTheCarrier.isSelected()) {
                    mTvTextStep2Tips.setText(getString(R.string.are_you_more_focused_on_finding_cars_or_goods));
                    mTvSelect1.setText(getString(R.string.looking_for_car));
                    mTvSelect2.setText(getString(R.string.looking_for_goods));
                }
            }
        });

        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Composes the code from the category letter and the option number; the carrier
                // options are numbered 3 and 4, not 1 and 2. For example, carrier plus the second
                // option gives "B-" + "4" = "B-4". The bare "A-" or "B-" and the empty string only
                // appear if no option or no category is selected.
                String preference = "";
                if (mRlSupplyAndDemandRoot.isSelected()) {
                    preference = "A-";
                    if (mTvSelect1.isSelected()) {
                        preference = "A-" + "1";
                    } else if (mTvSelect2.isSelected()) {
                        preference = "A-" + "2";
                    }
                } else if (mRlTheCarrier.isSelected()) {
                    preference = "B-";
                    if (mTvSelect1.isSelected()) {
                        preference = "B-" + "3";
                    } else if (mTvSelect2.isSelected()) {
                        preference = "B-" + "4";
                    }
                }
                preference(preference);
            }
        });
    }


    /**
     * 这里放开始执行的事件
     */
    private void initData() {
    }

    private void loadData() {
    }

    // ---------------- api ------------------------
    /**
     * 提交偏好设置
     *
     * @param preference 偏好值, 例如 "A-1"
     */
    private void preference(String preference) {
        // Sends the current user id and the preference code as request parameters.
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        params.put("preference", preference);
        ApiPreference.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // Only code 1 counts as success. Any other code, or an error, leaves the
                        // screen open with nothing stored.
                        if (response.code == 1) {
                            UserInfoUtils.setPreference(preference);
                            // SettingActivity listens for this event and closes itself, so a
                            // successful save also closes the settings screen underneath.
                            EventBus.getDefault().post(new UpdatePreferenceEvent(preference));
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
