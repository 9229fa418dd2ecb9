// Stand-in written for this project for FlycoDialog (com.flyco.dialog), which no registry serves here.
package com.flyco.dialog.listener;

/** Called when a NormalDialog button is clicked. */
public interface OnBtnClickL {
    void onBtnClick();
}
