/*
 * Stand-in for the leanback library's android.support.v17.leanback.widget.VerticalGridView
 * (com.android.support:leanback-v17), which the package registry does not serve. It holds only
 * the members the code calls.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The type VerticalGridView: a RecyclerView that lays its items out in a vertical grid.
 */
public class VerticalGridView extends RecyclerView {

    private final GridLayoutManager gridLayoutManager;

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(gridLayoutManager);
    }

    /**
     * Sets the number of columns of the grid.
     *
     * @param numColumns the number of columns
     */
    public void setNumColumns(int numColumns) {
        gridLayoutManager.setSpanCount(numColumns);
    }
}
