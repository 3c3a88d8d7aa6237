/*
 * Shows AppItem entries as cells with an icon, a name and a checked or unchecked mark, and reports
 * taps by position to an optional OnItemClickListener. The adapter reads the caller's list
 * directly and never changes a checked flag itself. The caller toggles the item and then calls
 * notifyItemChanged so that bind draws the new mark.
 */
package com.nortetor.ip360.utils.appclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import java.util.ArrayList;

public class AppCheckAdapter extends RecyclerView.Adapter<AppCheckAdapter.AppCheckViewHolder> {
    private Context context;
    /**
     * This is the same list object the caller passed in, so the caller's edits to items or flags
     * show here on the next bind.
     */
    public ArrayList<AppItem> items;
    private OnItemClickListener clickListener;

    public AppCheckAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull AppCheckAdapter.AppCheckViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public AppCheckAdapter.AppCheckViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_app_list, parent, false);
        return new AppCheckViewHolder(view);
    }

    public class AppCheckViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView, checkView;
        private final TextView nameView;

        public AppCheckViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.mItemCListImage);
            checkView = itemView.findViewById(R.id.mItemCListCheck);
            nameView = itemView.findViewById(R.id.mItemCListName);
        }

        /**
         * Both check images are set on every bind, because recycled cells would otherwise keep the
         * previous item's mark. The click listener is also replaced on every bind, so it reports
         * the position this cell was last bound to.
         */
        public void bind(int position) {
            AppItem appItem = items.get(position);
            iconView.setImageResource(appItem.getIconRes());
            nameView.setText(appItem.getName());
            if (appItem.isChecked()) {
                checkView.setImageResource(R.drawable.ic_check_selected);
            } else {
                checkView.setImageResource(R.drawable.ic_check_normal);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Taps made before setItemClickListener is called are ignored.
                    if (clickListener != null) clickListener.onItemClick(position);
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
