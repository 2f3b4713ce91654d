/*
 * Turns a list of contacts into an alphabetical index for a RecyclerView. The constructor sorts
 * the contacts by the first letter of their pinyin name. It then flattens them into resultList,
 * putting a letter header before the first contact of each letter and a single "#" header before
 * contacts whose initial is not A–Z. Each item's type field holds an ITEM_TYPE ordinal, and
 * getItemViewType uses it to pick a header holder or a contact holder. Contacts with a user id get
 * an avatar, a nickname, a follow state and an avatar tap that opens a private chat; the others
 * get a default avatar and an invite button. getScrollPosition maps a letter to the position of
 * its header.
 */
package com.mimerex.jieyou.ui.main.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.MyContacts;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.PinyinUtils;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list: handleContact sorts it in place and overwrites each contact's type,
     * so the caller sees both changes.
     */
    private ArrayList<MyContacts> mContactNames;
    /**
     * Header labels in the order they were added; getScrollPosition uses it to reject letters that
     * have no header.
     */
    private List<String> characterList;
    /**
     * Flat list of headers and contacts that every adapter position refers to; it is built once in
     * the constructor, so later additions to or removals from mContactNames don't reach it.
     */
    private List<MyContacts> resultList;
    /**
     * Told about taps on the follow/invite button; may be null, in which case those taps do
     * nothing.
     */
    private OnAdapterItemClickListener onFollowClickListener;

    public ContactAdapter(Context context, ArrayList<MyContacts> contactNames) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContactNames = contactNames;
        handleContact();
    }

    /**
     * Runs only from the constructor and must finish before any binding, since it creates both
     * resultList and characterList.
     */
    private void handleContact() {
        //通过拼音来排序
        Collections.sort(mContactNames, new Comparator<MyContacts>() {
            @Override
            public int compare(MyContacts contact, MyContacts t1) {
                String pin1 = PinyinUtils.getPingYin(contact.getName());
                String pin2 = PinyinUtils.getPingYin(t1.getName());

                // charAt(0) needs a non-empty pinyin result; an empty one throws
                // StringIndexOutOfBoundsException.
                pin1 = ("" + pin1.charAt(0)).toUpperCase();
                pin2 = ("" + pin2.charAt(0)).toUpperCase();

                int com1 = 0;
                int com2 = 0;

                if ((pin1.hashCode() >= 65) && pin1.hashCode() <= 90) {
                    com1 = 0;
                } else {
                    com1 = 1;
                }
                if ((pin2.hashCode() >= 65) && pin2.hashCode() <= 90) {
                    com2 = 0;
                } else {
                    com2 = 1;
                }

                if (com1 == 1 && com2 == 0) {
                    return 1;
                }
                if (com1 == 0 && com2 == 1) {
                    return -1;
                }

                return pin1.hashCode() - pin2.hashCode();
            }
        });
        //将分类结果添加到result里
        resultList = new ArrayList<>();
        characterList = new ArrayList<>();
        // The sort puts non-letters last, so each letter's contacts are consecutive and one "#"
        // header lands before all non-letter contacts. Example: pinyin "an", "bo", "bi", "1x"
        // yields A, an, B, bo, bi, #, 1x.
        for (int i = 0; i < mContactNames.size(); i++) {
            String first = "" + PinyinUtils.getPingYin(mContactNames.get(i).getName()).charAt(0);
            first = first.toUpperCase(Locale.ENGLISH);
            // A new item is built on every pass but only goes into resultList when a new header is
            // needed.
            MyContacts contactName = new MyContacts();
            if (!characterList.contains(first)) {
                if ((first.hashCode() >= 65) && (first.hashCode() <= 90)){
                    characterList.add(first);
                    //存入首字母的Item
                    contactName.setName(first);
                    contactName.setType(ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal());
                    resultList.add(contactName);
                } else {
                    // Later non-letter initials find "#" already present and add no second header.
                    if (!characterList.contains("#")) {
                        characterList.add("#");
                        //存入首字母的Item
                        contactName.setName("#");
                        contactName.setType(ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal());
                        resultList.add(contactName);
                    }
                }

            }
            // Marks the contact itself so that getItemViewType routes it to a ContactHolder.
            mContactNames.get(i).setType(ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal());
            //存入联系人Item
            resultList.add(mContactNames.get(i));
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // viewType is the ordinal that handleContact stored in the item's type.
        if (viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
            viewHolder = new CharacterHolder(mLayoutInflater.inflate(R.layout.item_character,parent,false));
        } else {
            viewHolder = new ContactHolder(mLayoutInflater.inflate(R.layout.item_contact,parent,false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CharacterHolder) {
            CharacterHolder characterHolder = (CharacterHolder) holder;
            characterHolder.mTextView.setText(resultList.get(position).getName());
        } else if (holder instanceof ContactHolder) {
            MyContacts myContacts = resultList.get(position);
            ContactHolder contactHolder = (ContactHolder) holder;
            contactHolder.mTvUserName.setText(myContacts.getName());
            // Contacts with a user id get the full profile row; those without one get the invite
            // layout.
            if (!TextUtils.isEmpty(myContacts.getUserId())){
                contactHolder.mTvJieyouNickname.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadHeadRound(mContext, contactHolder.mIvUserHead, PathMangerUtils.getUserHeadUrl(resultList.get(position).getUserId(),
                        resultList.get(position).getUpdateTime()));
                contactHolder.mTvJieyouNickname.setText(String.format(mContext.getString(R.string.jieyou_nick_name), myContacts.getNickName()));

                // Background and text colors are set again on every bind because a recycled holder
                // may still carry the invite styling.
                contactHolder.mBtnFollow.setBackgroundResource(R.drawable.selector_follow_bg);
                contactHolder.mBtnFollow.setTextColor(ContextCompat.getColorStateList(mContext, R.drawable.selector_follow_color));

                //关注状态
                if (TextUtils.isEmpty(myContacts.getFollow())){
                    contactHolder.mBtnFollow.setText(mContext.getText(R.string.follow));
                    contactHolder.mBtnFollow.setSelected(false);

                } else if (myContacts.getFollow().equals("2")){
                    contactHolder.mBtnFollow.setText(mContext.getText(R.string.followed));
                    contactHolder.mBtnFollow.setSelected(true);

                } else if (myContacts.getFollow().equals("3")){
                    contactHolder.mBtnFollow.setText(mContext.getText(R.string.follow_togethed));
                    contactHolder.mBtnFollow.setSelected(true);

                }  else if (myContacts.getFollow().equals("1")){
                    contactHolder.mBtnFollow.setText(mContext.getText(R.string.follow_together));
                    contactHolder.mBtnFollow.setSelected(false);

                } else {
                    contactHolder.mBtnFollow.setText(mContext.getText(R.string.follow));
                    contactHolder.mBtnFollow.setSelected(false);
                }

                // Avatar tap refreshes the IM user-info cache with this contact's id, nickname and
                // avatar URL, then opens a private conversation titled with the nickname.
                contactHolder.mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
                    @Override
                    protected void onUserClick(View view) {
                        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                        String targetId = myContacts.getUserId();
                        String title = myContacts.getNickName();
                        UserInfo userInfo = new UserInfo(myContacts.getUserId(), myContacts.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(myContacts.getUserId(),
                                myContacts.getUpdateTime())));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                        RongIM.getInstance().startConversation(mContext, conversationType, targetId, title, null);
                    }
                });
            } else {
                contactHolder.mTvJieyouNickname.setVisibility(View.INVISIBLE);
                Glide.with(mContext).load(R.mipmap.icon_user_head).into(contactHolder.mIvUserHead);
                // Clears any chat listener left over from an earlier bind of this recycled holder.
                contactHolder.mIvUserHead.setOnClickListener(null);

                contactHolder.mBtnFollow.setBackgroundResource(R.drawable.shape_follow_invite);
                contactHolder.mBtnFollow.setTextColor(Color.parseColor("#FFFFFF"));
                contactHolder.mBtnFollow.setText(mContext.getString(R.string.invite));
            }



            // The listener gets the holder's current position, which counts header items, so
            // callers should resolve it through getItem rather than index mContactNames.
            contactHolder.mBtnFollow.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View view) {
                    if (onFollowClickListener != null){
                        onFollowClickListener.onAdapterItemClickListener(holder, view, holder.getBindingAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The item at an adapter position; positions count the letter headers too.
     */
    public MyContacts getItem(int position) {
        return resultList.get(position);
    }

    public void setOnFollowClickListener(OnAdapterItemClickListener onFollowClickListener) {
        this.onFollowClickListener = onFollowClickListener;
    }

    /**
     * Header row showing one letter or "#".
     */
    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        CharacterHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.character);
        }
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        private ImageView mIvUserHead;
        private TextView mTvUserName;
        private TextView mTvJieyouNickname;
        private Button mBtnFollow;
        ContactHolder(View view) {
            super(view);
            mIvUserHead = view.findViewById(R.id.iv_user_head);
            mTvUserName = view.findViewById(R.id.tv_user_name);
            mTvJieyouNickname = view.findViewById(R.id.tv_jieyou_nickname);
            mBtnFollow = view.findViewById(R.id.btn_follow);
        }
    }

    /**
     * Ordinals double as view types: 0 for a header, 1 for a contact.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT
    }

    @Override
    public int getItemViewType(int position) {
        return resultList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * Returns the adapter position of the header for character, or -1 if there is none. A letter's
     * header is added before any contact of that letter, so the first name match is the header
     * even when a contact's name equals the letter.
     */
    public int getScrollPosition(String character) {
        if (characterList.contains(character)) {
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getName().equals(character)) {
                    return i;
                }
            }
        }
        return -1;
    }


}
