/*
 * Keeps a list of items plus optional header and footer models, and maps them onto adapter
 * positions. Position 0 is the header when getHeader() is non-null, the last position is the
 * footer when it is present and enabled, and the positions between are items. getItemViewType tags
 * positions with negative markers, onCreateViewHolder routes on those markers and onBindViewHolder
 * routes on the position itself. Subclasses supply only the six create and bind hooks. The list
 * methods change data without notifying the RecyclerView, so callers must do that after each
 * change.
 */
package com.pridatra.videolivetv.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    protected abstract VH createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(VH holder, int position);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(VH holder, int position);

    protected abstract VH createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindFooterViewHolder(VH holder, int position);

    /**
     * Starts as an empty list so counts work before setItems. setItems then keeps the caller's
     * list itself, so later appends and prepends change that same list.
     */
    private List<T> items = new ArrayList<T>();
    private H header;
    private F footer;
    /**
     * hasFooter needs both a non-null footer and this flag.
     */
    private boolean footerEnabled = true;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: -2 goes to the header hook, -3 to the footer hook
        // and anything else to the item hook.
        return isHeaderType(viewType) ?
                createHeaderViewHolder(parent, viewType) :
                isFooterType(viewType) ?
                        createFooterViewHolder(parent, viewType) :
                        createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            bindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            bindFooterViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // -2 marks the header, -3 the footer, -1 a normal item
        int redefinedType = -1;
        if (isHeaderPosition(position)) {
            redefinedType = -2;
        } else if (isFooterPosition(position)) {
            redefinedType = -3;
        }
        return redefinedType;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a header and a footer give 5 positions, with the header at 0, the
        // items at 1 to 3 and the footer at 4.
        int count = items.size();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    public int getDataCount() {
        return this.items.size();
    }

    public H getHeader() {
        return header;
    }

    public T getItem(int position) {
        // skip the header row when there is one
        boolean needDecrement = hasHeader() && hasItems();
        // Example: with a header, position 2 reads items.get(1). Without one, the position is used
        // as the index directly.
        int index = needDecrement ? position - 1 : position;
        return items.get(index);
    }

    public F getFooter() {
        return footer;
    }

    public void setItems(List<T> items) {
        // A null list throws IllegalArgumentException before any state changes.
        checkItems(items);
        this.items = items;
    }

    public void prependItems(List<T> items) {
        checkItems(items);
        if (this.items != null) {
            // New items go in front, so every existing item moves down by the number added.
            this.items.addAll(0, items);
        } else {
            this.items = items;
        }
    }

    public void appendItems(List<T> items) {
        checkItems(items);
        if (this.items != null) {
            this.items.addAll(items);
        } else {
            this.items = items;
        }
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // The footer index is derived from the current count, so it moves as items change. With 5
        // positions it is 4.
        int footerIndex = getItemCount() - 1;
        return hasFooter() && position == footerIndex;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == -2;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == -3;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && this.footerEnabled;
    }

    private boolean hasItems() {
        return items.size() > 0;
    }

    private void checkItems(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }

}
