// Stand-in written for this project for com.youth.banner 1.4.x (youth5201314/banner), which no registry serves here.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index in the list given to setImages. */
    void OnBannerClick(int position);
}
