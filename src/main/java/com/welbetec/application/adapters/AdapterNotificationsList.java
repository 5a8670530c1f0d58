/*
 * Lists notification entries, which are NewsItem objects, in the same news_item row layout used
 * for news: title, date, category and a Picasso-loaded picture. Tapping a row stores the item with
 * NotificationActivity.setMovieData and only then starts NotificationActivity from G.thisActivity,
 * so the item is set before the launch. insertData replaces the list read by getItemCount and
 * onBindViewHolder and raises no change notification. Each bind either fills or clears every view,
 * so a recycled holder never keeps text, a picture or a listener from an earlier row.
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
import com.welbetec.application.activity.NotificationActivity;
import com.welbetec.application.model.NewsItem;
import com.welbetec.application.utils.RoundImageView;
import com.welbetec.application.utils.TextViewIranSansPersian;

import java.util.List;

public class AdapterNotificationsList extends RecyclerView.Adapter<AdapterNotificationsList.MyViewHolder> {

    List<NewsItem> newsList;
    Context context;

    public AdapterNotificationsList(List<NewsItem> newsList, Context context) {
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
        // A null title shows an empty row with no click listener.
        if(item.title != null) {
            holder.txtNewsTitle.setText(item.title);
            holder.txtDate.setText(item.date);
            holder.txtCategory.setText(item.category);

            // image must be non-null; an empty value shows the placeholder in place of whatever
            // image the recycled view held.
            if (item.image.length() > 0) {
                // The placeholder covers the view until the download completes, and binding a new
                // request to the same view makes Picasso drop the one already attached.
                Picasso.with(G.context).load(item.image)
                        .placeholder(R.mipmap.noimage)
                        .into(holder.imgNews);
            } else {
                // Without this cancel, a slow load started for an earlier row could finish later
                // and overwrite the placeholder.
                Picasso.with(G.context).cancelRequest(holder.imgNews);
                holder.imgNews.setImageResource(R.mipmap.noimage);
            }

            // The anonymous listener holds the final item from this bind, so the notification
            // opened is the one shown at bind time.
            holder.linNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationActivity.setMovieData(item);

                    // The intent is built on G.thisActivity rather than the adapter's context
                    // field, which is stored here but not read.
                    Intent intent = new Intent(G.thisActivity, NotificationActivity.class);
                    G.thisActivity.startActivity(intent);
                }
            });

        } else {
            holder.txtNewsTitle.setText(null);
            holder.txtDate.setText(null);
            holder.txtCategory.setText(null);
            // Clears any pending load, the picture and the listener so a blank row neither shows
            // nor opens the previous entry.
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
     * Holds the row's views, found once when the row layout is inflated and then reused on every
     * bind.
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
