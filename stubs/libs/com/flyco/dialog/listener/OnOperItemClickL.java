// Stand-in written for this project for FlycoDialog (com.flyco.dialog), which no registry serves here.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** Called when an ActionSheetDialog item is clicked. */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
