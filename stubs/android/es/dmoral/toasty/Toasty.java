// Stand-in for Toasty (es.dmoral.toasty), written for this project.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    /** A toast with the message in white on a red, rounded background, with a warning icon when withIcon. */
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#D50000"));
        background.setCornerRadius(24 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        text.setBackground(background);
        int padding = (int) (12 * density);
        text.setPadding(2 * padding, padding, 2 * padding, padding);
        if (withIcon) {
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
            text.setCompoundDrawablePadding(padding);
        }

        Toast toast = Toast.makeText(context, message, duration);
        toast.setView(text);
        return toast;
    }
}
