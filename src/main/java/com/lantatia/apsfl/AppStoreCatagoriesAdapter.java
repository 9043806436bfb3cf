/*
 * Shows app store categories as a focusable list, one row per AppStore entry. A row shows the
 * Telugu regional text as its name when the adapter is built with isTelugu and such a text exists.
 * Each row's layout carries the category id as its view id and its list position as its tag. On
 * gaining focus the layout is passed to ItemClickListener.itemFocused, so the caller can read
 * those values. The first row requests focus when it is bound.
 */
package com.lantatia.apsfl;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantatia.apsfl.response.AppStore;
import com.lantatia.apsfl.response.RegionalText;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.util.ArrayList;

public class AppStoreCatagoriesAdapter extends RecyclerView.Adapter<AppStoreCatagoriesAdapter.ViewHolder> {


    /**
     * The caller's list is held by reference, not copied; getItemCount and binding read it live,
     * so the caller must notify the adapter after changing it.
     */
    private ArrayList<AppStore> appStoreArrayList;
    private Context context;
    private ItemClickListener itemClick;
    private boolean isTelugu = false;

    /**
     * Create category list view.
     *
     * @param appStoreArrayList   list categories
     * @param isTelugu            show the Telugu category names when available
     */
    AppStoreCatagoriesAdapter(Context context, ArrayList<AppStore> appStoreArrayList, ItemClickListener clickListener, boolean isTelugu) {
        this.appStoreArrayList = appStoreArrayList;
        this.context = context;
        this.itemClick = clickListener;
        this.isTelugu = isTelugu;
    }

    /**
     * Inflate and create view holder.
     * @return view holder to the list.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.appstore_catagories, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Bind the category data to the item layout.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        try {
            // Default name, kept when isTelugu is false or when no regional entry has the language
            // code TELUGU.
            String catName = appStoreArrayList.get(viewHolder.getAdapterPosition()).getCatName();
            try {
                if (isTelugu) {
                    ArrayList<RegionalText> regionalTexts = appStoreArrayList.get(viewHolder.getAdapterPosition()).getRegionalTextArrayList();
                    for (int index = 0; index < regionalTexts.size(); index++) {
                        RegionalText regionalText = regionalTexts.get(index);
                        if (regionalText.getLanguageCode().equals("TELUGU")) {
                            catName = regionalText.getRefTypeValue();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A null regional list or null language code throws inside the loop; the name then
                // falls back to the plain category name.
                e.printStackTrace();
                catName = appStoreArrayList.get(viewHolder.getAdapterPosition()).getCatName();
            }
            // Html.fromHtml renders any markup or entities in the name instead of showing them
            // literally.
            viewHolder.txtTitle.setText(Html.fromHtml(catName));
            viewHolder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.tSize_AppStore_UnHighLighted);
            // Writes the row's position as text, e.g. "3" for the fourth row.
            viewHolder.txtPos.setText(String.valueOf(viewHolder.getAdapterPosition()));
            // Only row 0 takes focus on bind, so the list opens with the first category focused
            // and its title already in the selected state.
            if (viewHolder.getAdapterPosition() == 0) {
                viewHolder.ConsLay.requestFocus();
                viewHolder.txtTitle.setSelected(true);
            }
            // The view id becomes the category id and the plain tag the position. The keyed tag
            // "category" lets a shared focus handler tell category rows from item rows, which tag
            // themselves "Items".
            viewHolder.ConsLay.setId(appStoreArrayList.get(viewHolder.getAdapterPosition()).getCatId());
            viewHolder.ConsLay.setTag(viewHolder.getAdapterPosition());
            viewHolder.ConsLay.setTag(R.string.TAG, "category");
            viewHolder.ConsLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The title's selected state follows focus; the listener is told only when
                    // focus is gained, never when it is lost.
                    if (hasFocus) {
                        viewHolder.txtTitle.setSelected(true);
                        itemClick.itemFocused(v);
                    } else {
                        viewHolder.txtTitle.setSelected(false);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is logged, and the row keeps whatever it already showed,
            // which for a recycled row is the previous category.
            e.printStackTrace();
        }
    }

    /**
     * Get number of appstore category items.
     */
    @Override
    public int getItemCount() {
        return appStoreArrayList.size();
    }

    /**
     * View Holder for category list view.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout ConsLay;
        TextView txtTitle, txtPos;

        ViewHolder(View convertView) {
            super(convertView);
            ConsLay = convertView.findViewById(R.id.ConsLay);
            txtTitle = convertView.findViewById(R.id.Txt_Title);
            txtPos = convertView.findViewById(R.id.Txt_pos);
        }

    }
}
