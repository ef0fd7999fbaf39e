/*
 * Creates and binds search-result cells from SearchLiveItem models. Tapping a cell saves the
 * result to the search history and then opens LiveRoomActivity for its room. Unlike the other live
 * rows, this one sizes the image from the screen width instead of the application's content width.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.LiveRoomActivity;
import com.pridatra.videolivetv.models.SearchLiveItem;
import com.pridatra.videolivetv.models.SearchRecordItem;
import com.pridatra.videolivetv.utils.DisplayUtils;
import com.pridatra.videolivetv.utils.SearchHistoryManager;
import com.pridatra.videolivetv.widgets.LiveItemLayout;

public class SearchLiveRow {

    static class SearchLiveHolder extends RowViewHolders.RowViewHolder {
        LiveItemLayout layout;

        public SearchLiveHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_live_item, parent, false);
        SearchLiveHolder holder = new SearchLiveHolder(itemView);
        holder.layout = (LiveItemLayout) itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        SearchLiveItem item = (SearchLiveItem) model;
        SearchLiveHolder vh = (SearchLiveHolder) holder;
        // Logs the application's itemWidth and itemHeight at debug level on every bind. The size
        // set below does not use them.
        Log.d("LiveItemLayout","layoutParams width = " + LiveTVApplication.getInstance().itemWidth + ", layoutParams height = " + LiveTVApplication.getInstance().itemHeight);

        // One third of the screen width minus twice dip2px(20). With a 1080 screen width and
        // dip2px returning 60, the size is 360 - 120 = 240.
        int imageSize = DisplayUtils.getScreenWidth(context) / 3 - DisplayUtils.dip2px(context, 20.0F) * 2;
        vh.layout.setMainImageDimensions(imageSize);
        vh.layout.bindSearchLiveItem(item);
        // A listener is built for each bind, so a recycled cell opens the result it now shows.
        vh.layout.setOnClickListener(new SearchLiveClickListener(context, item));
        vh.layout.setOnClickListener(new SearchLiveClickListener(context, item));
    }

    static class SearchLiveClickListener implements View.OnClickListener {

        private Context context;
        private SearchLiveItem item;

        public SearchLiveClickListener(Context context, SearchLiveItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // A null item or an empty or null roomid makes the tap do nothing.
            if (item != null && !TextUtils.isEmpty(item.roomid)) {
                // The result is recorded through the SearchHistoryManager singleton before the
                // activity starts.
                SearchRecordItem sRecordItem = new SearchRecordItem(item.roomid, item.nickname);
                SearchHistoryManager.getInstance().add(sRecordItem);
                Intent intent = new Intent(context, LiveRoomActivity.class);
                intent.putExtra("PANDATV_ROOM_ID", item.roomid);
                intent.putExtra("urlRoom", "");
                // The image extra is pictures.img when pictures and img are both non-null, and an
                // empty string otherwise.
                intent.putExtra("urlImage", (item.pictures != null && item.pictures.img != null) ? item.pictures.img : "");
                intent.putExtra("addrStream", "");
                context.startActivity(intent);
            }
        }
    }

}
