package host;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanex.musicplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
 *   tap ID|TEXT        click the view with that id, text or description (or a menu item)
 *   type [ID] TEXT     type TEXT into the field with that id, or into the only field on screen
 *   back               press back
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
        private Activity activity;

        @Test
        public void run() throws Exception {
            String folder = System.getProperty("music.folder", "");
            device = new Device(folder.isEmpty() ? null : new File(folder));
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
                            tap(argument);
                            break;
                        case "type":
                            type(argument);
                            break;
                        case "back":
                            activity.onBackPressed();
                            break;
                        case "wait":
                            device.wait(Duration.ofMillis((long) (Double.parseDouble(argument) * 1000)));
                            break;
                        case "show":
                        case "":
                            break;
                        default:
                            System.out.println("? tap, type, back, wait, show or quit");
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                device.settle();
                show();
            }
        }

        private List<View> roots() {
            return Device.windows();
        }

        private void show() {
            System.out.println("----");
            for (View root : roots()) {
                print(root);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
            System.out.println("----");
        }

        private String lastToast;

        private void print(View view) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            String label = label(view);
            if (label != null) {
                String id = name(view);
                System.out.println((id != null ? "[" + id + "] " : "") + label);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }

        private static String label(View view) {
            if (view instanceof EditText) {
                return "<" + ((EditText) view).getText() + ">";
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                return ((TextView) view).getText().toString();
            }
            if (view.isClickable() && view.getContentDescription() != null) {
                return "(" + view.getContentDescription() + ")";
            }
            return null;
        }

        private static String name(View view) {
            try {
                return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        private View find(View view, String key) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return null;
            }
            String label = label(view);
            if (key.equals(name(view)) || (label != null && (label.equals(key) || label.equals("(" + key + ")")))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), key);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private View findOnScreen(String key) {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), key);
                if (found != null) {
                    return found;
                }
            }
            throw new IllegalArgumentException("nothing shown as " + key);
        }

        private void tap(String key) {
            View view = findOnScreen(key);
            // A tap lands on the clickable view that holds what was named, as a finger would.
            while (!view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }

        private void type(String argument) {
            String[] parts = argument.split(" ", 2);
            View field = null;
            if (parts.length == 2) {
                try {
                    field = findOnScreen(parts[0]);
                } catch (IllegalArgumentException e) {
                    field = null;
                }
            }
            String text = field instanceof EditText ? parts[1] : argument;
            if (!(field instanceof EditText)) {
                field = onlyField();
            }
            ((EditText) field).setText(text);
        }

        private EditText onlyField() {
            EditText[] found = new EditText[1];
            for (View root : roots()) {
                collectField(root, found);
            }
            if (found[0] == null) {
                throw new IllegalArgumentException("no field on screen");
            }
            return found[0];
        }

        private void collectField(View view, EditText[] found) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof EditText) {
                found[0] = (EditText) view;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectField(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
    }
}
