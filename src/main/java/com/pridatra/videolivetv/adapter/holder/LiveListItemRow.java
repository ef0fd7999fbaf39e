/*
 * Creates and binds live-list cells from LiveItem models. It matches LiveItemRow except that the
 * layout is filled through bindLiveItemSimple. Tapping a cell opens LiveRoomActivity for the
 * item's id.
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

public class LiveListItemRow {

    static class LiveListItemHolder extends RowViewHolders.RowViewHolder {
        LiveItemLayout layout;

        public LiveListItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_live_item, parent, false);
        LiveListItemHolder holder = new LiveListItemHolder(itemView);
        // The cast requires row_live_item's root to be a LiveItemLayout, or creation throws
        // ClassCastException.
        holder.layout = (LiveItemLayout) itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        LiveItem item = (LiveItem) model;
        LiveListItemHolder vh = (LiveListItemHolder) holder;
        // The image is a quarter of the content width, so 800 gives 200.
        vh.layout.setMainImageDimensions(LiveTVApplication.getInstance().contentWidth / 4);
        vh.layout.bindLiveItemSimple(item);
        // The tag holds the adapter position from the latest bind.
        vh.layout.setTag(position);
        // A fresh listener per bind ties each tap to the item now shown.
        vh.layout.setOnClickListener(new LiveListItemClickListener(context, item));
    }

    static class LiveListItemClickListener implements View.OnClickListener {

        private Context context;
        private LiveItem item;

        public LiveListItemClickListener(Context context, LiveItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Nothing happens when the item is null or its id is null or empty.
            if (item != null && !TextUtils.isEmpty(item.id)) {
                Intent intent = new Intent(context, LiveRoomActivity.class);
                intent.putExtra("PANDATV_ROOM_ID", item.id);
                // URL and stream extras are sent empty. The activity gets only the id.
                intent.putExtra("urlRoom", "");
                intent.putExtra("urlImage", "");
                intent.putExtra("addrStream", "");
                context.startActivity(intent);
            }
        }
    }

}
