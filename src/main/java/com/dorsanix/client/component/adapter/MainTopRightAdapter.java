/*
 * RecyclerView adapter for a row of buttons. Each item shows its bottombar name and a shared
 * unread badge, and a click hands the item to an optional listener. dataNotify swaps the list and
 * notifyMsg changes the count; both redraw every item, so all buttons show the same badge.
 */
package com.dorsanix.client.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ToolBarBean;

import java.util.List;

/**
 * 标题栏右侧按钮（工具栏 align "3" 的项），带未读消息数角标
 */
public class MainTopRightAdapter extends RecyclerView.Adapter<MainTopRightAdapter.Holder> {
    private final Context context;
    private List<ToolBarBean.ServiceResultBean.FormsBean> list;
    private OnListener listener;
    /**
     * One count for the whole list, not one per item.
     */
    private int unreadCount;

    public MainTopRightAdapter(Context context, List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMusicLibraryListener(OnListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list reference; a null list shows no items.
     */
    public void dataNotify(List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 角标显示的未读数（0 隐藏）；isPush 时 count 已是累加后的总数
     */
    public void notifyMsg(int count, boolean isPush) {
        // Negative counts clamp to 0, which hides the badge.
        unreadCount = Math.max(count, 0);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_top_right, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // getItemCount returns 0 for a null list, so binding happens only with a list present;
        // getBottombar must be non-null for each item.
        ToolBarBean.ServiceResultBean.FormsBean item = list.get(position);
        holder.name.setText(item.getBottombar().getName());
        holder.badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped in the text: 150 shows "99+" and 7 shows "7".
        holder.badge.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so a listener set after binding still receives
            // clicks.
            if (listener != null) {
                listener.onTopRightSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView badge;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_top_right_name);
            badge = itemView.findViewById(R.id.item_top_right_badge);
        }
    }

    public interface OnListener {
        void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formsBean);
    }
}
