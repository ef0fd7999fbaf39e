/*
 * Creates and binds gift rows. Each PropData becomes a label and an icon, and tapping the row
 * posts a PropEvent for that prop on the default EventBus. The label and icon depend on item.type.
 * Bamboo props use a bundled image, and gift props reformat their price text and load their icon
 * from item.img.icon.
 */
package com.pridatra.videolivetv.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.PropEvent;
import com.pridatra.videolivetv.image.ImageLoader;
import com.pridatra.videolivetv.models.info.PropInfo;

import de.greenrobot.event.EventBus;

public class GiftRow {

    static class GiftHolder extends RowViewHolders.RowViewHolder {
        TextView nameView;
        ImageView iconView;
        View rootView;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    public static RowViewHolders.RowViewHolder createHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.row_gift, parent, false);
        GiftHolder holder = new GiftHolder(itemView);
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_gift);
        holder.iconView = (ImageView) itemView.findViewById(R.id.tv_gift_image);
        holder.rootView = itemView;
        return holder;
    }

    public static <T> void bindHolder(Context context, RecyclerView.ViewHolder holder, int position, T model) {
        PropInfo.PropData item = (PropInfo.PropData) model;
        GiftHolder vh = (GiftHolder) holder;
        // A type that matches neither branch leaves the label empty and keeps whatever icon a
        // recycled view already showed.
        String propName = "";
        vh.iconView.setTag(position);
        // item.type must be non-null, because equals is called on it.
        if (item.type.equals("PropData_Type_Bamboo")) {
            // The bamboo label joins the fixed prefix, the price text and the name with no
            // separators.
            propName = "赠送" + item.price + item.name;
            vh.iconView.setImageResource(R.mipmap.gift_bamboo);
        } else if (item.type.equals("PropData_Type_Gift")) {
            // split the price into its digits and the remaining unit text
            String price = "", currency = "";
            // Character codes 48 to 57 are '0' to '9'. Digits go to price and every other
            // character goes to currency, each keeping its order, so "1a2" yields "12" and "a".
            for (int i = 0; i < item.price.length(); i++) {
                if (item.price.charAt(i) >= 48 && item.price.charAt(i) <= 57) {
                    price += item.price.charAt(i);
                } else {
                    currency += item.price.charAt(i);
                }
            }
            int nPrice = 0;
            // parseInt throws on an empty string or on digits beyond the int range. nPrice then
            // stays 0, and the collected digits are shown unchanged.
            try {
                nPrice = Integer.parseInt(price);
            } catch (Exception e) {

            }
            // Amounts of ten thousand or more are shown in units of ten thousand with a W suffix,
            // truncated. "25000 coins" gives nPrice 25000, and the label shows "2W coins".
            if (nPrice >= 10000) {
                price = nPrice / 10000 + "W";
            }
            propName = "赠送" + item.name + "（" + price + currency + "）";
            // bg_default_gift_image is passed as the default image for the icon load.
            ImageLoader.displayImage(vh.iconView, item.img.icon, false, R.mipmap.bg_default_gift_image);
        }
        vh.nameView.setText(propName);
        // The listener is replaced on each bind, so a recycled row posts the prop it now shows.
        vh.rootView.setOnClickListener(new GiftClickListener(context, item));
    }

    static class GiftClickListener implements View.OnClickListener {
        private Context context;
        private PropInfo.PropData prop;

        public GiftClickListener(Context context, PropInfo.PropData prop) {
            this.context = context;
            this.prop = prop;
        }

        @Override
        public void onClick(View v) {
            // Posts a new PropEvent carrying this row's prop, to be handled by whatever is
            // subscribed on the default bus.
            EventBus.getDefault().post(new PropEvent(prop));
        }
    }

}
