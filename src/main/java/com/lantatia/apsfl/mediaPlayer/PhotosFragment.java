/*
 * Shows the device's photos as a four-column leanback grid, built the same way as the videos
 * screen. initView styles the grid, builds the shadow and focus helpers and shows the progress bar
 * before starting GetMediaListTask(5000). Its callback refills itemsList and either attaches an
 * ItemsAdapter or shows the empty message. Glide loads each cell's image with a placeholder, and a
 * click hides the ad view and adds a SelectedPhotoFragment over the screen with the full list and
 * the chosen photo.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.util.ArrayList;

public class PhotosFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView before initView uses it; the click handler casts it
     * to MediaDetailsActivity.
     */
    private Context context;
    private VerticalGridView photosView;
    private TextView noDataAvailable;
    private ProgressBar progressBar;
    /**
     * Cleared and refilled by the list callback; the click handler passes this list and the item
     * at the clicked position to SelectedPhotoFragment.
     */
    private ArrayList<MediaData> itemsList = new ArrayList<>();
    private FocusHighLighter.BrowseItemFocusHighlight focusHelper;
    private ShadowOverlayHelper mHelper;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated from the activity with attachToRoot false, leaving attachment to the fragment
        // system.
        View view  = LayoutInflater.from(getActivity()).inflate(R.layout.photos_layout, container, false);
        context = getActivity();
        initView(view);
       return view;
    }

    private void initView(View view) {
        TextView header = view.findViewById(R.id.mediaPlayerTextView);
        header.setText(getResources().getString(R.string.media_player)+"/"+getResources().getString(R.string.photos));
        photosView = view.findViewById(R.id.photosView);
        progressBar = view.findViewById(R.id.progressBar);
        noDataAvailable = view.findViewById(R.id.noDataAvailable);
        // No text is set here, so the empty message keeps whatever text the layout gives it.
        noDataAvailable.setTypeface(AppUtils.getOpenSansRegular(context));
        header.setTypeface(AppUtils.getOpenSansRegular(context));
        // Must come before getPhotosList so mHelper and focusHelper exist when holders are
        // created.
        setupShadowHelper();
        photosView.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_10),getResources().getDimensionPixelSize(R.dimen.dimen_5),
                getResources().getDimensionPixelSize(R.dimen.dimen_20),getResources().getDimensionPixelSize(R.dimen.dimen_5));
        photosView.setClipToPadding(false);
        photosView.setClipChildren(false);
        photosView.setNumColumns(4);
        // The cast assumes photosView's parent is a RelativeLayout, or this throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_18),getResources().getDimensionPixelSize(R.dimen.dimen_20),0,
                          getResources().getDimensionPixelSize(R.dimen.dimen_28));
        photosView.setLayoutParams(params);
        // Hidden again by showNoContentLayout on every path of the list callback.
        progressBar.setVisibility(View.VISIBLE);
        getPhotosList();
    }

    private void getPhotosList() {
       new GetMediaListTask(5000).setCallback(new GetMediaListTask.MediaCallback() {
           @Override
           public void onPostExecute(ArrayList<MediaData> mediaData) {
               try {
                   // A null list throws here, and the catch then shows the empty message.
                   AppUtils.writeErrorLog("mediaData",mediaData.size()+" ");
                   // Clearing before addAll keeps a repeated callback from duplicating photos.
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
     * The adapter copies itemsList as it stands, so this must run after the list is filled.
     */
    private void setupGridView() {
        ItemsAdapter adapter = new ItemsAdapter(itemsList);
        photosView.setAdapter(adapter);
    }

    /**
     * true shows the grid and hides the empty message, false does the reverse; the progress bar is
     * hidden in both cases.
     */
    private void showNoContentLayout(boolean visible) {
        if(visible){
            photosView.setVisibility(View.VISIBLE);
            noDataAvailable.setVisibility(View.GONE);
        }else{
            photosView.setVisibility(View.GONE);
            noDataAvailable.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests rounded corners of radius 2 with no overlay and no shadow, and builds the focus
     * helper every cell shares.
     */
    private void setupShadowHelper() {
        ShadowOverlayHelper.Options helperOptions = new ShadowOverlayHelper.Options();
        helperOptions.dynamicShadowZ(-1f, 50f);
        helperOptions.roundedCornerRadius(2);
        mHelper = new ShadowOverlayHelper.Builder()
                .needsOverlay(false)
                .needsRoundedCorner(true)
                .needsShadow(false)
                .options(helperOptions)
                .build(context);
        focusHelper =  FocusHighLighter.setupBrowseItemFocusHighlight(1);
    }

    /**
     * Called once per holder from its constructor, either wrapping the cell or letting the helper
     * set it up directly.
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

    class ItemsAdapter extends RecyclerView.Adapter{
        /**
         * Copy of the list given to the constructor, used for binding and the item count.
         */
        final ArrayList<MediaData> photos = new ArrayList<>();

        ItemsAdapter(ArrayList<MediaData> data){
            this.photos.addAll(data);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // photos_individual_view must contain an ImageView with id imageView whose parent is a
            // FrameLayout, matching the holder's casts.
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_individual_view, parent, false);
            return  new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            MediaData item = photos.get(holder.getAdapterPosition());
            if(holder instanceof ItemViewHolder) {

                // Glide shows the placeholder while loading and again if loading fails; loading
                // into the same ImageView on rebind lets Glide replace the request from the
                // previous item.
                Glide.with(holder.itemView.getContext())
                        .load(item.getPath())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.photos_placeholder)
                                .error(R.drawable.photos_placeholder))
                        .into(((ItemViewHolder) holder).imageView);

                // The focus listener is replaced on every bind and sets the shadow focus level to
                // 1 when focused, 0 otherwise.
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        focusHelper.onItemFocused(holder.itemView, hasFocus, false);
                        mHelper.setShadowFocusLevel(holder.itemView, hasFocus ? 1.0f : 0.0f);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MediaDetailsActivity)context).updateAdView(false);
                        // The fragment is added rather than replaced in R.id.frameLayout, so the
                        // grid stays underneath and the back stack entry lets Back remove it;
                        // commitAllowingStateLoss still commits after the activity state is saved,
                        // at the cost of that change not surviving a restore.
                        SelectedPhotoFragment selectedPhotoFragment = SelectedPhotoFragment.getInstance(itemsList,itemsList.get(holder.getAdapterPosition()));
                        ((MediaDetailsActivity)context).getSupportFragmentManager()
                                .beginTransaction().add(R.id.frameLayout,selectedPhotoFragment)
                        .addToBackStack("SelectedPhotoFragment")
                                .commitAllowingStateLoss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return  photos!=null ? photos.size():0;
        }

      /**
       * Fixes the image size from dimension resources and applies the rounded-corner and focus
       * helpers once, when the holder is created.
       */
      private class ItemViewHolder extends RecyclerView.ViewHolder{
            final ImageView imageView;
            final FrameLayout frameLayout;

            ItemViewHolder(View itemView) {
                super(itemView);
                // Focusable so D-pad focus can land on the cell and trigger the focus and click
                // listeners.
                itemView.setFocusable(true);
                imageView = itemView.findViewById(R.id.imageView);
                frameLayout = itemView.findViewById(R.id.frameLayout);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.channel_image_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.channel_image_height);
                imageView.setLayoutParams(params);
                // The image's parent is prepared for the helper's rounded corners before
                // initializeView sets up the whole cell.
                mHelper.prepareParentForShadow((ViewGroup) imageView.getParent());
                mHelper.setShadowFocusLevel(itemView, 0.0f);
                initializeView(itemView);
                focusHelper.onInitializeView(itemView,false);
            }
        }
    }
}
