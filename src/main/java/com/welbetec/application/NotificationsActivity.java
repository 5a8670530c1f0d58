/*
 * Lists notifications passed in through the intent and records the id of the first one. onCreate
 * reads a Parcelable list under the notifies key, attaches it to NotificationsAdapter, and writes
 * item 0's id to App.editor under lastid. NotificationItem is the Parcelable form the list travels
 * in. The adapter shows each title with its date in red and hands clicks to
 * NotificationClickHandler.
 */
package com.welbetec.application;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.b.c.h_2;

import app.client.core.NotificationClickHandler;

import java.util.ArrayList;

public class NotificationsActivity extends h_2 {

    //views
    public ImageView backButton;
    public RecyclerView recyclerView;

    public NotificationsAdapter adapter;

    public ArrayList<NotificationItem> notifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        backButton = findViewById(R.id.img_back);
        recyclerView = findViewById(R.id.recyclerview);

        backButton.setOnClickListener(v -> {
            finish();
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notifications = bundle.getParcelableArrayList("notifies");

        }
        // finish() does not stop onCreate, so setup still runs with a null list; the adapter's
        // count returns 0 in that case.
        if (notifications == null)
            finish();

        LinearLayoutManager layoutManager = new LinearLayoutManager(1, false);
        layoutManager.C1(1);
        adapter = new NotificationsAdapter(notifications, NotificationsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // instanceof is false for null, so this also skips the write when the extra was missing.
        // Otherwise only item 0's id is stored under lastid.
        if (notifications instanceof ArrayList) {
            if (notifications.size() > 0) {

                if (notifications.get(0) != null) {
                    int lastId = notifications.get(0).id;
                    App.editor.putInt("lastid", lastId).apply();
                }
            }
        }

    }

    public static class NotificationItem implements Parcelable {
        public int id;
        public String title;
        public String content;
        public String[] images;
        public String date;

        public NotificationItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order that the Parcel constructor below must read back in
         * the same order; adding a field means changing both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeStringArray(this.images);
            dest.writeString(this.date);
        }

        private NotificationItem(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.content = in.readString();
            this.images = in.createStringArray();
            this.date = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR field. It rebuilds items through the private
         * Parcel constructor and sizes arrays for bulk reads.
         */
        public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
            @Override
            public NotificationItem createFromParcel(Parcel source) {
                return new NotificationItem(source);
            }

            @Override
            public NotificationItem[] newArray(int size) {
                return new NotificationItem[size];
            }
        };
    }

    public class NotificationsAdapter extends RecyclerView.d_2 {

        public ArrayList<NotificationItem> items;

        public class NotificationViewHolder extends RecyclerView.z {

            public TextView titleText;
            public LinearLayout itemLayout;


            public NotificationViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.tv_title);
                itemLayout = itemView.findViewById(R.id.lay_item);


            }
        }

        public NotificationsAdapter(ArrayList<NotificationItem> data, Context context) {
            this.items = data;
        }

        /**
         * Returns 0 for a null list, which leaves the screen empty when no extras were passed.
         */
        @Override
        public int a() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public RecyclerView.z e(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify, parent, false);
            return new NotificationViewHolder(v);
        }

        @Override
        public void d(RecyclerView.z holder, final int position) {
            NotificationViewHolder noti = (NotificationViewHolder) holder;
            NotificationItem notification = items.get(position);

            // The span starts at the last '(' and ends after the final ')', which is always the
            // appended one. For title Hi and date x, the text Hi (x) has '(' at 3 and ')' at 5, so
            // indexes 3 to 6, (x), turn red. A '(' inside the date moves the start there.
            String text = notification.title + " (" + notification.date + ")";
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(Color.RED);
            ss.setSpan(redForegroundColorSpan, text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noti.titleText.setText(ss);
            noti.itemLayout.setOnClickListener(new NotificationClickHandler(this, notification));

        }
    }
}
