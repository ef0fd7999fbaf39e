/*
 * Creates and binds hot-live grid cells from HotLiveItem models, and opens LiveRoomActivity for
 * the item's room when a cell is tapped.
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
import com.pridatra.videolivetv.models.HotLiveItem;
import com.pridatra.videolivetv.widgets.LiveItemLayout;

public class HotLiveRow {

    static class HotLiveHolder extends RowViewHolders.RowViewHolder {
        LiveItemLayout layout;

        public HotLiveHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_live_item, parent, false);
        HotLiveHolder holder = new HotLiveHolder(itemView);
        // row_live_item's root must be a LiveItemLayout, because the inflated root is cast
        // directly.
        holder.layout = (LiveItemLayout) itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        HotLiveItem item = (HotLiveItem) model;
        HotLiveHolder vh = (HotLiveHolder) holder;
        // The image width is a quarter of the application's content width, with integer division.
        // A width of 1200 gives 300.
        vh.layout.setMainImageDimensions(LiveTVApplication.getInstance().contentWidth / 4);
        vh.layout.bindHotLiveItem(item);
        // The view is tagged with its current adapter position on every bind.
        vh.layout.setTag(position);
        vh.layout.setOnClickListener(new HotLiveClickListener(context, item));
    }

    static class HotLiveClickListener implements View.OnClickListener {

        private Context context;
        private HotLiveItem item;

        public HotLiveClickListener(Context context, HotLiveItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // TextUtils.isEmpty treats null as empty, so a null item or a missing roomid makes the
            // tap do nothing.
            if (item != null && !TextUtils.isEmpty(item.roomid)) {
                Intent intent = new Intent(context, LiveRoomActivity.class);
                // Only the room id carries data. The stream address extra is sent as an empty
                // string.
                intent.putExtra("PANDATV_ROOM_ID", item.roomid);
                intent.putExtra("addrStream", "");
                context.startActivity(intent);
            }
        }
    }

}
