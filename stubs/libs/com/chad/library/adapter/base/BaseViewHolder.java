// Stand-in written for this project for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves here.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder with a view cache and chainable setters. Child views registered with
 * addOnClickListener / addOnLongClickListener forward their events to the adapter's
 * item-child listeners, with the holder's adapter position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    /** Set by the adapter right after creating the holder. */
    BaseQuickAdapter adapter;
    boolean itemClickWired;
    boolean itemLongClickWired;

    public BaseViewHolder(View view) {
        super(view);
    }

    /** Returns the view with that id inside the item, or null when the layout has none. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** true makes the view VISIBLE, false makes it GONE. */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** true makes the view VISIBLE, false makes it INVISIBLE (it keeps its space). */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** Clicks on these child views go to the adapter's OnItemChildClickListener. Missing ids are ignored. */
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int id : viewIds) {
            View view = getView(id);
            if (view == null) {
                continue;
            }
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter == null) {
                        return;
                    }
                    BaseQuickAdapter.OnItemChildClickListener listener = adapter.getOnItemChildClickListener();
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemChildClick(adapter, v, position);
                    }
                }
            });
        }
        return this;
    }

    /** Long clicks on these child views go to the adapter's OnItemChildLongClickListener. Missing ids are ignored. */
    public BaseViewHolder addOnLongClickListener(int... viewIds) {
        for (int id : viewIds) {
            View view = getView(id);
            if (view == null) {
                continue;
            }
            if (!view.isLongClickable()) {
                view.setLongClickable(true);
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapter == null) {
                        return false;
                    }
                    BaseQuickAdapter.OnItemChildLongClickListener listener = adapter.getOnItemChildLongClickListener();
                    int position = getAdapterPosition();
                    return listener != null && position != RecyclerView.NO_POSITION
                            && listener.onItemChildLongClick(adapter, v, position);
                }
            });
        }
        return this;
    }
}
