/*
 * Renders Share.Builder's display items as grid cells and turns a tap into a platform share. Each
 * cell shows the item's icon and title from the item_share layout. Its click listener passes the
 * item's type to Share.Builder.shareToPlatform, which picks the target and closes the dialog.
 */
package com.mimerex.jieyou.weiget.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;

import java.util.List;

public class ShareDisplayAdapter extends RecyclerView.Adapter<ShareDisplayAdapter.ShareViewHolder> {

    private Context mContext;
    private List<ShareDisplayBean> mBeanList;
    private Share.Builder share;

    public ShareDisplayAdapter(Context context, List<ShareDisplayBean> beanList, Share.Builder share) {
        this.mContext = context;
        // The builder's own list is kept by reference, not copied, so changes to it show up on the
        // next bind.
        this.mBeanList = beanList;
        this.share = share;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        // The position indexes straight into the list; getItemCount keeps it within range.
        final ShareDisplayBean bean = mBeanList.get(position);
        holder.img.setImageResource(bean.getImgid());
        holder.title.setText(bean.getTitle());
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share.shareToPlatform(bean.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeanList.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView title;

        public ShareViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            img = (ImageView) itemView.findViewById(R.id.iv_share);
            title = (TextView) itemView.findViewById(R.id.tv_share);
        }
    }
}
