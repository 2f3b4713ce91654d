/*
 * Builds a focusable, wrap-content popup from popup_new_message_add whose four text items each
 * open another screen. The constructor inflates the layout, sets up the window and wires the click
 * listener. onClick routes by view id and dismisses afterwards, including for an id it does not
 * recognise.
 */
package com.mimerex.jieyou.ui.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.main.message.activity.ContactsActivity;
import com.mimerex.jieyou.ui.main.message.activity.ScanQrCodeActivity;
import com.mimerex.jieyou.ui.main.message.activity.StartGroupChatActivity;
import com.mimerex.jieyou.ui.main.search.activity.SearchFriendActivity;

/**
 * "+" menu of the message tab: add a friend by mobile number (SearchFriendActivity), phone contacts
 * (ContactsActivity), start a group chat (StartGroupChatActivity) and 扫一扫 (ScanQrCodeActivity, started
 * for request code 1, whose result MainActivity.onActivityResult handles). Each tap opens its screen
 * and dismisses the window.
 */
public class MessageAddWindows extends PopupWindow implements View.OnClickListener {

    /**
     * Held as an Activity rather than a plain Context, because the scan item needs
     * startActivityForResult.
     */
    private Activity mContext;
    /**
     * Public, so code outside the class can reach views in the inflated layout.
     */
    public View conentView;

    public MessageAddWindows(Activity mContext) {
        this.mContext = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied;
        // the window's WRAP_CONTENT size is set just below instead.
        conentView = inflater.inflate(R.layout.popup_new_message_add, null);
        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key input such as the back key while it is shown.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A non-null background lets a touch outside the window dismiss it.
        this.setBackgroundDrawable(new ColorDrawable());
        initView();
    }

    private void initView() {
        conentView.findViewById(R.id.tv_add_friend).setOnClickListener(this);
        conentView.findViewById(R.id.tv_phone_contacts).setOnClickListener(this);
        conentView.findViewById(R.id.tv_start_group_chat).setOnClickListener(this);
        conentView.findViewById(R.id.tv_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_friend) {
            gotoActivity(SearchFriendActivity.class);
        } else if (id == R.id.tv_phone_contacts) {
            gotoActivity(ContactsActivity.class);
        } else if (id == R.id.tv_start_group_chat) {
            gotoActivity(StartGroupChatActivity.class);
        } else if (id == R.id.tv_scan) {
            // Started from the host activity with request code 1, so the result is delivered to
            // that activity, not to this window.
            mContext.startActivityForResult(new Intent(mContext, ScanQrCodeActivity.class), 1);
        }
        // Runs after every branch, so the window closes even when no id matched.
        dismiss();
    }

    /**
     * Same as BaseActivity.gotoActivity.
     */
    private void gotoActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(mContext, activity);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are finished and it is brought forward instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
