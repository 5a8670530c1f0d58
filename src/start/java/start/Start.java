package start;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app under Robolectric against the backend stand-in, from its launcher
 * activity on, as far as it goes by itself. Each screen that comes up is printed with its visible
 * texts and saved as a PNG under target/screens. With start.mobile set, it logs in first. Not a test: JUnit is only Robolectric's host.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Screens screens = new Screens();
        // -Dstart.mobile=09121234567 logs in with the code from the backend stand-in's log.
        String mobile = System.getProperty("start.mobile");
        if (mobile == null || mobile.isEmpty()) screens.launch();
        else screens.login(mobile);
        String shown = "";
        int count = 0;
        long seconds = Long.getLong("start.seconds", 15);
        for (long i = 0; i <= seconds * 2; i++) {
            if (i > 0) screens.runUntil(500, () -> false);
            Dialog dialog = Screens.dialog();
            String name = screens.current().getClass().getSimpleName();
            // A new screen or dialog is shown at once, the last one again at the end.
            if ((name + (dialog != null)).equals(shown) && i < seconds * 2) continue;
            shown = name + (dialog != null);
            count++;
            System.out.println("== screen " + count + ": " + name + (dialog != null ? " with a dialog" : ""));
            for (String text : screens.screenTexts()) System.out.println("   " + text.replace('\n', ' '));
            File png = new File("target/screens/" + count + "-" + name + ".png");
            Screens.savePng(screens.current().getWindow().getDecorView(), png);
            if (dialog != null)
                Screens.savePng(dialog.getWindow().getDecorView(), new File("target/screens/" + count + "-" + name + "-dialog.png"));
            System.out.println("   (" + png + ")");
        }
    }
}
