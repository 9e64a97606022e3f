package host;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Toast;

import com.beldanex.musicplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host: MyApplication, then MainActivity,
 * with the audio files of the folder given as the first argument in the device's media store. It
 * prints what the screen shows and then reads commands, one a line, that act on the screen's views:
 * <pre>
 *   tap ID|TEXT        click the view with that id, text or description (or a menu item);
 *                      ID#N or TEXT#N names the Nth such view, counted from the top
 *   type [ID] TEXT     type TEXT into the field with that id, or into the only field on screen
 *   swipe ID|TEXT      drag a finger across that view from right to left
 *   back               press back: a popup or dialog on top closes first
 *   restart            close the app's screen and open the app again, on the same device
 *   wait SECONDS       let that much time pass, as during playback
 *   show               print the screen again
 *   quit
 * </pre>
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("music.folder", args.length > 0 ? args[0] : "");
        boolean ok = new JUnitCore().run(Session.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    /** The session on the host's thread. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private Device device;
        private ActivityController<MainActivity> app;
        private int toastsShown;

        /** "type ID TEXT" when a field has that id or text, else "type TEXT" into the last field. */
        private static void type(String argument) {
            String[] parts = argument.split(" ", 2);
            try {
                if (parts.length == 2 && Screen.find(parts[0]) instanceof EditText) {
                    Screen.type(parts[0], parts[1]);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // not a field's name: the whole argument is the text
            }
            Screen.type(null, argument);
        }

        @Test
        public void run() throws Exception {
            String folder = System.getProperty("music.folder", "");
            device = new Device(folder.isEmpty() ? null : new File(folder));
            app = Robolectric.buildActivity(MainActivity.class).setup();
            device.settle();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                String[] command = line.trim().split(" ", 2);
                String argument = command.length > 1 ? command[1] : "";
                try {
                    switch (command[0]) {
                        case "tap":
                            Screen.tap(argument);
                            break;
                        case "type":
                            type(argument);
                            break;
                        case "swipe":
                            Screen.swipeLeft(argument);
                            break;
                        case "back":
                            Screen.back();
                            break;
                        case "restart":
                            app.pause().stop().destroy();
                            app = Robolectric.buildActivity(MainActivity.class).setup();
                            break;
                        case "wait":
                            device.wait(Duration.ofMillis((long) (Double.parseDouble(argument) * 1000)));
                            break;
                        case "show":
                        case "":
                            break;
                        default:
                            System.out.println("? tap, type, swipe, back, restart, wait, show or quit");
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                device.settle();
                show();
            }
        }

        private void show() {
            System.out.println("----");
            System.out.println(Screen.text());
            List<Toast> toasts = shadowOf(device.app).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
            System.out.println("----");
        }
    }
}
