/*
 * Creates and binds the list footer, a load-more row with a progress bar and a message whose
 * visibility follows the Footer model's footerType.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.models.Footer;

public class FooterRow {

    static class FooterHolder extends RowViewHolders.RowViewHolder {
        ProgressBar progressBar;
        TextView messageView;

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_common_footer, parent, false);
        FooterHolder holder = new FooterHolder(itemView);
        // Both views are looked up once at creation and reused on every bind.
        holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_load_more);
        holder.messageView = (TextView) itemView.findViewById(R.id.tv_load_more);
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        // The model must be a Footer. The base adapter binds a footer only when getFooter() is
        // non-null.
        Footer footer = (Footer) model;
        FooterHolder vh = (FooterHolder) holder;
        // Type 1 shows both views, and types 2 and 3 hide both. Any other value leaves them as the
        // previous bind left them, so a recycled holder may be in either state.
        switch (footer.footerType) {
            case 1: {
                // loading more
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.messageView.setVisibility(View.VISIBLE);
                vh.messageView.setText(R.string.load_more_message);
                break;
            }
            case 2: {
                vh.progressBar.setVisibility(View.GONE);
                vh.messageView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                vh.progressBar.setVisibility(View.GONE);
                vh.messageView.setVisibility(View.GONE);
                break;
            }
        }
    }
}
