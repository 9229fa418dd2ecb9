// Stand-in written for this project for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves here.
package com.chad.library.adapter.base;

import java.util.List;

/** Only used as a base class by the app (no drag or swipe calls), so it adds nothing to BaseQuickAdapter. */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
