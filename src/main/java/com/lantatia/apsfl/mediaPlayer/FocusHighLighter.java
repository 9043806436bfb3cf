package com.lantatia.apsfl.mediaPlayer;

import android.view.View;

/**
 * The type Focus high lighter: zooms a grid item while it has focus, with leanback's zoom
 * indexes (0 none, 1 small, 2 medium, 3 large, 4 extra small).
 */
public class FocusHighLighter {

    private static final float[] ZOOM_FACTORS = {1f, 1.06f, 1.10f, 1.14f, 1.04f};

    public static BrowseItemFocusHighlight setupBrowseItemFocusHighlight(int zoomIndex) {
        return new BrowseItemFocusHighlight(ZOOM_FACTORS[zoomIndex]);
    }

    /**
     * The type Browse item focus highlight.
     */
    public static class BrowseItemFocusHighlight {
        private static final int DURATION_MS = 150;
        private final float scale;

        BrowseItemFocusHighlight(float scale) {
            this.scale = scale;
        }

        /**
         * Zooms the view in when it gains focus and back when it loses it; immediate skips the
         * animation.
         */
        public void onItemFocused(View view, boolean hasFocus, boolean immediate) {
            float target = hasFocus ? scale : 1f;
            view.animate().cancel();
            if (immediate) {
                view.setScaleX(target);
                view.setScaleY(target);
            } else {
                view.animate().scaleX(target).scaleY(target).setDuration(DURATION_MS).start();
            }
        }

        /**
         * Sets the starting zoom of a new item view.
         */
        public void onInitializeView(View view, boolean hasFocus) {
            onItemFocused(view, hasFocus, true);
        }
    }
}
