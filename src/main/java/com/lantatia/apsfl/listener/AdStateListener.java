package com.lantatia.apsfl.listener;

/**
 * The interface Ad state listener: told which ad a carousel page shows.
 */
public interface AdStateListener {

    /**
     * An ad page was built.
     *
     * @param adAssetId the asset id of its ad
     */
    void isAdChange(int adAssetId);
}
