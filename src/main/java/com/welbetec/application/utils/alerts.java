/*
 * Shows a one-button message dialog: the alert_dialog layout in a full-width, centred window with
 * no title bar, its cancel button hidden and its confirm button relabelled so that it closes the
 * dialog.
 */
package com.welbetec.application.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welbetec.application.R;

/**
 * Message dialog on the alert_dialog layout, with one button that closes it.
 */
public class alerts {

    /**
     * flag is passed by the callers (always false) and changes nothing here.
     */
    public static void showAlert(String message, boolean flag, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        // The window's current attributes are copied first so that only width, height and gravity
        // change; the other attributes keep the values the window already had.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(message);

        // The layout also has a cancel button; hiding it leaves the dialog with a single choice.
        dialog.findViewById(R.id.txtBtnCancel).setVisibility(View.GONE);

        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("باشه");
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is all the button does, and nothing is reported back to the caller.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
