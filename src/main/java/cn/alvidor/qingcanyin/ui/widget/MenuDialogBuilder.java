/*
 * Builds a full-width bottom dialog that shows menu items from a JSON array in a four-column grid,
 * each with an optional remote icon and text. The constructor applies the dialog parameters and
 * sets up the grid in the inherited view. initMenu then attaches an adapter bound to the array and
 * a click callback. A tap first cancels the dialog and then hands the tapped view holder to the
 * callback.
 */
package cn.alvidor.qingcanyin.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvidor.qingcanyin.R;
import cn.zt.common.dialog.simple.SimpleDialogBuilder;
import cn.zt.common.simple.Callback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部菜单对话框的Builder，以网格形式显示菜单项
 */
public class MenuDialogBuilder extends SimpleDialogBuilder<MenuDialogBuilder> {

    /**
     * Grid of menu items found in the dialog layout. It is set up in the constructor and gets its
     * adapter only from initMenu.
     */
    private RecyclerView rv_menu;

    @Override
    public MenuDialogBuilder getThis() {
        return this;
    }

    /**
     * 对该dialog进行初始化
     *
     * @param context 上下文
     */
    public MenuDialogBuilder(@NonNull Context context) {
        super(context, R.style.Dialog_Default);
        // The dialog sits at the bottom at full width (1.0f). It closes through the cancel button,
        // a back press or a tap outside, and it opens with the menu animation.
        params(newParamsBuilder()
                .layout(R.layout.dialog_menu)
                .titleId(R.id.tv_menu_title)
                .closeId(R.id.btn_menu_cancel)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .windowAnimations(R.style.DialogMenuAnimation)
                .width(1.0f)
                .gravity(Gravity.BOTTOM)
                .params());
        rv_menu = mView.findViewById(cn.alvidor.qingcanyin.release.R.id.rv_menu);
        // Four columns with scrolling turned off, so every row shows at once; for example, ten
        // items lay out as rows of 4, 4 and 2.
        rv_menu.setLayoutManager(new GridLayoutManager(context, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rv_menu.addItemDecoration(new DividerGridItemDecoration(context));
    }

    /**
     * 初始化菜单
     * 并且定义ViewHolder
     *
     * @param menuItemArray 传入的menu
     * @param callback   点击回调
     * @return 这样可以链式表达
     */
    public MenuDialogBuilder initMenu(JSONArray menuItemArray, Callback<MenuViewHolder> callback) {
        // Each call replaces the adapter, so the grid shows only the last array passed. The array
        // is read again on every bind and for the item count.
        rv_menu.setAdapter(new RecyclerView.Adapter<MenuViewHolder>() {
            @NonNull
            @Override
            public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dialog_menu_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
                try {
                    JSONObject paramsJson = menuItemArray.getJSONObject(position);
                    // An icon shows only for a non-empty "icon" string. Glide shows the round
                    // launcher icon while loading and the launcher icon on error, and caches the
                    // decoded resource on disk.
                    if (paramsJson.has("icon") && !TextUtils.isEmpty(paramsJson.getString("icon"))) {
                        holder.iv_icon.setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .applyDefaultRequestOptions(
                                        new RequestOptions()
                                                .placeholder(R.mipmap.ic_launcher_round)
                                                .error(R.mipmap.ic_launcher)
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                )
                                .load(paramsJson.getString("icon"))
                                .into(holder.iv_icon);
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space in the cell.
                        holder.iv_icon.setVisibility(View.INVISIBLE);
                    }
                    if (paramsJson.has("text") && !TextUtils.isEmpty(paramsJson.getString("text"))) {
                        holder.tv_text.setText(paramsJson.getString("text"));
                        holder.tv_text.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_text.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed entry is only logged, and its views keep whatever content and
                    // visibility they already had.
                    e.printStackTrace();
                }

                holder.itemView.setOnClickListener(v -> {
                    // The dialog is cancelled before the callback runs. With a null callback, a
                    // tap only closes the menu.
                    mDialog.cancel();
                    if (callback != null) {
                        callback.callback(holder);
                    }

                });

            }

            @Override
            public int getItemCount() {
                return menuItemArray.length();
            }
        });
        return this;
    }
    @Override
    public AlertDialog show() {
        return super.show();
    }

    /**
     * Holds one cell's icon and text views. Its fields are private, so the click callback receives
     * the holder itself, not the item's JSON.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder{
       private ImageView iv_icon;
       private TextView tv_text;
        MenuViewHolder(View itemView) {
            super(itemView);
            this.iv_icon = itemView.findViewById(cn.alvidor.qingcanyin.release.R.id.iv_icon);
            this.tv_text = itemView.findViewById(cn.alvidor.qingcanyin.release.R.id.tv_text);
        }
    }

}
