package com.mimerex.jieyou.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.mimerex.jieyou.ui.base.BaseActivity;

/**
 * 启动页：打开主界面后关闭自己。
 * A notification click (CustomPushMessageReceiver) starts this screen with the String extras
 * "targetId" and "conversationType"; they are handed on to MainActivity, whose initView opens
 * that conversation.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoMain();
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Same flag as BaseActivity.gotoActivity: a MainActivity already in the task is brought
        // back (and recreated with these extras) instead of a second one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the two conversation extras are passed on, and any others are dropped. Without
        // extras, MainActivity starts plain.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            Bundle bundle = new Bundle();
            bundle.putString("targetId", extras.getString("targetId"));
            bundle.putString("conversationType", extras.getString("conversationType"));
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finished so that back from MainActivity does not return here.
        finish();
    }
}
