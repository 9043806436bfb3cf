/*
 * Image view that keeps the last AnimationDrawable passed to setImageAnimationDrawable, so callers
 * can start or stop it later, as the video grid does when a cell gains or loses focus.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PreviewImageView extends AppCompatImageView {

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Changed only by setImageAnimationDrawable; setting an image another way, such as
     * setImageResource, leaves the stored drawable as it was.
     */
    public AnimationDrawable animationDrawable = null;

    public void setImageAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
        setImageDrawable(animationDrawable);
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }
}
