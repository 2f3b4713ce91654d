/*
 * Binds a mixed feed of blog posts and advertisement rows to a RecyclerView, choosing the row kind
 * per item from whether it carries a non-empty ad id. Post rows fill a type badge, title,
 * description, author block, view count and publish time, and build three nested lists on every
 * bind: chips for addresses or transport, a horizontal media strip parsed from JSON, and a
 * vertical comment list. Some taps are handled here (copying text, starting a chat, opening a
 * profile or web page, playing an ad video), while others go to listeners the host registers
 * through the setters, each receiving the row position. A single VideoView field is shared by all
 * ad rows, so starting a video releases any player created before.
 */
package com.mimerex.jieyou.ui.main.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.GetMyFriendBlogsBean;
import com.mimerex.jieyou.model.databean.AdMediaJsonBean;
import com.mimerex.jieyou.model.databean.BlogCommentEntityBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.HeadFootBaseAdapter;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.popupwindow.ComplyAndDeleteWindows;
import com.mimerex.jieyou.ui.main.publish.adapter.LocationOrCarInfoAdapter;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.ClipBoardUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.SpanUtils;
import com.mimerex.jieyou.utils.TimeUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.CircleImageView;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.OnReplyCommentListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are BlogCommentsBean entries held in the inherited data list; the base class's
 * header/footer handling routes item rows to onCreateItemViewHolder and onBindItemViewHolder.
 */
public class OilGroupAdapter extends HeadFootBaseAdapter<RecyclerView.ViewHolder, GetMyFriendBlogsBean.BlogCommentsBean> {

    /**
     * Called with the row position and the tapped comment when the tapped comment was written by
     * someone other than the current user.
     */
    private OnReplyCommentListener onReplyCommentListener;
    /**
     * Shares the reply listener's type but is only fired from the delete action of the popup shown
     * for the current user's own comments.
     */
    private OnReplyCommentListener onDeleteCommentListener;
    /**
     * Fired when the row's mIvUserOilGroup icon is tapped; a null listener makes the tap do
     * nothing.
     */
    private OnAdapterItemClickListener onGotoUserOilClickListener;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Fired by mBtnComment with the row's holder, the clicked view and the row position.
     */
    private OnAdapterItemClickListener onCommentClickListener;
    /**
     * Shared across every ad row: it holds whichever player was created by the latest ad tap, and
     * is released before being replaced.
     */
    private VideoView videoView;

    public OilGroupAdapter(Context mContext) {
        super(mContext);
    }


