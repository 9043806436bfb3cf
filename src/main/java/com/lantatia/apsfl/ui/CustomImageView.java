/*
 * An ImageView built in code that turns off the click sound effect on tap or selection.
 */
package com.lantatia.apsfl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
        setSoundEffectsEnabled(false);
    }

}
