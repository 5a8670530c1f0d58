/*
 * Lists Pakage entries in item_pakage rows that show a title and a price, and turns a tap on the
 * title into an ACTION_VIEW intent for a web address built from a fixed base, the session token
 * from G.getToken() and the entry's code. insertData swaps the list read by getItemCount and
 * onBindViewHolder without notifying. Rows with a null title are blanked and lose their listener,
 * so a recycled holder cannot open the previous entry's address.
 */
package com.welbetec.application.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.model.Pakage;
import com.welbetec.application.utils.TextViewIranSansPersian;

import java.util.List;

public class AdapterPakageList extends RecyclerView.Adapter<AdapterPakageList.MyViewHolder> {

    List<Pakage> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";

    public AdapterPakageList(List<Pakage> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    public AdapterPakageList(List<Pakage> itemList, Context context, int minimal) {
        this.itemList = itemList;
        this.context = context;
        this.minimal = minimal;
    }

    public void insertData(List<Pakage> insertList){
        itemList = insertList;

        int size = this.itemList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pakage, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Pakage item = itemList.get(position);
        // Rows with a null title show an empty row with no listener.
        if(item.title != null) {
            holder.txtTitle.setText(item.title);
            holder.txtPrice.setText(item.price);

            // A null or empty price hides the price line; GONE also frees its space, where
            // INVISIBLE would leave a blank gap.
            if (item.price != null && item.price.length() > 0)
                holder.txtPrice.setVisibility(View.VISIBLE);
            else
                holder.txtPrice.setVisibility(View.GONE);


            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The address is base + token + "/" + code, so token t1 and code 42 give a
                    // path ending in t1/42; starting it from G.thisActivity hands it to whichever
                    // app handles ACTION_VIEW for that address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-server.example/pakages/"+ G.getToken()+"/" + item.code));
                    G.thisActivity.startActivity(intent);
                }
            });

        } else {
            // Clearing both texts and the listener keeps a recycled row from showing or opening
            // the previous entry.
            holder.txtTitle.setText(null);
            holder.txtPrice.setText(null);
            holder.txtTitle.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the title and price views, found once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextViewIranSansPersian txtTitle;
        TextView txtPrice;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtPrice = itemView.findViewById(R.id.txtPrice);
        }

    }

}
