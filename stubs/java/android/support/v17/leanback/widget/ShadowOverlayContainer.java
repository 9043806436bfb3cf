/*
 * Stand-in for the leanback library's android.support.v17.leanback.widget.ShadowOverlayContainer
 * (com.android.support:leanback-v17), which the package registry does not serve. It holds only
 * the members the code calls.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The type ShadowOverlayContainer: a FrameLayout that wraps one item view, takes its place and
 * size, and carries the shadow and rounded corners set up by ShadowOverlayHelper.
 */
public class ShadowOverlayContainer extends FrameLayout {

    public ShadowOverlayContainer(Context context) {
        super(context);
    }

    /**
     * Wraps the view: the container takes the view's layout params and the view fills it.
     *
     * @param view the view to wrap
     */
    public void wrap(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            setLayoutParams(params);
        }
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
