/*
 * Shows the device's videos as a four-column leanback grid with animated previews. onCreateView
 * stores the activity as context, and initView styles the grid, builds the shadow and focus
 * helpers and shows the progress bar before starting GetMediaListTask(3000). Its callback refills
 * itemsList and then either attaches a new ItemsAdapter or shows the empty message, hiding the
 * progress bar in both cases. Each cell bind runs LoadAlbumIntoImage, which turns five frames of
 * the file into an AnimationDrawable that runs while the cell holds focus. A click opens
 * MediaPlayerVideoActivity with request code 10, and a cancelled result finishes the host
 * activity.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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

/**
 * Class MediaVideosFragment class for videos in media player
 *
 */

public class MediaVideosFragment extends Fragment {

    /**
     * Set in onCreateView before initView runs, because the typefaces and the ShadowOverlayHelper
     * build read it; onActivityResult casts it to MediaDetailsActivity, so the fragment must be
     * hosted there.
     */
    private Context context;

    private VerticalGridView photosView;
    private TextView noDataAvailable;
    private ProgressBar progressBar;
    /**
     * Latest list from GetMediaListTask; the click handler indexes it with the adapter position,
     * which lines up with the adapter's own copy because that copy is taken right after this list
     * is filled.
     */
    private final ArrayList<MediaData> itemsList = new ArrayList<MediaData>();
 /**
  * Created in setupShadowHelper and used by every ItemViewHolder constructor and focus listener,
  * so it must exist before the grid gets an adapter.
  */
 private FocusHighLighter.BrowseItemFocusHighlight focusHelper;
    private ShadowOverlayHelper mHelper;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated from the activity rather than the passed inflater, and
        // attachToRoot is false so the fragment system adds it to the container.
        View view  = LayoutInflater.from(getActivity()).inflate(R.layout.photos_layout, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    /**
     * @param view parent view of the fragment
     */

    private void initView(View view) {
        TextView header = view.findViewById(R.id.mediaPlayerTextView);
        // The header reads as the media player string, a slash, then the videos string.
        header.setText(getResources().getString(R.string.media_player)+"/"+getResources().getString(R.string.videos));
        photosView = view.findViewById(R.id.photosView);
        progressBar = view.findViewById(R.id.progressBar);
        noDataAvailable = view.findViewById(R.id.noDataAvailable);
        noDataAvailable.setText(getResources().getString(R.string.noVideosAvailable));
        noDataAvailable.setTypeface(AppUtils.getOpenSansRegular(context));
        header.setTypeface(AppUtils.getOpenSansRegular(context));
        // Must run before getVideosList, because holders created once the adapter is set read
        // mHelper and focusHelper in their constructor.
        setupShadowHelper();
        photosView.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_10),getResources().getDimensionPixelSize(R.dimen.dimen_5),
                getResources().getDimensionPixelSize(R.dimen.dimen_20),getResources().getDimensionPixelSize(R.dimen.dimen_5));
        // With clipping off, shadows and any focus effect on a cell can draw past the grid padding
        // and the cell bounds.
        photosView.setClipToPadding(false);
        photosView.setClipChildren(false);
        photosView.setNumColumns(4);
        // The cast assumes photosView's parent in photos_layout is a RelativeLayout; any other
        // parent throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_18),getResources().getDimensionPixelSize(R.dimen.dimen_20),0,
                getResources().getDimensionPixelSize(R.dimen.dimen_28));
        photosView.setLayoutParams(params);
        // Stays visible until showNoContentLayout hides it, which every path of the list callback
        // reaches.
        progressBar.setVisibility(View.VISIBLE);
        getVideosList();
    }

    /**
     * set up ShadowOverlayHelper for customising the item view
     */

    private void setupShadowHelper() {
        ShadowOverlayHelper.Options helperOptions = new ShadowOverlayHelper.Options();
        // Unfocused and focused z values for the dynamic shadow, followed by a corner radius of 2
        // pixels.
        helperOptions.dynamicShadowZ(-1f, 50f);
        helperOptions.roundedCornerRadius(2);
        // Only rounded corners are requested, with no overlay and no shadow; needsWrapper() on the
        // result decides in initializeView whether each cell is wrapped.
        mHelper = new ShadowOverlayHelper.Builder()
                .needsOverlay(false)
                .needsRoundedCorner(true)
                .needsShadow(false)
                .options(helperOptions)
                .build(context);
        focusHelper =  FocusHighLighter.setupBrowseItemFocusHighlight(1);
    }

    /**
     * Called once per holder from its constructor, so the wrapping or onViewCreated setup is
     * applied a single time per cell view.
     */
    private void initializeView(View view) {
        if (mHelper.needsWrapper()) {
            // if the helper requires a wrapper container, the item view is wrapped in a shadow overlay container
            ShadowOverlayContainer wrapper = mHelper.createShadowOverlayContainer(view.getContext());
            wrapper.wrap(view);
        } else {
            // otherwise the helper is applied to the view directly.
            mHelper.onViewCreated(view);
        }
    }

    /**
     * fetches the videos list through GetMediaListTask. The result will be sent to Callback in GetMediaListTask
     */

    private void getVideosList() {
        new GetMediaListTask(3000).setCallback(new GetMediaListTask.MediaCallback() {
            @Override
            public void onPostExecute(ArrayList<MediaData> mediaData) {
                try {
                    // A null list throws on size() here, and the catch below then shows the empty
                    // message.
                    AppUtils.writeErrorLog("mediaData",mediaData.size()+" ");
                    // Clearing first keeps a repeated callback from appending the same videos
                    // twice.
                    itemsList.clear();
                    if (mediaData.isEmpty()) {
                        showNoContentLayout(false);
                    } else {
                        itemsList.addAll(mediaData);
                        showNoContentLayout(true);
                        // Runs after addAll because ItemsAdapter copies itemsList when it is
                        // built.
                        setupGridView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including one while attaching the adapter, falls back to the
                    // empty message and still hides the progress bar.
                    showNoContentLayout(false);
                }
            }
        }).execute();
    }

    /**
     * @param visible if the content is available or not .if videos are not available then an empty view is shown.
     */

    private void showNoContentLayout(boolean visible) {
        // true shows the grid and hides the empty message, false does the reverse; the progress
        // bar is hidden either way.
        if(visible){
            photosView.setVisibility(View.VISIBLE);
            noDataAvailable.setVisibility(View.GONE);
        }else{
            photosView.setVisibility(View.GONE);
            noDataAvailable.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /*
    setting up the gridview
     */

    private void setupGridView() {
        // A new adapter is built on each call, holding a snapshot of itemsList as it is at that
        // moment.
        ItemsAdapter adapter = new ItemsAdapter(itemsList);
        photosView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the one used by the cell click; RESULT_CANCELED is also what Android returns
        // when the player closes without setting a result, so leaving the player that way closes
        // the host too.
        if((requestCode == 10) && (resultCode == Activity.RESULT_CANCELED)){
            ((MediaDetailsActivity)context).finish();
        }
    }

    /**
     * Adapter class for the gridview
     */

    class ItemsAdapter extends RecyclerView.Adapter{
        /**
         * Private copy of the list passed in, so later changes to itemsList do not alter what the
         * adapter reports or binds.
         */
        final ArrayList<MediaData> movies = new ArrayList<MediaData>();

        ItemsAdapter(ArrayList<MediaData> data){
            this.movies.addAll(data);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout must contain a PreviewImageView with id videoImageView whose parent
            // is a FrameLayout, as the holder casts both.
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_individual_layout, parent, false);
            return  new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            MediaData item = movies.get(holder.getAdapterPosition());
            if(holder instanceof ItemViewHolder) {

                // Listeners are set again on every bind, replacing those left by the holder's
                // previous item.
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        focusHelper.onItemFocused(holder.itemView, hasFocus, false);
                        // The shadow focus level is 1 while focused and 0 otherwise.
                        mHelper.setShadowFocusLevel(holder.itemView, hasFocus ? 1.0f : 0.0f);
                        PreviewImageView imageView =  ((ItemViewHolder) holder).imageView;
                        AppUtils.writeErrorLog("Videos Frag", " focus change "+hasFocus);
                        // Null until LoadAlbumIntoImage has stored frames on this view, so
                        // focusing a cell whose preview is still loading starts nothing.
                        AnimationDrawable animationDrawable =  imageView.getAnimationDrawable();
                        if(animationDrawable != null){
                            AppUtils.writeErrorLog("Videos Frag", " focus change  animationDrawable not null");
                            if(hasFocus){
                                animationDrawable.start();
                            }else{
                                animationDrawable.stop();
                            }
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),MediaPlayerVideoActivity.class);
                        // The MediaData goes into the intent under "MOVIE", so it must be
                        // Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra("MOVIE",itemsList.get(holder.getAdapterPosition()));
                        startActivityForResult(intent,10);
                    }
                });
                // Every bind starts its own background task, including a rebind of a recycled
                // holder; the tag names the video bound last, so an older task's frames are dropped.
                ((ItemViewHolder) holder).imageView.setTag(item.getPath());
                // execute() uses AsyncTask's default executor, which runs tasks one after another
                // on a single background thread, so previews for many cells load in sequence.
                new LoadAlbumIntoImage(((ItemViewHolder) holder).imageView,item.getPath()).execute();
            }
        }

        @Override
        public int getItemCount() {
            return  movies!=null ? movies.size():0;
        }

        /**
         * Sizes the image from dimension resources and applies the rounded-corner and focus
         * helpers once when the holder is created, not on each bind.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder{
            final PreviewImageView imageView;

            ItemViewHolder(View itemView) {
                super(itemView);
                // Focusable so D-pad navigation can land on the cell and fire the focus and click
                // listeners set in onBindViewHolder.
                itemView.setFocusable(true);
                imageView = itemView.findViewById(R.id.videoImageView);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.channel_image_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.channel_image_height);
                imageView.setLayoutParams(params);
                // The image's parent is prepared for the helper's rounded corners before the whole
                // cell is set up in initializeView.
                mHelper.prepareParentForShadow((ViewGroup) imageView.getParent());
                mHelper.setShadowFocusLevel(itemView, 0.0f);
                initializeView(itemView);
                focusHelper.onInitializeView(itemView,false);

            }
        }
    }

    /**
     * Static and holding the view through a WeakReference, so a pending task keeps neither the
     * fragment nor the cell alive; once the view is collected, get() returns null and the
     * resulting NullPointerException is caught in both methods.
     */
    static class LoadAlbumIntoImage extends AsyncTask<Void,Void, AnimationDrawable> {

        final String imagePath;
        final WeakReference<PreviewImageView> albumImageView;

        LoadAlbumIntoImage(PreviewImageView imageView, String path) {
            this.albumImageView = new WeakReference<>(imageView);
            this.imagePath = path;
        }

        @Override
        protected AnimationDrawable doInBackground(Void... voids) {
            AnimationDrawable animationDrawable = null;
            MediaMetadataRetriever retriever = null;
            FileInputStream inputStream = null;
            try {
                retriever = new MediaMetadataRetriever();
                inputStream = new FileInputStream(new File(imagePath));
                retriever.setDataSource(inputStream.getFD());
                AnimationDrawable frames = new AnimationDrawable();

                // five preview frames, taken five seconds apart
                for (int i = 0; i < 5 ; i++) {
                    // The view's Resources are read on the background thread, and a collected view
                    // makes get() null, which throws and ends with a null result.
                    Resources res = albumImageView.get().getResources();
                    // Times are in microseconds, so i = 0 to 4 gives 0, 5000000, 10000000,
                    // 15000000 and 20000000; OPTION_CLOSEST_SYNC takes the sync frame nearest each
                    // time.
                    Bitmap frame = retriever.getFrameAtTime(i * 5000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, frame);
                    // Each frame shows for 1000 ms, so one cycle of five frames lasts five
                    // seconds, and an AnimationDrawable loops by default.
                    frames.addFrame(bitmapDrawable,1000);
                }

                try{
                    AppUtils.writeErrorLog("Media Videos"," frames "+frames.getNumberOfFrames());
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Assigned only after all five frames were added, so a failure partway through
                // still returns null.
                animationDrawable = frames;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException from API 29 on.
                try {
                    // Each cleanup has its own try, so a failure releasing the retriever does not
                    // skip closing the stream.
                    if (retriever != null) {
                        retriever.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return animationDrawable;
        }

        @Override
        protected void onPostExecute(AnimationDrawable animationDrawable) {
            try {
                // When the tag no longer matches this path, the view has since been bound to
                // another video and the result is dropped without touching the view.
                if (!imagePath.equals(albumImageView.get().getTag())) return;
                if (animationDrawable != null) {
                    // The drawable is stored on the view but not started here; the cell's focus
                    // listener starts it.
                    albumImageView.get().setImageAnimationDrawable(animationDrawable);
                }else{
                    // A null result, from any failure in doInBackground, shows the videos
                    // placeholder instead.
                    albumImageView.get().setImageResource(R.drawable.videos_placeholder);
                }
                albumImageView.get().setBackgroundColor(Color.parseColor("#000000"));
                albumImageView.get().setAdjustViewBounds(true);
                // FIT_XY stretches the frames or placeholder to the fixed width and height set in
                // ItemViewHolder.
                albumImageView.get().setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(animationDrawable);
        }
    }
}