    /**
     * Keeps the caller's list reference itself rather than a copy, and triggers no notify call, so
     * the caller must refresh the adapter after swapping data.
     */
    public void setData(List<GetMyFriendBlogsBean.BlogCommentsBean> data) {
        this.data = data;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType for ad items; every other type falls through to
        // the post layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_oli_group_ad_layout, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_oli_group_layout, parent, false);
        return new OilGroupViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // An item with a non-empty ads id is treated as an ad regardless of its blog fields; all
        // others keep the base class's type.
        if (!TextUtils.isEmpty(data.get(position).getAdsId())) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, decided earlier by the view type, selects between the post branch
        // and the ad branch.
        if (holder instanceof OilGroupViewHolder) {
            GetMyFriendBlogsBean.BlogCommentsBean blogCommentsDTO = data.get(position);
            // Blog types 1 to 4 each set the badge text, background and text colour together; any
            // other type leaves the badge as a recycled holder last set it.
            if (blogCommentsDTO.getBlogEntity().getBlogType() == 1) {
                ((OilGroupViewHolder) holder).mTvBlogType.setText(mContext.getString(R.string.supply));
                ((OilGroupViewHolder) holder).mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_supply);
                ((OilGroupViewHolder) holder).mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_FF6B06));
            } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 2) {
                ((OilGroupViewHolder) holder).mTvBlogType.setText(mContext.getString(R.string.demand));
                ((OilGroupViewHolder) holder).mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_demand);
                ((OilGroupViewHolder) holder).mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_FF4F4D));
            } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 3) {
                ((OilGroupViewHolder) holder).mTvBlogType.setText(mContext.getString(R.string.looking_for_car));
                ((OilGroupViewHolder) holder).mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_car);
                ((OilGroupViewHolder) holder).mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_2A84F8));
            } else if (blogCommentsDTO.getBlogEntity().getBlogType() == 4) {
                ((OilGroupViewHolder) holder).mTvBlogType.setText(mContext.getString(R.string.looking_for_goods));
                ((OilGroupViewHolder) holder).mTvBlogType.setBackgroundResource(R.drawable.shape_blog_type_looking_for_goods);
                ((OilGroupViewHolder) holder).mTvBlogType.setTextColor(mContext.getResources().getColor(R.color.color_17B96F));
            }
            // The description row is hidden when empty so no blank line is left, and made visible
            // again because holders are reused for rows that had it hidden.
            if (TextUtils.isEmpty(blogCommentsDTO.getBlogEntity().getBlogDescription())) {
                ((OilGroupViewHolder) holder).mTvSubtitle.setVisibility(View.GONE);
            } else {
                ((OilGroupViewHolder) holder).mTvSubtitle.setVisibility(View.VISIBLE);
                ((OilGroupViewHolder) holder).mTvSubtitle.setText(blogCommentsDTO.getBlogEntity().getBlogDescription());
            }
            // The avatar URL is built from the user id plus the user's update time, so a changed
            // update time yields a different URL for the same user.
            ImageLoadUtils.loadUserHead(mContext, ((OilGroupViewHolder) holder).mIvUserHead, PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime()));
            // The first argument wraps the view count, so a count of 12 becomes "浏览12次    "; the
            // second is the update time passed with the "yyyy-MM-dd HH:mm:ss" pattern and suffixed
            // with "发布", and both fill the pv_and_publish_time format.
            String publishInfo = String.format(mContext.getString(R.string.pv_and_publish_time), "浏览" + blogCommentsDTO.getBlogEntity().getViewCount() + "次    ", TimeUtils.getPublishTime(blogCommentsDTO.getBlogEntity().getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + "发布");
            // The enterprise badge and name appear only when enterpriseAuth is exactly "1"; an
            // empty or other value hides both, which also clears any badge left by a reused
            // holder.
            if (!TextUtils.isEmpty(blogCommentsDTO.getUserEntity().getEnterpriseAuth()) && blogCommentsDTO.getUserEntity().getEnterpriseAuth().equals("1")) {
                ((OilGroupViewHolder) holder).mTvEnterpriseCertification.setVisibility(View.VISIBLE);
                ((OilGroupViewHolder) holder).mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                ((OilGroupViewHolder) holder).mTvEnterpriseCertification.setText(blogCommentsDTO.getUserEntity().getEnterpriseName());
            } else {
                ((OilGroupViewHolder) holder).mTvEnterpriseCertification.setVisibility(View.GONE);
                ((OilGroupViewHolder) holder).mIvEnterpriseCertification.setVisibility(View.GONE);
            }
            ((OilGroupViewHolder) holder).mTvPublishTime.setText(publishInfo);
            ((OilGroupViewHolder) holder).mTvUserName.setText(blogCommentsDTO.getUserEntity().getNickName());
            // Types 1 and 2 use the product name as the title and show addresses as chips; every
            // other type draws the route itself as the title and shows only the transport chip.
            if (blogCommentsDTO.getBlogEntity().getBlogType() == 1 || blogCommentsDTO.getBlogEntity().getBlogType() == 2) {
                ((OilGroupViewHolder) holder).mTvTitle.setText(blogCommentsDTO.getBlogEntity().getProductName());
                // Vertical scrolling is turned off so the wrapped chip rows are laid out inside
                // the parent item instead of scrolling on their own.
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                ((OilGroupViewHolder) holder).mRvLocation.setLayoutManager(flexboxLayoutManager);
                // A new chip adapter and list are built on each bind; each of send address,
                // receive address and transport name is added only when non-empty, in that order.
                LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
                List<String> locationOrCarInfos = new ArrayList<>();
                String sendAddressDisPlay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
                if (!TextUtils.isEmpty(sendAddressDisPlay)) {
                    locationOrCarInfos.add(sendAddressDisPlay);
                }
                String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
                if (!TextUtils.isEmpty(receiveAddressDisplay)) {
                    locationOrCarInfos.add(receiveAddressDisplay);
                }
                String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
                if (!TextUtils.isEmpty(transportName)) {
                    locationOrCarInfos.add(transportName);
                }
                locationOrCarInfoAdapter.setData(locationOrCarInfos);
                ((OilGroupViewHolder) holder).mRvLocation.setAdapter(locationOrCarInfoAdapter);
            } else {
                // Both address strings are used below without a null check, and any exception
                // while building the title is caught, in which case this bind sets no title text.
                String sendAddressDisplay = blogCommentsDTO.getBlogEntity().getSendAddressDisplay();
                String receiveAddressDisplay = blogCommentsDTO.getBlogEntity().getReceiveAddressDisplay();
                try {
                    SpanUtils spanUtils = new SpanUtils();
                    // An address such as "A - B" splits to two parts and shows "B" large and dark
                    // followed by "（A）" small and grey; "A - B - C" shows "B - C（A）", so the first
                    // part always becomes the grey bracketed suffix.
                    if (sendAddressDisplay.contains(" - ")) {
                        String[] split = sendAddressDisplay.split(" - ");
                        if (split.length == 2) {
                            spanUtils.append(split[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                        } else {
                            // With more than two parts only parts 1 and 2 are kept in the main
                            // text; any further parts are dropped.
                            spanUtils.append(split[1] + " - " + split[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                        }
                        spanUtils.append("（" + split[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
                    } else {
                        // An address without " - " is shown whole in the 16dp dark style with no
                        // grey suffix.
                        spanUtils.append(sendAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                    }
                    spanUtils.append("  ");
                    // The location icon is decoded and scaled to a 20dp square on every bind, then
                    // placed between two spaces as the separator between the send and receive
                    // addresses.
                    Bitmap bitmapOfPublicInfo = BitmapUtils.zoomImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_location_display), UIHelper.dip2px(mContext, 20), UIHelper.dip2px(mContext, 20));
                    spanUtils.appendImage(bitmapOfPublicInfo);
                    spanUtils.append("  ");
                    // The receive address goes through the same split rules as the send address,
                    // so both ends of the route render with identical styling.
                    if (receiveAddressDisplay.contains(" - ")) {
                        String[] split1 = receiveAddressDisplay.split(" - ");
                        if (split1.length == 2) {
                            spanUtils.append(split1[1]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                        } else {
                            spanUtils.append(split1[1] + " - " + split1[2]).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                        }
                        spanUtils.append("（" + split1[0] + "）").setFontSize(UIHelper.dip2px(mContext, 14)).setForegroundColor(Color.parseColor("#BBBBBB"));
                    } else {
                        spanUtils.append(receiveAddressDisplay).setFontSize(UIHelper.dip2px(mContext, 16)).setForegroundColor(Color.parseColor("#333333"));
                    }
                    ((OilGroupViewHolder) holder).mTvTitle.setText(spanUtils.create());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                ((OilGroupViewHolder) holder).mRvLocation.setLayoutManager(flexboxLayoutManager);
                LocationOrCarInfoAdapter locationOrCarInfoAdapter = new LocationOrCarInfoAdapter(mContext);
                List<String> locationOrCarInfos = new ArrayList<>();
                // Only the transport name becomes a chip here, because the addresses are already
                // part of the title.
                String transportName = blogCommentsDTO.getBlogEntity().getTransportName();
                if (!TextUtils.isEmpty(transportName)) {
                    locationOrCarInfos.add(transportName);
                }
                locationOrCarInfoAdapter.setData(locationOrCarInfos);
                ((OilGroupViewHolder) holder).mRvLocation.setAdapter(locationOrCarInfoAdapter);
            }
            ((OilGroupViewHolder) holder).mIvGyMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a private chat with the post's author, using the author's nickname as
                    // the screen title and no extra bundle.
                    Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                    String targetId = blogCommentsDTO.getUserEntity().getUserId();
                    String title = blogCommentsDTO.getUserEntity().getNickName();
                    UserInfo userInfo = new UserInfo(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getNickName(),
                            Uri.parse(PathMangerUtils.getUserHeadUrl(blogCommentsDTO.getUserEntity().getUserId(), blogCommentsDTO.getUserEntity().getUpdateTime())));
                    // The author's id, nickname and avatar URL are pushed into the chat library's
                    // user cache before the conversation starts so the chat screen can show them.
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(mContext, conversationType, targetId, title, null);
                }
            });
            // The media strip gets a fresh horizontal manager and adapter on each bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            ((OilGroupViewHolder) holder).mRvImage.setLayoutManager(linearLayoutManager);
            OliGroupImageAdapter imageAdapter = new OliGroupImageAdapter(mContext);
            // The blog's media JSON is parsed with a Gson TypeToken into a list of upload
            // elements; the blog id, type and user id are also handed to the image adapter
            // alongside the list.
            List<UploadElementBean> uploadElementBeans = JsonUtils.fromJson(blogCommentsDTO.getBlogEntity().getBlogMediaJson(), new TypeToken<List<UploadElementBean>>() {
            }.getType());
            imageAdapter.setData(uploadElementBeans);
            imageAdapter.setBlogId(blogCommentsDTO.getBlogEntity().getBlogId());
            imageAdapter.setBolgType(blogCommentsDTO.getBlogEntity().getBlogType());
            imageAdapter.setUserId(blogCommentsDTO.getBlogEntity().getUserId());
            ((OilGroupViewHolder) holder).mRvImage.setAdapter(imageAdapter);
            List<BlogCommentEntityBean> blogCommentEntities = blogCommentsDTO.getBlogCommentEntities();
            // The comment list is shown only when the post has at least one comment; a null or
            // empty list hides it, which also resets reused holders.
            if (blogCommentEntities != null && blogCommentEntities.size() > 0) {
                ((OilGroupViewHolder) holder).mRvComment.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManagerOfComment = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                ((OilGroupViewHolder) holder).mRvComment.setLayoutManager(linearLayoutManagerOfComment);
                CommentAdapter commentAdapter = new CommentAdapter(mContext);
                commentAdapter.setData(blogCommentEntities);
                ((OilGroupViewHolder) holder).mRvComment.setAdapter(commentAdapter);
                // The childPosition reported here indexes blogCommentEntities, while the captured
                // position identifies the post row passed on to the listeners.
                commentAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
                    @Override
                    public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int childPosition) {
                        // A comment whose fromUserId equals AppConfig.currentUserId gets a
                        // copy/delete popup; any other comment, including one with an empty sender
                        // id, goes to the reply listener.
                        if (!TextUtils.isEmpty(blogCommentEntities.get(childPosition).getFromUserId()) && blogCommentEntities.get(childPosition).getFromUserId().equals(AppConfig.currentUserId)) {
                            // The popup constructor needs a BaseActivity, so this adapter must be
                            // created with an activity of that type as its context.
                            ComplyAndDeleteWindows complyAndDeleteWindows = new ComplyAndDeleteWindows((BaseActivity) mContext);
                            // The popup is anchored below the tapped comment view, shifted right
                            // by dp_99 and up by dp_112 through the negative offset.
                            complyAndDeleteWindows.showAsDropDown(view, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_99), -mContext.getResources().getDimensionPixelOffset(R.dimen.dp_112));
                            complyAndDeleteWindows.setOnCopyClickListener(new onFastDisableClickListener() {
                                @Override
                                protected void onUserClick(View view) {
                                    // Copies the comment's text and confirms with a toast; nothing
                                    // is sent to the host for a copy.
                                    ClipBoardUtils.clipToRoard(mContext, blogCommentEntities.get(childPosition).getCommentContent());
                                    ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                                }
                            });
                            // Deletion is not done here: the post position and comment are handed
                            // to onDeleteCommentListener, and nothing happens if none is set.
                            complyAndDeleteWindows.setOnDeleteClickListener(new onFastDisableClickListener() {
                                @Override
                                protected void onUserClick(View view) {
                                    if (onDeleteCommentListener != null) {
                                        onDeleteCommentListener.replyComment(position, blogCommentEntities.get(childPosition));
                                    }
                                }
                            });
                        } else {
                            // Comments from other users trigger a reply, passing the post position
                            // and the tapped comment entity.
                            if (onReplyCommentListener != null) {
                                onReplyCommentListener.replyComment(position, blogCommentEntities.get(childPosition));
                            }
                        }

                    }
                });
            } else {
                ((OilGroupViewHolder) holder).mRvComment.setVisibility(View.GONE);
            }

            // A tap on the whole row is reported with the position captured at bind time; with no
            // listener set the tap is ignored.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdapterItemClickListener != null) {
                        onAdapterItemClickListener.onAdapterItemClickListener(holder, v, position);
                    }
                }
            });
            ((OilGroupViewHolder) holder).mIvUserOilGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reported through its own listener so the host can treat this icon
                    // differently from a plain row tap.
                    if (onGotoUserOilClickListener != null) {
                        onGotoUserOilClickListener.onAdapterItemClickListener(holder, v, position);
                    }

                }
            });
            ((OilGroupViewHolder) holder).mTvSubtitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press copies the full description; returning true consumes the event
                    // so the short-click handler below does not also run.
                    ClipBoardUtils.clipToRoard(mContext, blogCommentsDTO.getBlogEntity().getBlogDescription());
                    ToastAlone.showToast(mContext, mContext.getString(R.string.already_copy));
                    return true;
                }
            });
            ((OilGroupViewHolder) holder).mTvSubtitle.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View view) {
                    // A short tap on the description is forwarded as a click on the row, so it
                    // reaches onAdapterItemClickListener like any other tap on the item.
                    holder.itemView.performClick();
                }
            });
            ((OilGroupViewHolder) holder).mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View view) {
                    // Both the avatar and the user info block open the author's profile, passing
                    // only the user id under the "userId" key.
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            ((OilGroupViewHolder) holder).mRlUserInfoRoot.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View view) {
                    // Same profile launch as the avatar, so a tap anywhere in the user info block
                    // leads to the author's page.
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", blogCommentsDTO.getUserEntity().getUserId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            ((OilGroupViewHolder) holder).mBtnComment.setOnClickListener(new onFastDisableClickListener() {
                @Override
                protected void onUserClick(View view) {
                    // The comment button reports the holder, the tapped view and the row position;
                    // opening any input is left to the host.
                    if (onCommentClickListener != null) {
                        onCommentClickListener.onAdapterItemClickListener(holder, view, position);
                    }

                }
            });

        } else if (holder instanceof AdViewHolder) {
            // The ad's own media JSON is parsed into a single AdMediaJsonBean that supplies the
            // title, picture, video, link and their type flags.
            AdMediaJsonBean adMediaJsonBean = JsonUtils.fromJson(data.get(position).getAdsMediaJson(), AdMediaJsonBean.class);
            ((AdViewHolder) holder).mTvAdName.setText(adMediaJsonBean.getAdsTitle());
            ((AdViewHolder) holder).mIvAdImage.setVisibility(View.VISIBLE);
            // The cover image is made visible on each bind before loading, because a video that
            // started playing in this holder earlier hid it.
            Glide.with(mContext).load(adMediaJsonBean.getPic()).into(((AdViewHolder) holder).mIvAdImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad blog type of 1 plays the video inline; otherwise a link type of 2
                    // opens the link in a web page, and any other combination ignores the tap.
                    if (adMediaJsonBean.getAdsBlogType() == 1) {
                        // Any earlier player is detached from this holder's video container and
                        // released before a new one is made, so only one player exists at a time.
                        if (videoView != null) {
                            ((AdViewHolder) holder).mRlVideoRoot.removeView(videoView);
                            videoView.release();
                        }
                        // A new VideoView is created per tap and added to the clicked row's
                        // container, then pointed at the ad's video URI.
                        videoView = new VideoView(mContext);
                        ((AdViewHolder) holder).mRlVideoRoot.addView(videoView);
                        videoView.setVideoURI(Uri.parse(adMediaJsonBean.getAdsVideo()));
                        // The cover image stays on screen until the video is prepared; it is then
                        // hidden and playback starts on the shared player field.
                        videoView.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared() {
                                ((AdViewHolder) holder).mIvAdImage.setVisibility(View.GONE);
                                videoView.start();
                            }
                        });
                    } else if (adMediaJsonBean.getLinkType() == 2) {
                        // Opens WebViewL1Activity with the ad's link under the "url" key.
                        Intent intent = new Intent(mContext, WebViewL1Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", adMediaJsonBean.getLink());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Setters only store the listener; the bind code reads the field at tap time, so a listener
     * set after binding still takes effect.
     */
    public void setOnReplyCommentListener(OnReplyCommentListener onReplyCommentListener) {
        this.onReplyCommentListener = onReplyCommentListener;
    }

    /**
     * Receives the holder, clicked view and row position when the mIvUserOilGroup icon is tapped.
     */
    public void setOnGotoUserOilClickListener(OnAdapterItemClickListener onGotoUserOilClickListener) {
        this.onGotoUserOilClickListener = onGotoUserOilClickListener;
    }

    /**
     * Receives row taps and description taps, which are forwarded to the row.
     */
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    /**
     * Receives taps on the comment button of a post row.
     */
    public void setOnCommentClickListener(OnAdapterItemClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * Receives the post position and the comment chosen for deletion from the popup shown on the
     * current user's own comments.
     */
    public void setOnDeleteCommentListener(OnReplyCommentListener onDeleteCommentListener) {
        this.onDeleteCommentListener = onDeleteCommentListener;
    }

    /**
     * Holds the views of the post layout, looked up once per holder so binding does not repeat
     * findViewById calls.
     */
    public class OilGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvBlogType;
        private RecyclerView mRvLocation;
        private TextView mTvTitle;
        private TextView mTvSubtitle;
        private RecyclerView mRvImage;
        private CircleImageView mIvUserHead;
        private TextView mTvUserName;
        private ImageView mIvGyMessage;
        private ImageView mIvUserOilGroup;
        private TextView mTvPublishTime;
        private RecyclerView mRvComment;
        private ImageView mBtnComment;
        private ImageView mIvEnterpriseCertification;
        private TextView mTvEnterpriseCertification;
        private RelativeLayout mRlUserInfoRoot;

        /**
         * Each id must exist in item_oli_group_layout; a missing id leaves its field null and the
         * bind code would then fail on it.
         */
        OilGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvBlogType = itemView.findViewById(R.id.tv_blog_type);
            mRvLocation = itemView.findViewById(R.id.rv_location);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            mRvImage = itemView.findViewById(R.id.rv_image);
            mIvUserHead = itemView.findViewById(R.id.iv_user_head);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
            mIvGyMessage = itemView.findViewById(R.id.iv_gy_message);
            mIvUserOilGroup = itemView.findViewById(R.id.iv_user_oil_group);
            mTvPublishTime = itemView.findViewById(R.id.tv_publish_time);
            mRvComment = itemView.findViewById(R.id.rv_comment);
            mBtnComment = itemView.findViewById(R.id.btn_comment);
            mIvEnterpriseCertification = itemView.findViewById(R.id.iv_enterprise_certification);
            mTvEnterpriseCertification = itemView.findViewById(R.id.tv_enterprise_certification);
            mRlUserInfoRoot = itemView.findViewById(R.id.rl_user_info_root);
        }
    }

    /**
     * Holds the ad layout's title, cover image and the container that the shared VideoView is
     * added to.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAdName;
        private ImageView mIvAdImage;
        private RelativeLayout mRlVideoRoot;

        /**
         * The views are looked up from item_oli_group_ad_layout once, when the holder is created.
         */
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvAdName = itemView.findViewById(R.id.tv_ad_name);
            mIvAdImage = itemView.findViewById(R.id.iv_ad_image);
            mRlVideoRoot = itemView.findViewById(R.id.rl_video_root);
        }
    }
}
