/*
 * Creates and binds live grid cells from LiveItem models through bindLiveItem. Tapping a cell
 * opens LiveRoomActivity for the item's id.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.LiveRoomActivity;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.widgets.LiveItemLayout;

public class LiveItemRow {

    static class LiveItemHolder extends RowViewHolders.RowViewHolder {
        LiveItemLayout layout;

        public LiveItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_live_item, parent, false);
        LiveItemHolder holder = new LiveItemHolder(itemView);
        // The inflated root is cast directly, so row_live_item's root must be a LiveItemLayout.
        holder.layout = (LiveItemLayout) itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        LiveItem item = (LiveItem) model;
        LiveItemHolder vh = (LiveItemHolder) holder;
        // The image width is a quarter of the content width. A width of 1000 gives 250.
        vh.layout.setMainImageDimensions(LiveTVApplication.getInstance().contentWidth / 4);
        vh.layout.bindLiveItem(item);
        vh.layout.setTag(position);
        // The listener is rebuilt on every bind, so a recycled cell opens the item it currently
        // shows.
        vh.layout.setOnClickListener(new LiveItemClickListener(context, item));
    }

    static class LiveItemClickListener implements View.OnClickListener {

        private Context context;
        private LiveItem item;

        public LiveItemClickListener(Context context, LiveItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // A null item or an empty or null id makes the tap do nothing.
            if (item != null && !TextUtils.isEmpty(item.id)) {
                Intent intent = new Intent(context, LiveRoomActivity.class);
                intent.putExtra("PANDATV_ROOM_ID", item.id);
                // The room URL, image URL and stream address extras are all empty strings. Only
                // the id carries data.
                intent.putExtra("urlRoom", "");
                intent.putExtra("urlImage", "");
                intent.putExtra("addrStream", "");
                context.startActivity(intent);
            }
        }
    }

}
