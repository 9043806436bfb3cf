/*
 * Shows the device's audio files as a four-column focusable grid, loading the file list in the
 * background and then each item's embedded album art in its own background task. onCreateView
 * calls initView, which styles the header, builds the shadow and focus helpers, lays out the grid,
 * shows the progress bar and starts GetMediaListTask. The task's callback fills itemsList and
 * either binds a new ItemsAdapter or shows the no-data text. Clicking an item opens
 * AudioPlayBackActivity with request code 10, and a cancelled result finishes the host activity.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaMusicFragment extends Fragment {

    private VerticalGridView photosView;
    private ProgressBar progressBar;

    /**
     * Assigned from getActivity() in onCreateView and later cast to MediaDetailsActivity in
     * dispatchKeyEvent and onActivityResult, so the host must be that activity.
     */
    private Context context;
    private TextView noDataAvailable;
    /**
     * Adds rounded corners and shadow handling to the grid items.
     */
    private ShadowOverlayHelper mHelper;
    /**
     * Highlights a grid item when it gains focus.
     */
    private FocusHighLighter.BrowseItemFocusHighlight focusHelper;

    /**
     * Holds the most recent list from GetMediaListTask; the adapter copies it rather than sharing
     * it.
     */
    private final ArrayList<MediaData> itemsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.photos_layout, container, false);
        // Must be assigned before initView, which uses context for typefaces and to build the
        // shadow helper.
        context = getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {

        TextView mediaPlayerTextView = view.findViewById(R.id.mediaPlayerTextView);
        mediaPlayerTextView.setText(getResources().getString(R.string.media_player) + "/" + getResources().getString(R.string.music));

        photosView = view.findViewById(R.id.photosView);
        progressBar = view.findViewById(R.id.progressBar);
        noDataAvailable = view.findViewById(R.id.noDataAvailable);
        noDataAvailable.setTypeface(AppUtils.getOpenSansRegular(context));
        mediaPlayerTextView.setTypeface(AppUtils.getOpenSansRegular(context));
        noDataAvailable.setText(getResources().getString(R.string.noMusicsAvailable));

        // Runs before any item view exists, because every ItemViewHolder uses mHelper and
        // focusHelper in its constructor.
        setupShadowHelper();

        // Padding, together with disabled clipping of padding and children, lets item views draw
        // past the grid's padded area without being cut off.
        photosView.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_10), getResources().getDimensionPixelSize(R.dimen.dimen_5), getResources().getDimensionPixelSize(R.dimen.dimen_20), getResources().getDimensionPixelSize(R.dimen.dimen_5));
        photosView.setClipToPadding(false);
        photosView.setClipChildren(false);
        photosView.setNumColumns(4);
        // The cast needs the grid's parent in the layout to be a RelativeLayout; any other parent
        // throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) photosView.getLayoutParams());

        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_18), getResources().getDimensionPixelSize(R.dimen.dimen_20), 0, getResources().getDimensionPixelSize(R.dimen.dimen_28));
        photosView.setLayoutParams(layoutParams);

        // The bar stays visible until the list callback runs; showNoContentLayout hides it on
        // every outcome.
        progressBar.setVisibility(View.VISIBLE);
        getMusicList();
    }

    private void setupShadowHelper() {
        // Setup shadow and overlay.
        ShadowOverlayHelper.Options options = new ShadowOverlayHelper.Options();
        options.dynamicShadowZ(-1F, 50F);
        // Sets the corner radius used by needsRoundedCorner(true) below.
        options.roundedCornerRadius(2);
        mHelper = new ShadowOverlayHelper.Builder()
                .needsOverlay(false)
                .needsRoundedCorner(true)
                .needsShadow(false)
                .options(options)
                .build(context);
        // Highlights grid items when they gain focus
        focusHelper = FocusHighLighter.setupBrowseItemFocusHighlight(1);
    }

    private void initializeView(View view) {
        // When the helper needs a wrapper, the item view is placed inside a
        // ShadowOverlayContainer; otherwise the helper is applied to the view itself.
        if (mHelper.needsWrapper()) {
            ShadowOverlayContainer shadowOverlayContainer =
                    mHelper.createShadowOverlayContainer(view.getContext());
            shadowOverlayContainer.wrap(view);
        } else {
            mHelper.onViewCreated(view);
        }
    }

    private void getMusicList() {
        new GetMediaListTask(4000).setCallback(new GetMediaListTask.MediaCallback() {
            @Override
            public void onPostExecute(ArrayList<MediaData> mediaData) {
                // A null list throws at size(), and this exception or any other during handling
                // falls into the catch, which shows the no-data text.
                try {
                    AppUtils.writeDebugLog("mediaData", mediaData.size() + " ");
                    // Clearing first keeps a repeated load from appending duplicates to the
                    // previous list.
                    itemsList.clear();
                    if (mediaData.isEmpty()) {
                        showNoContentLayout(false);
                    } else {
                        itemsList.addAll(mediaData);
                        showNoContentLayout(true);
                        setupGridView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoContentLayout(false);
                }
            }
        }).execute();
    }

    /**
     * true shows the grid and hides the message, false does the reverse; either way the progress
     * bar is hidden.
     */
    private void showNoContentLayout(boolean isEnabled) {
        if (isEnabled) {
            photosView.setVisibility(View.VISIBLE);
            noDataAvailable.setVisibility(View.GONE);
        } else {
            photosView.setVisibility(View.GONE);
            noDataAvailable.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Creates the grid adapter and binds the music list to the grid view.
     */
    private void setupGridView() {
        // A fresh adapter is built on each load and copies itemsList, so later changes to
        // itemsList reach the grid only through a new adapter.
        ItemsAdapter itemsAdapter = new ItemsAdapter(itemsList);
        photosView.setAdapter(itemsAdapter);
    }

    /**
     * Not a Fragment callback; it runs only when other code calls it. It returns true only if the
     * fragment in R.id.frameLayout is a MediaPlayerAudioPlayFragment and that fragment consumes
     * the event, and false otherwise.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Fragment fragment = ((MediaDetailsActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        return fragment instanceof MediaPlayerAudioPlayFragment && ((MediaPlayerAudioPlayFragment) fragment).dispatchKeyEvent(event);
    }

    class ItemsAdapter extends RecyclerView.Adapter {

        final ArrayList<MediaData> musicItems = new ArrayList<>();

        ItemsAdapter(ArrayList<MediaData> mediaData) {
            musicItems.addAll(mediaData);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photos_individual_view, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            // The holder's current adapter position is read here, and again inside the click
            // listener, so a click uses the item bound at click time.
            final MediaData item = musicItems.get(holder.getAdapterPosition());

            if (holder instanceof ItemViewHolder) {
                // Listeners are replaced on every bind, so a recycled view never keeps a listener
                // from its previous item.
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        focusHelper.onItemFocused(holder.itemView, hasFocus, false);
                        // Focus drives both the highlight and the shadow level, 1.0 when focused
                        // and 0.0 when not.
                        mHelper.setShadowFocusLevel(holder.itemView, hasFocus ? 1.0f : 0.0f);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AudioPlayBackActivity.class);
                        // The MediaData goes in the extra "Object", so MediaData must be
                        // Serializable or Parcelable for this putExtra overload to apply.
                        intent.putExtra("Object", musicItems.get(holder.getAdapterPosition()));
                        // Request code 10 is the one onActivityResult checks.
                        startActivityForResult(intent, 10);
                    }
                });

                ((ItemViewHolder) holder).imageView.setImageResource(R.drawable.audio_placeholder);
                // The placeholder is shown first so a recycled view does not show the previous
                // item's art while the new art loads.
                new LoadAlbumIntoImage(((ItemViewHolder) holder).imageView, item.getPath()).execute();
            }
        }

        @Override
        public int getItemCount() {
            // musicItems is final and always initialised, so the size is returned.
            return (this.musicItems != null) ? this.musicItems.size() : 0;
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;
            final FrameLayout frameLayout;

            /**
             * The image is sized to the channel dimensions, its parent is prepared for shadows,
             * and only then is the view wrapped or initialised by the shadow and focus helpers.
             */
            ItemViewHolder(View view) {
                super(view);
                view.setFocusable(true);
                imageView = view.findViewById(R.id.imageView);
                frameLayout = view.findViewById(R.id.frameLayout);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.channel_image_width);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.channel_image_height);

                imageView.setLayoutParams(layoutParams);

                mHelper.prepareParentForShadow(((ViewGroup) imageView.getParent()));

                mHelper.setShadowFocusLevel(view, 0);
                initializeView(view);
                focusHelper.onInitializeView(view, false);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled playback result closes the whole host activity; any other result leaves the
        // grid shown.
        if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            ((MediaDetailsActivity) context).finish();
        }
    }

    /**
     * A static class holding the ImageView only through a WeakReference, so a pending task does
     * not keep the view or this fragment alive.
     */
    public static class LoadAlbumIntoImage extends AsyncTask<Void, Void, Bitmap> {

        final String imagePath;

        final WeakReference<ImageView> albumImageView;

        LoadAlbumIntoImage(ImageView albumImageView, String imagePath) {
            this.albumImageView = new WeakReference<>(albumImageView);
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Declared outside the try so the finally block can release and close them whatever
            // path the try takes.
            MediaMetadataRetriever mmr = null;
            FileInputStream inputStream = null;
            try {
                mmr = new MediaMetadataRetriever();
                inputStream = new FileInputStream(new File(imagePath));
                mmr.setDataSource(inputStream.getFD());
                // getEmbeddedPicture returns null when the file has no embedded art, which leads
                // to the null return and the placeholder.
                byte[] data = mmr.getEmbeddedPicture();
                if (data != null) {
                    mmr.release();
                    // decodeByteArray returns null for bytes it cannot decode, which onPostExecute
                    // handles the same way as missing art.
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                mmr.release();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // release() declares IOException from API 29 on.
                try {
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // If the ImageView has already been collected, get() returns null and the
                // resulting exception is caught and printed, so nothing is drawn.
                albumImageView.get().setAdjustViewBounds(true);
                albumImageView.get().setBackgroundColor(Color.parseColor("#000000"));
                if (bitmap != null) {
                    AppUtils.writeErrorLog("Media Music", bitmap.getHeight() + " " + bitmap.getWidth());
                    albumImageView.get().setImageBitmap(bitmap);
                    // Album art is scaled to fit inside the view with its aspect ratio kept, while
                    // the placeholder in the other branch is stretched to fill.
                    albumImageView.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    albumImageView.get().setImageResource(R.drawable.audio_placeholder);
                    albumImageView.get().setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(bitmap);
        }
    }

}
