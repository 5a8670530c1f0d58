/*
 * Shows news items in a RecyclerView with the news_item layout: each row gets a title, date,
 * category and a Picasso-loaded picture, and tapping the row opens NewsActivity for that item. The
 * item is passed through NewsActivity.setMovieData before the activity is started from
 * G.thisActivity, so it is in place before the launch. insertData swaps the list that getItemCount
 * and onBindViewHolder read, without raising a change notification. Because holders are recycled,
 * both branches of onBindViewHolder set every view they use, including the picture and the click
 * listener.
 */
package com.welbetec.application.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.activity.NewsActivity;
import com.welbetec.application.model.NewsItem;
import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewIranSansPersian;

import java.util.List;

public class AdapterNewsList extends RecyclerView.Adapter<AdapterNewsList.MyViewHolder> {

    List<NewsItem> newsList;
    Context context;

    public AdapterNewsList(List<NewsItem> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    public void insertData(List<NewsItem> insertList){
        newsList = insertList;

        int size = this.newsList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final NewsItem item = newsList.get(position);
        // Rows with a null title show an empty row with no click listener.
        if(item.title != null) {
            holder.txtNewsTitle.setText(item.title);
            holder.txtDate.setText(item.date);
            holder.txtCategory.setText(item.category);

            // image must be non-null. An empty string shows the placeholder in place of the
            // previous row's picture.
            if (item.image.length() > 0) {
                // Shows noimage while the download is pending, and Picasso drops any earlier
                // request bound to the same view before starting this one.
                Picasso.with(G.context).load(item.image)
                        .placeholder(R.mipmap.noimage)
                        .into(holder.imgNews);
            } else {
                // Cancelling first stops a load still running for an earlier row from landing on
                // this recycled view after the placeholder is set.
                Picasso.with(G.context).cancelRequest(holder.imgNews);
                holder.imgNews.setImageResource(R.mipmap.noimage);
            }

            // The listener captures this row's item, so a tap opens the item that was bound here,
            // not whatever the position holds later.
            holder.linNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsActivity.setMovieData(item);

                    Intent intent = new Intent(G.thisActivity, NewsActivity.class);
                    G.thisActivity.startActivity(intent);
                }
            });

        } else {
            holder.txtNewsTitle.setText(null);
            holder.txtDate.setText(null);
            holder.txtCategory.setText(null);
            // Cancelling the load and removing the listener keep a recycled holder from showing
            // the previous row's picture or opening its news.
            Picasso.with(G.context).cancelRequest(holder.imgNews);
            holder.imgNews.setImageResource(R.mipmap.noimage);
            holder.linNews.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Caches the row's views, looked up once per inflated layout, so binding does no findViewById
     * calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        RoundImageView imgNews;
        TextViewIranSansPersian txtNewsTitle,txtDate,txtCategory;
        LinearLayout linNews;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imgNews = itemView.findViewById(R.id.imgNews);
            linNews = itemView.findViewById(R.id.linNews);
            txtNewsTitle = itemView.findViewById(R.id.txtNewsTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtCategory = itemView.findViewById(R.id.txtCategory);
        }

    }

}
