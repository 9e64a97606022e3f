package host;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees and does on the screen: the visible texts of all windows, and taps and typing
 * on views named by their id, text or description; a toolbar's navigation button shows as
 * "(navigation)".
 */
public class Screen {

    /** One line a visible view with a text or description: "[id] text" or "[id] (description)". */
    public static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (View window : Device.windows()) {
            collect(window, lines);
        }
        return lines;
    }

    public static String text() {
        return String.join("\n", lines());
    }

    /** Clicks the clickable view that holds what is shown as key, or the list row that does. */
    public static void tap(String key) {
        View view = find(key);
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

    /** Presses back on the top window, as Android does: it closes a popup or a dialog first. */
    public static void back() {
        List<View> windows = Device.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Drags a finger across the view shown as key, from its right edge to its left edge. */
    public static void swipeLeft(String key) {
        View view = find(key);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() * 0.9f;
        float to = at[0] + view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Types into the field shown as key, or with a null key into the last field on screen. */
    public static void type(String key, String text) {
        View field = key != null ? find(key) : null;
        if (field == null) {
            for (View window : Device.windows()) {
                field = lastField(window, field);
            }
        }
        if (!(field instanceof EditText)) {
            throw new IllegalArgumentException("no field " + (key != null ? key : "on screen"));
        }
        ((EditText) field).setText(text);
    }

    /**
     * The visible view with that id, text or description, in the top window first; "KEY#N" is the
     * Nth view shown as KEY, counted from the top.
     */
    public static View find(String key) {
        List<View> windows = Device.windows();
        if (key.matches(".+#[1-9][0-9]*")) {
            String name = key.substring(0, key.lastIndexOf('#'));
            int number = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            for (int i = windows.size() - 1; i >= 0; i--) {
                List<View> found = new ArrayList<>();
                findAll(windows.get(i), name, found);
                if (found.size() >= number) {
                    return found.get(number - 1);
                }
            }
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), key);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing shown as " + key);
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View view, List<String> lines) {
        if (!visible(view)) {
            return;
        }
        String label = label(view);
        if (label != null) {
            String id = name(view);
            lines.add((id != null ? "[" + id + "] " : "") + label);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static View find(View view, String key) {
        if (!visible(view)) {
            return null;
        }
        if (shows(view, key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void findAll(View view, String key, List<View> found) {
        if (!visible(view)) {
            return;
        }
        if (shows(view, key)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), key, found);
            }
        }
    }

    private static boolean shows(View view, String key) {
        String label = label(view);
        return key.equals(name(view)) || key.equals(label) || ("(" + key + ")").equals(label);
    }

    private static View lastField(View view, View found) {
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = lastField(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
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
        if (view instanceof ImageButton && view.getParent() instanceof Toolbar) {
            return "(navigation)";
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
}
