/*
 * Inflates panel item rows for a RecyclerView and wires each bound row so that a click posts its
 * adapter position on the default EventBus. createViewHolder must run before bindViewHolder,
 * because binding casts the holder to PanelItemViewHolder and uses the layout field that is set at
 * creation.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.PositionEvent;
import com.pridatra.videolivetv.widgets.PanelItemLayout;

import de.greenrobot.event.EventBus;

public class PanelItemHelper {

    public static RowViewHolders.RowViewHolder createViewHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.row_panel_item, parent, false);

        PanelItemViewHolder viewHolder = new PanelItemViewHolder(rootView);
        // The cast requires the root view of row_panel_item to be a PanelItemLayout; any other
        // root type throws ClassCastException here.
        viewHolder.layout = (PanelItemLayout) rootView;

        return viewHolder;
    }

    public static <T> void bindViewHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        PanelItemViewHolder viewHolder = (PanelItemViewHolder) holder;

        viewHolder.layout.setPosition(position);
        // A new listener is attached on every bind and replaces the previous one, so a recycled
        // row reports its newest position. The model argument is not used.
        viewHolder.layout.setOnClickListener(new PanelItemClickListener(context, position));

    }

    static class PanelItemViewHolder extends RowViewHolders.RowViewHolder {
        PanelItemLayout layout;

        public PanelItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class PanelItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;

        public PanelItemClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        // Broadcasts the clicked position as an event.
        @Override
        public void onClick(View v) {
           EventBus.getDefault().post(new PositionEvent(position));
        }
    }
}
