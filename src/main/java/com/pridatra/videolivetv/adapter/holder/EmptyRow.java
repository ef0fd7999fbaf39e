/*
 * Supplies a placeholder row: a bare FrameLayout holder whose binding does nothing, used wherever
 * a row kind has no real header, footer or item view.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EmptyRow {
    static class EmptyHolder extends RowViewHolders.RowViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        // The frame is built in code from the given context rather than inflated from a layout.
        View itemView = new FrameLayout(context);
        RowViewHolders.RowViewHolder holder = new EmptyHolder(itemView);
        return holder;
    }

    /**
     * Binding changes nothing, so any model, null included, is accepted.
     */
    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {

    }

}
