/*
 * Adapts Price rows for a RecyclerView in one of three layouts chosen by minimal at construction,
 * colours each price by its trend field dt, and turns rows whose titr is 1 into centred header
 * rows. getItemViewType returns titr, so header rows and ordinary rows are recycled from separate
 * pools; this matters because the header branch hides the price and fixes the row height, and
 * nothing later in the bind restores them. insertData swaps the list that all binding methods
 * read, without notifying.
 */
package com.welbetec.application.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.model.Price;
import com.welbetec.application.utils.SingleLineTextView;
import com.welbetec.application.utils.TextViewIranSansPersian;

import java.util.List;

public class AdapterPriceList extends RecyclerView.Adapter<AdapterPriceList.MyViewHolder> {

    List<Price> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";


    public AdapterPriceList(List<Price> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    public AdapterPriceList(List<Price> itemList, Context context, int minimal) {
        this.itemList = itemList;
        this.context = context;
        this.minimal = minimal;
    }

    public void insertData(List<Price> insertList){
        itemList = insertList;

        int size = this.itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).titr;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // When minimal is 1 this inflates price_mini_item, when it is 2 price_mini_item_ltr, and
        // for any other value, including the default 0, price_home_item; viewType is not
        // consulted.
        if(minimal==1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_mini_item, parent, false);
        }else if(minimal==2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_mini_item_ltr, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_home_item, parent, false);


        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Price item = itemList.get(position);
        // Rows with a null t are not bound at all and keep what the recycled holder last showed.
        // dt must be non-null because it is compared with equals; a value such as "0" matches
        // neither the rising nor the falling pair and stays black.
        if(item.t != null) {

            holder.txtPriceTitle.setText(item.t);
            holder.txtPrice.setText(item.p);
            // These tags let code that holds only the row view or the title view read back titr
            // and t.
            holder.rootView.setTag(item.titr);
            holder.txtPriceTitle.setTag(item.t);

            // Positions 0 and 1 get price_bg_1 and every later position gets price_bg_2; for titr
            // 1 rows this background is replaced below.
            if(position<2)
                holder.linBordered.setBackground(ContextCompat.getDrawable( context, R.drawable.price_bg_1));
            else
                holder.linBordered.setBackground(ContextCompat.getDrawable( context, R.drawable.price_bg_2));


            // falling prices red, rising green, others black
            if(!(item.dt.equals("-1") || item.dt.equals("low")) && !(item.dt.equals("1") || item.dt.equals("high")))
                holder.txtPrice.setTextColor(Color.parseColor("#000000"));
            else
            if(item.dt.equals("1") || item.dt.equals("high"))
                    holder.txtPrice.setTextColor(Color.parseColor("#00b10c"));
            else
                    holder.txtPrice.setTextColor(Color.parseColor("#dc0000"));

            // Header row: replaces the position-based background, centres the title, hides the
            // price and fixes the height at 45dp converted to pixels by G.dpToPx, so the price
            // colour chosen above is never seen.
            if (item.titr == 1) {
                holder.linBordered.setBackground(ContextCompat.getDrawable( context, R.drawable.price_home2));
                holder.txtPriceTitle.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER);
                holder.txtPrice.setVisibility(View.GONE);

                holder.txtPriceTitle.setTextColor(Color.parseColor("#000000"));

                ViewGroup.LayoutParams params = holder.linBordered.getLayoutParams();
                params.height = G.dpToPx(45, G.thisActivity);
                holder.linBordered.setLayoutParams(params);


            }
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds the title, price and bordered container found once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        SingleLineTextView txtPriceTitle;
        TextViewIranSansPersian txtPrice;
        LinearLayout linBordered;
        ImageView imgPrice;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            txtPriceTitle = itemView.findViewById(R.id.txtPriceTitle);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            linBordered = itemView.findViewById(R.id.linBordered);

        }

    }

}
