/*
 * Feeds NewsItem titles into scroll_layout rows, one TextView each, and opens a row's url in an
 * external viewer when that row is tapped. The list given to the constructor is used as is, and
 * views are inflated with the adapter's own context rather than the parent's.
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
import com.welbetec.application.model.NewsItem;

import java.util.List;

public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.ViewHolder> {
    private Context context;
    private List<NewsItem> data;

    public ScrollAdapter(Context context, List<NewsItem> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ScrollAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.scroll_layout , parent , false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsItem newsItem = data.get(position);
        holder.textView.setText(newsItem.title);
        // A TextView has to be selected for marquee scrolling to run while it lacks focus.
        holder.textView.setSelected(true);

        holder.textView.setOnClickListener(view -> {
            // Only URLs longer than five characters are opened; a null or shorter value makes the
            // tap do nothing, and any exception thrown while starting the activity, such as no app
            // handling the address, is swallowed the same way.
            if (newsItem.url != null && newsItem.url.length() > 5) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsItem.url));
                    G.thisActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);

        }
    }
}
