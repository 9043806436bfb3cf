/*
 * Callback for a view that is clicked or that gains focus; the affected view is passed in.
 */
package com.lantatia.apsfl;

import android.view.View;

public interface ItemClickListener {

    public void itemClicked(View view);

    public void itemFocused(View view);

}
