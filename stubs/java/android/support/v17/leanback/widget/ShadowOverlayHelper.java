/*
 * Stand-in for the leanback library's android.support.v17.leanback.widget.ShadowOverlayHelper
 * (com.android.support:leanback-v17), which the package registry does not serve. It holds only
 * the members the code calls: rounded corners are an outline clip, the shadow is the view's
 * translation Z between the two levels of Options.dynamicShadowZ.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

/**
 * The type ShadowOverlayHelper: decorates item views with rounded corners and a focus shadow.
 */
public final class ShadowOverlayHelper {

    /**
     * The type Options.
     */
    public static final class Options {
        private float unfocusedZ = -1f;
        private float focusedZ = -1f;
        private int roundedCornerRadius;

        /**
         * Sets the shadow's Z in pixels when unfocused and when focused; a negative value means 0.
         */
        public Options dynamicShadowZ(float unfocusedZ, float focusedZ) {
            this.unfocusedZ = unfocusedZ;
            this.focusedZ = focusedZ;
            return this;
        }

        /**
         * Sets the radius of the rounded corners in pixels.
         */
        public Options roundedCornerRadius(int radius) {
            this.roundedCornerRadius = radius;
            return this;
        }
    }

    /**
     * The type Builder.
     */
    public static final class Builder {
        private boolean needsOverlay;
        private boolean needsRoundedCorner;
        private boolean needsShadow;
        private Options options = new Options();

        public Builder needsOverlay(boolean needsOverlay) {
            this.needsOverlay = needsOverlay;
            return this;
        }

        public Builder needsRoundedCorner(boolean needsRoundedCorner) {
            this.needsRoundedCorner = needsRoundedCorner;
            return this;
        }

        public Builder needsShadow(boolean needsShadow) {
            this.needsShadow = needsShadow;
            return this;
        }

        public Builder options(Options options) {
            this.options = options;
            return this;
        }

        public ShadowOverlayHelper build(Context context) {
            return new ShadowOverlayHelper(this);
        }
    }

    private final boolean needsOverlay;
    private final boolean needsRoundedCorner;
    private final boolean needsShadow;
    private final float unfocusedZ;
    private final float focusedZ;
    private final int roundedCornerRadius;

    private ShadowOverlayHelper(Builder builder) {
        needsOverlay = builder.needsOverlay;
        needsRoundedCorner = builder.needsRoundedCorner;
        needsShadow = builder.needsShadow;
        unfocusedZ = Math.max(0f, builder.options.unfocusedZ);
        focusedZ = Math.max(0f, builder.options.focusedZ);
        roundedCornerRadius = builder.options.roundedCornerRadius;
    }

    /**
     * Whether item views are to be wrapped in a ShadowOverlayContainer: only an overlay needs one.
     */
    public boolean needsWrapper() {
        return needsOverlay;
    }

    /**
     * Creates a container decorated like an item view, to wrap one.
     */
    public ShadowOverlayContainer createShadowOverlayContainer(Context context) {
        ShadowOverlayContainer container = new ShadowOverlayContainer(context);
        onViewCreated(container);
        return container;
    }

    /**
     * Applies the rounded corners and the unfocused shadow to the view.
     */
    public void onViewCreated(View view) {
        if (needsRoundedCorner) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), roundedCornerRadius);
                }
            });
            view.setClipToOutline(true);
        }
        if (needsShadow) {
            view.setTranslationZ(unfocusedZ);
        }
    }

    /**
     * Lets the parent draw the shadow outside its children's bounds.
     */
    public void prepareParentForShadow(ViewGroup parent) {
        if (needsShadow) {
            parent.setClipChildren(false);
        }
    }

    /**
     * Sets the shadow between unfocused (0) and focused (1).
     */
    public void setShadowFocusLevel(View view, float level) {
        if (needsShadow) {
            view.setTranslationZ(unfocusedZ + level * (focusedZ - unfocusedZ));
        }
    }
}
