// Stand-in for autoimageslider (com.smarteist.autoimageslider), written for this project.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the pages of a SliderView: one view holder per page shown. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    /** Set by the SliderView that shows this adapter; run on notifyDataSetChanged. */
    Runnable observer;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public void notifyDataSetChanged() {
        if (observer != null) observer.run();
    }

    /** Creates and binds the page at position. */
    View createPage(ViewGroup parent, int position) {
        VH holder = onCreateViewHolder(parent);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
