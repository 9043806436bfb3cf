/*
 * Shows each ad as a pager page whose image comes from a locally cached file when one is recorded
 * and present, or otherwise from the ad's server URL. In that second case a background download is
 * also started to fill the cache. Picasso does all image loading, with the same default drawable
 * as placeholder and error image. Building a page also tells the optional listener which ad asset
 * it holds and resets the shared flipper's interval. Pages are removed again by `destroyItem`
 * through the same view object that `instantiateItem` returns.
 */
package com.lantatia.apsfl;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantatia.apsfl.listener.AdStateListener;
import com.lantatia.apsfl.response.AdNetModel;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.CorpusAdViewFlipper;
import com.lantatia.apsfl.util.DownloadImagesList;
import com.lantatia.stb.apsfl.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * List reference held as given, not copied; `getCount` reports its current size and every
     * `position` indexes into it.
     */
    private ArrayList<AdNetModel> ads;

    private Context context;

    private final LayoutInflater inflater;
    /**
     * Dereferenced in every `instantiateItem` call, so it must be non-null when pages are built.
     */
    private CorpusAdViewFlipper corpusAdViewFlipper = null;

    /**
     * Optional; while null, page building skips the asset-change notification.
     */
    private AdStateListener adStateListener = null;

    private static final String TAG = "ViewPagerAdapter";

    ViewPagerAdapter(Context context, ArrayList<AdNetModel> ads, CorpusAdViewFlipper corpusAdViewFlipper) {
        this.ads = ads;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.corpusAdViewFlipper = corpusAdViewFlipper;
    }

    public void setAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because `instantiateItem` returns the inflated view itself as
        // the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated with `attachToRoot` false, so the view gets its container's layout params but
        // is only added to it explicitly further down.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.viewpager_row, container, false);
        ImageView imageView = itemView.findViewById(R.id.img_add);

        // An ad with no URL gets the default drawable and starts no download.
        if (AppUtils.isNotEmpty(ads.get(position).getAdNetUrl())) {

            // The slot key is the fixed prefix plus the asset id, e.g. asset id 7 gives
            // "RES_IMG_APPSTORE_AD_SLOT_7". The same key is passed to `downloadAdImage`, so a
            // later lookup can find the cached file.
            String adNetLocalUrl = AppUtils.getLocalAdNetURL(context, "RES_IMG_APPSTORE_AD_SLOT_" + ads.get(position).getAdAssetId());
            AppUtils.writeDebugLog(TAG, adNetLocalUrl+" ");


            // "NOT_AVAILABLE" is the value compared for when no local path is recorded for the
            // slot.
            if (!adNetLocalUrl.equals("NOT_AVAILABLE")) {
                // A recorded path whose file has gone missing falls back to the server image and
                // downloads it again.
                if (AppUtils.isFileExists(adNetLocalUrl)) {
                    AppUtils.writeDebugLog(TAG,adNetLocalUrl+" image downloaded exists in dir");

                    File adImageFile = new File(adNetLocalUrl);

                    //Set Localurl....
                    Picasso.with(context)
                            .load(adImageFile)
                            .placeholder(R.drawable.appstore_ad_default)
                            .error(R.drawable.appstore_ad_default)
                            .into(imageView);

                } else {
                    AppUtils.writeDebugLog(TAG,adNetLocalUrl+" image downloaded and not exists in dir, server call");
                    String adNetServerUrl = ads.get(position).getAdNetUrl();
                    Picasso.with(context)
                            .load(adNetServerUrl)
                            .placeholder(R.drawable.appstore_ad_default)
                            .error(R.drawable.appstore_ad_default)
                            .into(imageView);

                    // Re-caches the image so a later build of this page can load it from disk.
                    downloadAdImage("RES_IMG_APPSTORE_AD_SLOT_" + ads.get(position).getAdAssetId(), adNetServerUrl, context);

                }


            } else {
                AppUtils.writeDebugLog(TAG,adNetLocalUrl+" image not downloaded server call");
                String adNetServerUrl = ads.get(position).getAdNetUrl();

                Picasso.with(context)
                        .load(adNetServerUrl)
                        .placeholder(R.drawable.appstore_ad_default)
                        .error(R.drawable.appstore_ad_default)
                        .into(imageView);
                // Starts the first download for this slot while the page shows the server image.
                downloadAdImage("RES_IMG_APPSTORE_AD_SLOT_" + ads.get(position).getAdAssetId(), adNetServerUrl, context);

            }


        } else {
            imageView.setImageResource(R.drawable.appstore_ad_default);
        }
        // Fires once for each page built, with that page's asset id.
        if (adStateListener != null)
            adStateListener.isAdChange(ads.get(position).getAdAssetId());

        // The interval comes from the ad at the flipper's current item, not from the ad at
        // `position` being built.
        corpusAdViewFlipper.setFlipInterval(ads.get(corpusAdViewFlipper.getCurrentItem()).getAdNetDuration());

        AppUtils.writeDebugLog("setFlipInterval", String.valueOf(ads.get(corpusAdViewFlipper.getCurrentItem()).getAdNetDuration()));


        // Adding the view is required here, because `destroyItem` later removes this same object
        // from the container.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Downloads only when write-storage permission is granted; otherwise it just logs. Any
     * exception is caught and printed, so a failed download never stops the page from being built.
     */
    public void downloadAdImage(String slotKey, String adNetURL, Context context) {
        try {
            if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.writeErrorLog("Ad Image Download", " Appstore Ad download permission allowed");
                DownloadImagesList downloadImagesList = new DownloadImagesList(null, 371);
                downloadImagesList.setContext(context);
                downloadImagesList.setStorageType(1);
                // Slot key and URL are the task's parameters; the thread-pool executor lets
                // several downloads run in parallel rather than queue on `AsyncTask`'s serial
                // executor.
                downloadImagesList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,slotKey, adNetURL);
            } else {
                AppUtils.writeErrorLog("Ad Image Download", " Appstore Ad download permission denied");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
