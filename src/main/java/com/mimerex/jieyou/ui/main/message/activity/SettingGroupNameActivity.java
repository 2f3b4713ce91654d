/*
 * Renames a group chat described by a serializable GetGroupByIdBean extra. The input shows the
 * current name as its hint. Complete checks that the bean exists and that the text is not empty,
 * then sends the new name with the group id and master id. On code 1 it refreshes RongIM's cached
 * group info, posts UpdateGroupChatNameEvent with the new name, and closes.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiUpdateGroupName;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.model.event.UpdateGroupChatNameEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import org.greenrobot.eventbus.EventBus;

public class SettingGroupNameActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private Button mBtnComplete;
    private EditText mEtInputRemark;
    private TextView mTvRemark;
    private View mViewTitleLine;

    /**
     * Null when the extra is missing; in that case Complete shows a toast and sends nothing.
     */
    private GetGroupByIdBean getGroupByIdBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_group_name);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView(){
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
        mEtInputRemark = (EditText) findViewById(R.id.et_input_remark);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);
        mViewTitleLine = findViewById(R.id.view_title_line);
    }

    private void initView(){
        if (getIntent()!= null){
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                getGroupByIdBean = (GetGroupByIdBean) extras.getSerializable("getGroupByIdBean");
            }
        }

        if (getGroupByIdBean!= null){
            // The current name goes in as a hint, not as text, so an untouched field reads as ""
            // and is rejected by the empty check in the Complete handler.
            mEtInputRemark.setHint(getGroupByIdBean.getGroupName());
        }

    }

    private void initListener(){
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                finish();
            }
        });

        mBtnComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                String remark = mEtInputRemark.getText().toString();
                // Without the bean there is no group id or master id to send, so the request is
                // not made. An empty name is not sent either.
                if (getGroupByIdBean == null){
                    ToastAlone.showToast(mContext,"数据错误");
                    return;
                }
                if (remark.isEmpty()){
                    ToastAlone.showToast(mContext,"请输入群名称");
                    return;
                }
                updateGroupName(remark);
            }
        });
    }

    /**
     * Needs getGroupByIdBean to be non-null; the Complete handler only calls this after checking
     * that. The remark argument is also what the success callback caches and posts, so the local
     * name matches what was sent.
     */
    private void updateGroupName(String remark){
        HttpParams params = new HttpParams();
        params.put("groupName", remark);
        params.put("groupId", getGroupByIdBean.getId());
        params.put("masterUserId", getGroupByIdBean.getMasterUserId());

        ApiUpdateGroupName.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1){
                    // 修改群名成功

                    //将群组信息更新为本地缓存。
                    Group mGroup = new Group(getGroupByIdBean.getId(), remark, Uri.parse(PathMangerUtils.getGroupChatUrl(getGroupByIdBean.getId())));//通过传入 Group 类实例来更新本地缓存
                    RongIM.getInstance().refreshGroupInfoCache(mGroup);

                    // Tells other screens the new name, so they can update without asking the
                    // server again.
                    EventBus.getDefault().post(new UpdateGroupChatNameEvent(remark));

                    finish();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    private void initData(){

    }

    private void loadData(){

    }

}
