package start;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start: runs the app under Robolectric against the backend stand-in, from its launcher
 * activity on, as far as it goes by itself. Each screen that comes up is printed with its visible
 * texts and saved as a PNG under target/screens. Not a test: JUnit is only Robolectric's host.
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
        screens.launch();
        String shown = "";
        int count = 0;
        long seconds = Long.getLong("start.seconds", 15);
        for (long i = 0; i < seconds * 2; i++) {
            if (i > 0) screens.runUntil(500, () -> false);
            List<String> texts = screens.screenTexts();
            String name = screens.current().getClass().getSimpleName();
            if (!(name + texts).equals(shown)) {
                shown = name + texts;
                count++;
                System.out.println("== screen " + count + ": " + name);
                for (String text : texts) System.out.println("   " + text.replace('\n', ' '));
                File png = new File("target/screens/" + count + "-" + name + ".png");
                Screens.savePng(screens.current().getWindow().getDecorView(), png);
                Dialog dialog = Screens.dialog();
                if (dialog != null)
                    Screens.savePng(dialog.getWindow().getDecorView(), new File("target/screens/" + count + "-" + name + "-dialog.png"));
                System.out.println("   (" + png + ")");
            }
        }
    }
}
