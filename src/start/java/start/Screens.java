package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbetec.application.R;
import com.welbetec.application.activity.HomeActivity;
import com.welbetec.application.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part: starts activities from the intents that the app sends, as Android would,
 * and runs the main looper in real time, so that network answers arrive.
 */
public class Screens {

    public ActivityController<? extends Activity> controller;

    /** Robolectric's clock starts in 1970; set to today, as on a device, for the calendars that read it. */
    public Screens() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Starts the launcher activity of the app's manifest. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            // Frames move the clock only when the looper is run: the home screen's ticker restarts
            // its animation at every frame and would keep the looper busy forever.
            ShadowChoreographer.setPaused(true);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
            if (controller != null) controller.pause();
            next.setup();
            if (controller != null) {
                controller.stop();
                if (controller.get().isFinishing()) controller.destroy();
            }
            controller = next;
            return next.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return controller.get();
    }

    /**
     * Runs the main looper for about the given real time, starting each activity that the app
     * asks for. Returns early once done holds.
     */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) start(next);
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Types the text into the current screen's field, as a user would. */
    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    /**
     * Clicks the visible view that shows the text, on the dialog if one shows, else on the screen:
     * the view itself or, in a list row, its nearest clickable parent.
     */
    public void click(String text) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " on " + screenTexts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View root, String text) {
        for (TextView view : textViews(root, new ArrayList<>()))
            if (view.getText().toString().equals(text)) return view;
        return null;
    }

    /**
     * Logs in from the launcher on: the number, then the code that the backend stand-in "sent"
     * (it lies in the SMS's first line). Returns once the home screen is up.
     */
    public Activity login(String mobile) throws InterruptedException {
        launch();
        if (!runUntil(15000, () -> current() instanceof LoginActivity)) throw new AssertionError("no login screen");
        String before = AppRunner.backend.lastSms(mobile);
        type(R.id.edtMobile, mobile);
        click("دریافت کد");
        runUntil(15000, () -> current().findViewById(R.id.linVerify).isShown()
                && AppRunner.backend.lastSms(mobile) != null && !AppRunner.backend.lastSms(mobile).equals(before));
        type(R.id.edtVerifycode, AppRunner.backend.lastSms(mobile).split("\n")[0].replaceAll("[^0-9]", ""));
        click("ورود");
        if (!runUntil(15000, () -> current() instanceof HomeActivity)) throw new AssertionError("no home screen: " + screenTexts());
        return current();
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(root, new ArrayList<>()))
            if (view.getText().length() > 0) texts.add(view.getText().toString());
        return texts;
    }

    /** Adds the visible text views under view, in layout order. */
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (!view.isShown()) return found;
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                textViews(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** The visible texts of the current screen and of its dialog, if one shows. */
    public List<String> screenTexts() {
        List<String> texts = texts(current().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) texts.addAll(texts(dialog.getWindow().getDecorView()));
        return texts;
    }

    /** Draws the view's window into a PNG file. */
    public static void savePng(View root, File file) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            // A screen that has just started is not laid out yet: lay it out at the display's size.
            DisplayMetrics display = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
