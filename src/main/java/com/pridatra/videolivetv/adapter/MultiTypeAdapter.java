/*
 * Builds and binds RecyclerView rows for one row kind per adapter, on top of the header, item and
 * footer split that HeaderFooterAdapter makes. The base class picks which create or bind hook runs
 * for a position. Each hook then switches on the kind stored at construction and calls a row
 * class's static create and bind pair. Header rows are always empty frames. Item rows depend on
 * the kind, and footer rows are load-more footers for some kinds and empty frames for the rest.
 * Create and bind switch on the same field, so each binder gets the holder type its own create
 * method made.
 */
package com.pridatra.videolivetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pridatra.videolivetv.adapter.base.HeaderFooterAdapter;
import com.pridatra.videolivetv.adapter.holder.ChannelItemRow;
import com.pridatra.videolivetv.adapter.holder.EmptyRow;
import com.pridatra.videolivetv.adapter.holder.FooterRow;
import com.pridatra.videolivetv.adapter.holder.GiftRow;
import com.pridatra.videolivetv.adapter.holder.HotLiveRow;
import com.pridatra.videolivetv.adapter.holder.LiveItemRow;
import com.pridatra.videolivetv.adapter.holder.LiveListItemRow;
import com.pridatra.videolivetv.adapter.holder.PanelItemHelper;
import com.pridatra.videolivetv.adapter.holder.RowViewHolders;
import com.pridatra.videolivetv.adapter.holder.SearchLiveRow;

/**
 * H, T and F are the header, item and footer model types. They are passed on to the row binders,
 * which cast them to the concrete model each row kind expects.
 */
public class MultiTypeAdapter<H, T, F> extends HeaderFooterAdapter<RecyclerView.ViewHolder, H, T, F> {

    /**
     * Context used when binding rows and handed to their click listeners. Holder creation uses the
     * parent's context instead.
     */
    private Context context;
    // row kind: 1 live list, 2 hot live, 4 search result, 5 gift, 6 channel, 7 panel, 8 live
    protected int viewType;

    /**
     * The row kind is chosen here, once, and every create and bind switch reads it.
     */
    public MultiTypeAdapter(Context context, int viewType) {
        // Only negative values are rejected, so 0 passes and takes the default branch everywhere,
        // which gives empty rows.
        if (viewType < 0)
            throw new IllegalArgumentException("ViewType must be greater than 0");

        this.context = context;
        this.viewType = viewType;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        RowViewHolders.RowViewHolder holder = null;
        // Switches on the adapter's row kind, not the viewType argument, which only carries the
        // base class's header marker. Every kind gets an empty header frame.
        switch (this.viewType) {
            case 1: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 2: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 4: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 5: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 6: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 8: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            default: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RowViewHolders.RowViewHolder holder = null;
        // Kinds without a case here, such as 0 or 3, get an empty frame for every item.
        switch (this.viewType) {
            case 1: {
                holder = LiveListItemRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 2: {
                holder = HotLiveRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 4: {
                holder = SearchLiveRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 5: {
                holder = GiftRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 6: {
                holder = ChannelItemRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 8: {
                holder = LiveItemRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 7: {
                // Kind 7 is the only one whose row helper uses createViewHolder and bindViewHolder
                // instead of createHolder and bindHolder.
                holder = PanelItemHelper.createViewHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            default: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        RowViewHolders.RowViewHolder holder = null;
        // Kinds 1, 4, 5 and 8 get the load-more footer. Kinds 2 and 6, and any other value
        // including 7, get an empty frame.
        switch (this.viewType) {
            case 1: {
                holder = FooterRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 2: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 4: {
                holder = FooterRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 5: {
                holder = FooterRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 6: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            case 8: {
                holder = FooterRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
            default: {
                holder = EmptyRow.createHolder(parent.getContext(), parent, createInflater(parent));
                break;
            }
        }
        return holder;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header model is fetched but goes to EmptyRow, whose binding changes nothing.
        H model = getHeader();
        switch (viewType) {
            case 1: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 2: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 4: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 5: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 6: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 8: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            default: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
        }
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem removes the header offset, so position 1 maps to the first item when a header is
        // present.
        T model = getItem(position);
        switch (viewType) {
            case 1: {
                // Each binder casts the holder to its own type. This works only because this
                // switch and the one in createItemViewHolder choose the same row class for each
                // kind.
                LiveListItemRow.bindHolder(context, holder, position, model);
                break;
            }
            case 2: {
                HotLiveRow.bindHolder(context, holder, position, model);
                break;
            }
            case 4: {
                SearchLiveRow.bindHolder(context, holder, position, model);
                break;
            }
            case 5: {
                GiftRow.bindHolder(context, holder, position, model);
                break;
            }
            case 6: {
                ChannelItemRow.bindHolder(context, holder, position, model);
                break;
            }
            case 8: {
                LiveItemRow.bindHolder(context, holder, position, model);
                break;
            }
            case 7: {
                PanelItemHelper.bindViewHolder(context, holder, position, model);
                break;
            }
            default: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
        }
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For kinds that use FooterRow, the footer model must be a Footer, because FooterRow casts
        // it.
        F model = getFooter();
        switch (viewType) {
            case 1: {
                FooterRow.bindHolder(context, holder, position, model);
                break;
            }
            case 2: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 4: {
                FooterRow.bindHolder(context, holder, position, model);
                break;
            }
            case 5: {
                FooterRow.bindHolder(context, holder, position, model);
                break;
            }
            case 6: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
            case 8: {
                FooterRow.bindHolder(context, holder, position, model);
                break;
            }
            default: {
                EmptyRow.bindHolder(context, holder, position, model);
                break;
            }
        }
    }

    /**
     * A fresh inflater is built from the parent's context for every holder created.
     */
    private LayoutInflater createInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

}
