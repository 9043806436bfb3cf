/*
 * Binds app store items into fixed-size tiles showing the app name, an image and install and lock
 * badges. The name is the Telugu regional text when enabled. The image is loaded remotely with
 * Picasso, or taken from the installed app's icon when isLocal is set. The badges come from the
 * item's installed, update and locked flags. The update badge carries the item and its JSON as
 * tags, and a click passes that badge to ItemClickListener.itemClicked. Focus grows and raises the
 * tile, and in game or refreshed lists the first tile takes focus and is reported through
 * IsApStoreGame.
 */
package com.lantatia.apsfl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.apsfl.response.AppStoreItem;
import com.lantatia.apsfl.response.RegionalText;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreItemAdapter extends RecyclerView.Adapter<AppStoreItemAdapter.ViewHolder> {


    boolean resetFocus = false;
    View viewFocus = null;
    View viewUnFocus = null;
    private ArrayList<AppStoreItem> appStoreItems;
    private Context context;
    private int width;
    private int height;
    /**
     * Loaded once in the constructor and shared; it is started on whichever tile gains focus.
     */
    private Animation growAnimation;
    private ItemClickListener itemClickListener;
    /**
     * isGames or MyappsRefresh make row 0 request focus on bind. isLocal replaces remote images
     * with installed app icons.
     */
    private boolean isGames, MyappsRefresh, isTelugu = false, isLocal = false;
    private IsApStoreGame isApStoreGame;

    /**
     * Create app store item view.
     * @param width    of the item view holder in list.
     * @param height   of the item view holder in list.
     * @param isLocal  use the icons of the installed apps instead of the remote images
     */
    AppStoreItemAdapter(Context context,
                        ArrayList<AppStoreItem> appStoreItems,
                        int width, int height,
                        ItemClickListener clickListener,
                        boolean isGames,
                        IsApStoreGame isApStoreGame,
                        boolean MyappsRefresh, boolean isTelugu, boolean isLocal) {
        this.context = context;
        this.appStoreItems = appStoreItems;
        this.width = width;
        this.height = height;
        itemClickListener = clickListener;
        this.isGames = isGames;
        this.isApStoreGame = isApStoreGame;
        this.MyappsRefresh = MyappsRefresh;
        growAnimation = AnimationUtils.loadAnimation(this.context, R.anim.grow);
        this.isTelugu = isTelugu;
        this.isLocal = isLocal;

    }

    /**
     * Inflate create item layout view
     * @return view holder of item layout view
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.appstore_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Bind view holder to appstore item layout view.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // Every banner gets the constructor's width and height, so all tiles have the same size,
        // e.g. 200 by 120 pixels each.
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(width, height);
        AppUtils.Logs("width", String.valueOf(width).concat("  ").concat(String.valueOf(height)));
        viewHolder.img_banner.setLayoutParams(param);

        // The keyed tag holds the AppStoreItem itself. The plain tag is set to its JSON further
        // down, but only when that JSON is not empty.
        viewHolder.img_update.setTag(R.string.TAG, appStoreItems.get(viewHolder.getAdapterPosition()));
        JSONObject jsonObject = appStoreItems.get(viewHolder.getAdapterPosition()).getJsonObject();
        // An empty JSON object skips the title, image and badge updates, so a recycled tile keeps
        // the previous item's content.
        if (jsonObject.length() > 0) {
            String app_name = jsonObject.optString("appname", "");
            AppStoreItem AppObj = appStoreItems.get(viewHolder.getAdapterPosition());
            try {
                if (isTelugu) {
                    ArrayList<RegionalText> regionalTexts = AppObj.getRegionalTextArrayList();
                    for (int index = 0; index < regionalTexts.size(); index++) {
                        RegionalText regionalText = regionalTexts.get(index);
                        if (regionalText.getLanguageCode().equals("TELUGU")) {
                            app_name = regionalText.getRefTypeValue();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                app_name = jsonObject.optString("appname", "");
            }
            viewHolder.title.setText(Html.fromHtml(app_name));
            // Cancels any Picasso load still pending for this recycled ImageView, so an earlier
            // item's image cannot land on this tile, then resets it to the placeholder.
            Picasso.with(context).cancelRequest(viewHolder.img_banner);
            viewHolder.img_banner.setImageResource(R.drawable.appstore_placeholder);
            JSONArray jsonArray = jsonObject.optJSONArray("images");
            if (jsonArray != null && AppUtils.isNotEmpty(jsonArray.toString())) {
                // Each image entry is checked, and only entries named Icon or Poster supply a URL;
                // other names leave url null and load nothing. When several entries match, every
                // load targets the same ImageView. Picasso replaces an earlier pending request on
                // the same target, so the last matching entry is the one that stays.
                for (int count = 0; count < jsonArray.length(); count++) {
                    String url = null;
                    JSONObject imageObj = jsonArray.optJSONObject(count);
                    if (imageObj != null && AppUtils.isNotEmpty(imageObj.toString())) {
                        String type = imageObj.optString("name", "");
                        if (AppUtils.checklength(type)) {
                            if (type.equals("Icon")) {
                                url = imageObj.optString("url", "");
                            } else if (type.equals("Poster")) {
                                url = imageObj.optString("url", "");
                            }
                            // In local mode the URL is ignored. The installed app's icon, found
                            // from the item JSON, is drawn for every entry with a non-empty name
                            // and scaled to fit inside the tile without cropping.
                            if (isLocal) { // icon of the installed app
                                Drawable appIcon = AppUtils.getAppIcon(jsonObject, context);
                                if (appIcon != null) {
                                    try {
                                        Bitmap bitmap_image = AppUtils.drawableToBitmap(appIcon);
                                        if (bitmap_image != null) {
                                            viewHolder.img_banner.setImageBitmap(bitmap_image);
                                            viewHolder.img_banner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A remote load shows the placeholder while loading and
                                // appstore_error if the load fails.
                                if (AppUtils.isNotEmpty(url)) {
                                    Picasso.with(context).load(url).placeholder(R.drawable.appstore_placeholder).error(R.drawable.appstore_error).into(viewHolder.img_banner);
                                }
                            }
                        }
                    }
                }

            }
            try {
                // An installed app shows the update badge when an update is available, otherwise
                // the installed badge, plus a visible lock or unlock icon from isAppLocked. An app
                // that is not installed shows the install badge and hides the lock icon entirely.
                if (appStoreItems.get(viewHolder.getAdapterPosition()).isAppinstalled()) {
                    AppUtils.Logs("isAppUpdateAvailable", String.valueOf(appStoreItems.get(viewHolder.getAdapterPosition()).isAppUpdateAvialble()));
                    if (appStoreItems.get(viewHolder.getAdapterPosition()).isAppUpdateAvialble()) {
                        viewHolder.img_update.setImageResource(R.mipmap.app_update);
                    } else {
                        viewHolder.img_update.setImageResource(R.mipmap.app_installed);
                    }
                    viewHolder.img_lock.setVisibility(View.VISIBLE);
                    AppUtils.Logs("isAppLocked()" + String.valueOf(viewHolder.getAdapterPosition()), String.valueOf(appStoreItems.get(viewHolder.getAdapterPosition()).isAppLocked()));
                    if (appStoreItems.get(viewHolder.getAdapterPosition()).isAppLocked()) {
                        viewHolder.img_lock.setImageResource(R.mipmap.ic_lock);
                    } else {
                        viewHolder.img_lock.setImageResource(R.mipmap.ic_unlock);
                    }
                } else {
                    viewHolder.img_update.setImageResource(R.mipmap.app_install);
                    viewHolder.img_lock.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With this, the clicked badge carries the JSON as its plain tag and the AppStoreItem
            // under the keyed tag.
            viewHolder.img_update.setTag(jsonObject);
        }
        // Item rows tag themselves with the total item count, use their position as view id and
        // carry the keyed tag "Items", so a focus handler can tell where in the list it is.
        viewHolder.ConsLay.setTag(appStoreItems.size());
        viewHolder.ConsLay.setId(viewHolder.getAdapterPosition());
        viewHolder.ConsLay.setTag(R.string.TAG, "Items");
        viewHolder.ConsLay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    itemClickListener.itemFocused(v);
                    // translationZ exists only from Lollipop (API 21) on, so older versions get
                    // just the grow animation. Losing focus clears the animation and drops the
                    // tile back to 0.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setTranslationZ(20);
                    }
                    v.startAnimation(growAnimation);
                    viewHolder.title.setSelected(true);
                } else {
                    viewHolder.title.setSelected(false);
                    v.clearAnimation();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setTranslationZ(0);
                    }
                }
            }
        });
        viewHolder.ConsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the update badge rather than the tile, because the badge
                // holds the item and its JSON as tags.
                ImageView img_install = view.findViewById(R.id.img_update);
                itemClickListener.itemClicked(img_install);

            }
        });


        // Acts only for row 0, and only when the list is for games or is being refreshed: the row
        // takes focus and is passed to IsApStoreGame.isGame.
        if (isGames || MyappsRefresh) {
            if (viewHolder.getAdapterPosition() == 0) {
                viewHolder.ConsLay.requestFocus();
                isApStoreGame.isGame(viewHolder.ConsLay);
            }

        }

        AppUtils.Logs("bind view", String.valueOf(viewHolder.getAdapterPosition()));


    }

    /**
     * Get number of appstore items.
     */
    @Override
    public int getItemCount() {
        return appStoreItems.size();
    }

    /**
     * View holder for appstore items on item layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        ImageView img_banner, img_update, img_lock;
        TextView title;
        ConstraintLayout ConsLay;


        ViewHolder(View view) {
            super(view);
            title = view.findViewById(android.support.v4.R.id.title);
            img_banner = view.findViewById(R.id.img_banner);
            img_lock = view.findViewById(R.id.img_lock);
            img_update = view.findViewById(R.id.img_update);
            ConsLay = view.findViewById(R.id.ConsLay);
        }
    }

}
