package com.lantatia.apsfl;

/**
 * The interface Box type.
 */
public interface BoxType {

    /**
     * The constant CORPUS_ROCKCHIP_3228_BOX.
     */
    String CORPUS_ROCKCHIP_3228_BOX = "CORPUS_APSFL_3228";
    /**
     * The constant DASAN_BOX.
     */
    String DASAN_BOX = "DASAN_BOX";
    /**
     * The constant TERASOFT_AMLOGIC_BOX.
     */
    String TERASOFT_AMLOGIC_BOX = "TERASOFT_AMLOGIC";
    /**
     * The constant KALPIN_BOX.
     */
    String KALPIN_BOX = "KALPIN_MSTAR_BOX";
    /**
     * The constant TERASOFT_ROCKCHIP_BOX.
     */
    String TERASOFT_ROCKCHIP_BOX = "TERASOFT_ROCKCHIP";
    /**
     * The constant MCBS_BOX.
     */
    String MCBS_BOX = "MCBS_BOX";

    /**
     * The constant CORPUS_ROCKCHIP_3229_BOX.
     */
    String CORPUS_ROCKCHIP_3229_BOX = "CORPUS_APSFL_3229";

    /**
     * The constant PLATFORM_STB.
     */
    String PLATFORM_STB = "STB_ANDROID";

    /**
     * The constant PLATFORM_ATV.
     */
    String PLATFORM_ATV = "ANDROID_TV";
}
