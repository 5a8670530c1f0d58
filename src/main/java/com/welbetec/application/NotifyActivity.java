/*
 * Shows one alert from intent extras (title, text, an image array and an id) and marks it visited
 * in the local alerts table. Without an image key the screen closes at once. With an empty array
 * the image area is hidden; otherwise the first image is shown, and tapping the area opens a
 * gallery of all images.
 */
package com.welbetec.application;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import d.b.c.h_2;

import f.b.a.c_2;
import f.b.a.i_2;
import f.g.a.d_2;
import app.client.core.AlertsDatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class NotifyActivity extends h_2 {

    public TextView bodyText;
    public TextView titleText;
    public ImageView notifyImage;
    public ImageView backButton;
    public RelativeLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        titleText = findViewById(R.id.tv_toolbar_title);
        bodyText = findViewById(R.id.tv_text);
        notifyImage = findViewById(R.id.img_notify);
        container = findViewById(R.id.lay_notify);
        backButton = findViewById(R.id.img_back);

        backButton.setOnClickListener(v -> {
            finish();
        });


        Bundle bundle = getIntent().getExtras();
        // Later steps read these extras, so a missing image key ends the screen before anything is
        // shown or written.
        if (!bundle.containsKey("image")) {
            finish();
            return;
        }

        if (bundle.getStringArray("image").length == 0) {
            container.setVisibility(View.GONE);
        } else {
            // Only the first URL is given to the request builder for notifyImage, with
            // R.mipmap.holder passed alongside.
            i_2 requestManager = c_2.e(NotifyActivity.this);
            String firstImage = bundle.getStringArray("image")[0];
            f.b.a.h_2 requestBuilder = new f.b.a.h_2(requestManager.a_4, requestManager, Drawable.class, requestManager.b);
            requestBuilder.O = firstImage;
            requestBuilder.R = true;
            ((f.b.a.h_2) requestBuilder.h(R.mipmap.holder)).t(notifyImage);

            container.setOnClickListener(view -> {
                // The array is read from the bundle again on each tap and wrapped in a list for
                // the gallery builder.
                List images = Arrays.asList(bundle.getStringArray("image"));

                d_2.a builder = new d_2.a<>(NotifyActivity.this, images);
                builder.c = 0;
                builder.f = false;
                builder.d = new d_2.c_2() {};
                d_2 gallery = new d_2(builder);
                if (!builder.b.a.isEmpty()) {
                    gallery.k.show();
                } else {
                    Log.w(d_2.m, "Images list cannot be empty! Viewer ignored.");
                }
            });
        }


        bodyText.setText(bundle.getString("text"));
        titleText.setText(bundle.getString("title"));

        Log.i("count_alert_ids", "" + bundle.getString("id"));
        // parseInt throws NumberFormatException for a missing or non-numeric id. A value like 007
        // becomes 7, so the update matches aid 7 rather than the original string.
        int notifyId = Integer.parseInt(bundle.getString("id"));
        AlertsDatabaseHelper db = new AlertsDatabaseHelper(NotifyActivity.this);
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("visit", 1);
        // Sets visit to 1 on every alerts row whose aid equals the id; the helper is closed right
        // after.
        database.update("alerts", contentValues, "aid = ?", new String[]{String.valueOf(notifyId)});
        db.close();
    }
}
