/*
 * Builds one ViewPager page per ad and shows the ad's image on it. Each ad uses one of three
 * sources: the bundled mainmenuad drawable, a copy already stored on the device, or a Picasso
 * network load that also starts a background download. The ad list comes from a constructor or
 * setAdsList, and getCount reads it live. Each new page also resets the AdsFlipper's duration.
 * Each page's root layout is the key object the pager uses, which is why isViewFromObject compares
 * the two directly and destroyItem removes it.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantatia.apsfl.listener.AdStateListener;
import com.lantatia.apsfl.response.AdNetItemResponse;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.DownloadImagesList;
import com.lantatia.stb.apsfl.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPlayerAdsPagerAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount is 0 until a list is supplied.
     */
    private ArrayList<AdNetItemResponse> adsList = new ArrayList<>();
    private AdsFlipper adsFlipper;
    /**
     * Held weakly so the adapter does not keep the context alive. get() can return null once the
     * context is collected, and downloadAdImage passes that result straight on.
     */
    private WeakReference<Context> context;
    private String TAG=MediaPlayerAdsPagerAdapter.class.getSimpleName();
    private AdStateListener adStateListener=null;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getCount and instantiateItem.
     */
    public void setAdsList(ArrayList<AdNetItemResponse> adsList) {
        this.adsList = adsList;
    }


    public MediaPlayerAdsPagerAdapter(Context context, AdsFlipper adsFlipper) {
        this.adsFlipper = adsFlipper;
        this.context = new WeakReference<>(context);

    }

    /**
     * Package-private variant that takes the ad list up front.
     */
    MediaPlayerAdsPagerAdapter(Context context, ArrayList<AdNetItemResponse> images,
                               AdsFlipper adsFlipper) {
        this.adsList = images;
        this.adsFlipper = adsFlipper;
        this.context = new WeakReference<>(context);
    }

    public void setAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;

    }

    @Override
    public int getCount() {
        return adsList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppUtils.writeErrorLog(TAG,"instantiateItem "+position);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.viewpager_row, container, false);
        ImageView imageView = layout.findViewById(R.id.img_add);

        // The key is the fixed prefix plus the asset id. The same string is passed as the image
        // name to downloadAdImage.
        String localAdNetUrl =
                AppUtils.getLocalAdNetURL(container.getContext(), "RES_IMG_MAINMENU_AD_IP_"+adsList.get(position).getAssetId());

        AppUtils.writeDebugLog(TAG,localAdNetUrl+" Local Ad Path ");

        String downloadImageUrl = adsList.get(position).getImagePath();

        // With no usable remote URL the page shows the bundled drawable and never downloads, even
        // if a stored copy exists.
        if (downloadImageUrl == null || downloadImageUrl.isEmpty() || downloadImageUrl.equals("NOT_AVAILABLE")) {
            imageView.setImageResource(R.drawable.mainmenuad);
        } else {
            //image download flow

            if (localAdNetUrl.equals("NOT_AVAILABLE")) {
                // Nothing stored for this key: Picasso shows the remote image now, with the
                // drawable as placeholder and error image, while a separate download runs in
                // parallel.
                AppUtils.writeDebugLog(TAG,localAdNetUrl+" image not downloaded server call");
                //Downloading File
                Picasso.with(container.getContext())
                        .load(downloadImageUrl)
                        .placeholder(R.drawable.mainmenuad)
                        .error(R.drawable.mainmenuad)
                        .into(imageView);
                downloadAdImage("RES_IMG_MAINMENU_AD_IP_"+ adsList.get(position).getAssetId(),downloadImageUrl,context);

            } else {

                // A path is recorded, but it is used only if the file is still on disk.
                if (AppUtils.isFileExists(localAdNetUrl)) {

                    AppUtils.writeDebugLog(TAG,localAdNetUrl+" image downloaded exists in dir");

                    File imgFile = new File(localAdNetUrl);

                    Picasso.with(container.getContext())
                            .load(imgFile)
                            .placeholder(R.drawable.mainmenuad)
                            .error(R.drawable.mainmenuad)
                            .into(imageView);

                } else {

                    // A path is recorded but the file is gone, so this takes the same route as
                    // never downloaded: load remotely and download again.
                    AppUtils.writeDebugLog(TAG,localAdNetUrl+" image downloaded and not exists in dir, server call");
                    //Downloading File
                    Picasso.with(context.get())
                            .load(downloadImageUrl)
                            .placeholder(R.drawable.mainmenuad)
                            .error(R.drawable.mainmenuad)
                            .into(imageView);

                    downloadAdImage("RES_IMG_MAINMENU_AD_IP_"+ adsList.get(position).getAssetId(),downloadImageUrl,context);

                }
            }
        }

        // Runs for every instantiated page, including ViewPager's off-screen neighbours, so the
        // flipper takes the duration of the ad on show, not of this page.
        adsFlipper.setFlipperDuration(adsList.get(adsFlipper.getCurrentItem()).getDurationinseconds());
        // The page must be in the container before it is returned, as PagerAdapter requires.
        container.addView(layout);
        return layout;

    }

    /**
     * Starts a download only when the write-storage permission check passes; otherwise it only
     * logs. Any exception thrown while starting the download is caught and printed, so page
     * building carries on.
     */
    private void downloadAdImage(final String imageName, final String downloadImageUrl, final WeakReference<Context> context) {
        try {


            if (AppUtils.checkPermission(context.get(),
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AppUtils.writeErrorLog("Ad Image Download", " Media Player Ad download permission allowed");

                DownloadImagesList downloadImagesList = new DownloadImagesList(null,371);
                downloadImagesList.setContext(context.get());
                downloadImagesList.setStorageType(1);
                // The thread-pool executor lets downloads for several pages run at once instead of
                // queueing on AsyncTask's default serial executor. Arguments are the image name
                // first, then the URL.
                downloadImagesList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName, downloadImageUrl);

            } else {
                AppUtils.writeErrorLog("Ad Image Download", "  Media Player Ad download permission denied");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
