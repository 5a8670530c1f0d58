/*
 * Adapts a list of Archive records to a RecyclerView, inflating archive_item for every row and
 * filling its two text views from the record at that position. The list given to a constructor or
 * to insertData is read directly by getItemCount, getItemViewType and onBindViewHolder, so all
 * three always see the same list, and the adapter keeps no copy of it.
 */
package com.welbetec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.R;
import com.welbetec.application.model.Archive;

import java.util.List;

public class AdapterArchiveList extends RecyclerView.Adapter<AdapterArchiveList.MyViewHolder> {

    List<Archive> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";

    public AdapterArchiveList(List<Archive> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    public AdapterArchiveList(List<Archive> itemList, Context context, int minimal) {
        this.itemList = itemList;
        this.context = context;
        this.minimal = minimal;
    }

    /**
     * Swaps only the backing list reference; this method raises no change notification, so rows
     * already on screen keep their old content until RecyclerView rebinds them.
     */
    public void insertData(List<Archive> insertList){
        itemList = insertList;

        int size = this.itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the item's hash code as the view type gives each distinct hash its own holder
        // pool, so a holder is only recycled into a row whose item hashes the same;
        // onCreateViewHolder ignores the type and inflates the same layout every time.
        return itemList.get(position).hashCode();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.archive_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Archive item = itemList.get(position);
        // A null title shows an empty row.
        if(item.title != null) {
            // The first text view shows the record's price and the second its date.
            holder.itemtitle.setText(item.price);
            holder.itemDate.setText(item.date);

        } else {
            holder.itemtitle.setText(null);
            holder.itemDate.setText(null);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemtitle,itemDate;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemtitle = itemView.findViewById(R.id.itemtitle);
            itemDate = itemView.findViewById(R.id.itemDate);

        }

    }

}
