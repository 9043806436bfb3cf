/*
 * Shows one photo at a time from a list and lets the user step backward or forward through the
 * list, wrapping at both ends. getInstance copies the list and stores the chosen item before any
 * view exists. onCreateView inflates the layout and captures the activity as the Glide context,
 * then initView binds the views, shows the chosen item and finds its index by id. The click
 * handlers change selectedPosition and mediaData, and displayImage reads mediaData to load its
 * path into the ImageView.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lantatia.stb.apsfl.R;

import java.util.ArrayList;

public class SelectedPhotoFragment extends Fragment {
    private Context context;
    /**
     * Filled only by getInstance; addAll copies the entries into this fragment's own list, so
     * items later added to or removed from the caller's list do not show up here.
     */
    private final ArrayList<MediaData> itemsList = new ArrayList<>();
    private MediaData mediaData;
    private ImageView selectedImage;
    /**
     * Stays 0 when no list entry has the chosen item's id, so stepping then starts from the first
     * photo.
     */
    private int selectedPosition;

    /**
     * The chosen item is kept apart from the list and is shown even if it is not in it.
     */
    public static SelectedPhotoFragment getInstance(ArrayList<MediaData> list, MediaData data) {
        SelectedPhotoFragment selectedPhotoFragment = new SelectedPhotoFragment();
        selectedPhotoFragment.itemsList.addAll(list);
        selectedPhotoFragment.mediaData = data;
        return selectedPhotoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.photos_selected_view, container, false);
        // Must be set before initView, because initView calls displayImage, which passes this
        // context to Glide.
        context = getActivity();
        initView(view);

        return view;
    }

    private void initView(View root) {
        selectedImage = root.findViewById(R.id.selectedImage);

        //requesting focus
        root.findViewById(R.id.focusedLayout).requestFocus();

        RelativeLayout previous, next, returnToPrevious, returnToNext, delete;
        previous = root.findViewById(R.id.photo_previous);
        next = root.findViewById(R.id.photo_next);
        returnToNext = root.findViewById(R.id.photo_return_next);
        returnToPrevious = root.findViewById(R.id.photo_return_previous);
        delete = root.findViewById(R.id.photo_trash);

        // Needs selectedImage bound above; shows the item passed to getInstance before any
        // navigation.
        displayImage();

        if (itemsList.size() > 0) {
            // The scan has no break, so with duplicate ids the last match wins: ids [7, 3, 7] with
            // chosen id 7 give position 2.
            for (int index=0 ; index<itemsList.size() ; index++) {
                if (itemsList.get(index).getId() == mediaData.getId()) {
                    selectedPosition = index;
                }
            }
        }

        // Steps back and wraps from the first photo to the last. With 5 items, position 0 becomes
        // 4. With an empty list nothing is loaded.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition == 0) {
                    selectedPosition = itemsList.size() - 1;
                } else {
                    selectedPosition--;
                }
                if (!itemsList.isEmpty()) {
                    mediaData = itemsList.get(selectedPosition);
                    displayImage();
                }
            }
        });

        // Steps forward and wraps from the last photo to the first. With 5 items, position 4
        // becomes 0. With an empty list the position still moves, but nothing is loaded.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition == itemsList.size() - 1) {
                    selectedPosition = 0;
                } else {
                    selectedPosition++;
                }
                if (!itemsList.isEmpty()) {
                    mediaData = itemsList.get(selectedPosition);
                    displayImage();
                }
            }
        });

        returnToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        returnToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * A null item leaves the current image as it is; the placeholder is shown while loading and
     * also when the load fails.
     */
    private void displayImage() {
        if (mediaData != null) {
            Glide.with(context).load(mediaData.getPath()).apply(new RequestOptions().placeholder(R.drawable.photos_placeholder).error(R.drawable.photos_placeholder)).into(selectedImage);
        }
    }
}
