/*
 * Declares the shared ViewHolder base that the row classes' holders extend and MultiTypeAdapter's
 * create methods return.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RowViewHolders {
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
