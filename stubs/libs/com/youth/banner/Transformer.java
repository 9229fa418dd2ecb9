// Stand-in written for this project for com.youth.banner 1.4.x (youth5201314/banner), which no registry serves here.
package com.youth.banner;

import android.support.v4.view.ViewPager.PageTransformer;

import com.youth.banner.transformer.CubeOutTransformer;

/** Page transformer classes for Banner.setBannerAnimation. */
public class Transformer {
    public static Class<? extends PageTransformer> CubeOut = CubeOutTransformer.class;
}
