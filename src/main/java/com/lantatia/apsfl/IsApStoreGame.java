package com.lantatia.apsfl;

import android.view.View;

/**
 * The interface Is ap store game: told of the tile that takes the focus first in the games grid.
 */
public interface IsApStoreGame {

    /**
     * The first tile of the games grid got the focus.
     *
     * @param view the tile
     */
    void isGame(View view);
}
