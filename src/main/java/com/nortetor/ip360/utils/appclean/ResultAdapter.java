/*
 * Shows CheckItem rows, each with a title and a result text colored by pass or fail. The adapter
 * reads the caller's list directly, so the row count and contents follow that list, and the caller
 * must notify the adapter after changing it.
 */
package com.nortetor.ip360.utils.appclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    private Context context;
    /**
     * This is the caller's list object and is never copied, so its size at layout time sets the
     * number of rows.
     */
    private ArrayList<CheckItem> items;

    public ResultAdapter(Context context, ArrayList<CheckItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ResultAdapter.ResultViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull @Override public ResultAdapter.ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_result, parent, false);
        return new ResultViewHolder(view);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, resultView;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.mICResultTitle);
            resultView = itemView.findViewById(R.id.mICResult);
        }

        /**
         * The color is set on both branches of every bind because rows are recycled, so a reused
         * row drops the previous item's color.
         */
        public void bind(final int position) {
            CheckItem checkItem = items.get(position);
            // Title and result are shown as given, and the result text also gets the color chosen
            // below from isPassed.
            titleView.setText(checkItem.getTitle());
            resultView.setText(checkItem.getResult());
            // 通过显示绿色，未通过显示红色
            if (checkItem.isPassed()) {
                resultView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_3db31c));
            } else {
                resultView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_dd3844));
            }
        }
    }
}
