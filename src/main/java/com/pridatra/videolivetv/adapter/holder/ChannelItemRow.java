/*
 * Creates and binds channel grid cells. The inflated root view serves as a ChannelItemLayout, is
 * filled from a ChannelItem and gets a click listener that opens ChannelItemActivity for that
 * channel.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.ChannelItemActivity;
import com.pridatra.videolivetv.models.ChannelItem;
import com.pridatra.videolivetv.widgets.ChannelItemLayout;

public class ChannelItemRow {

    static class ChannelItemHolder extends RowViewHolders.RowViewHolder {
        ChannelItemLayout layout;

        public ChannelItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_channel_item, parent, false);
        ChannelItemHolder holder = new ChannelItemHolder(itemView);
        // The inflated root itself is cast, so row_channel_item's root must be a
        // ChannelItemLayout, or creation throws ClassCastException.
        holder.layout = (ChannelItemLayout) itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        ChannelItem item = (ChannelItem) model;
        ChannelItemHolder vh = (ChannelItemHolder) holder;
        // The image width is a sixth of the application's content width, with integer division. A
        // width of 1200 gives 200.
        int width = LiveTVApplication.getInstance().contentWidth / 6;
        vh.layout.setMainImageDimensions(width);
        vh.layout.bindChannelItem(item);
        // The view is tagged with its adapter position, and the tag is replaced on each rebind.
        vh.layout.setTag(position);
        // A new listener is made on every bind, so a recycled view opens the channel it currently
        // shows.
        vh.layout.setOnClickListener(new ChannelItemClickListener(context, item));
    }

    static class ChannelItemClickListener implements View.OnClickListener {

        private Context context;
        private ChannelItem item;

        public ChannelItemClickListener(Context context, ChannelItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A null item makes the tap do nothing. Otherwise the item's cname goes in as the
            // title extra and its ename as a separate extra.
            if (item != null) {
                Intent intent = new Intent(context, ChannelItemActivity.class);
                intent.putExtra("activity_title", item.cname);
                intent.putExtra("ename", item.ename);
                context.startActivity(intent);
            }
        }
    }

}
