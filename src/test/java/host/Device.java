package host;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Choreographer;
import android.view.View;
import android.view.WindowManagerGlobal;

import dalvik.system.CloseGuard;

import com.beldanex.musicplayer.service.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.media.MediaStoreProvider;

/**
 * The device's part that Robolectric leaves to its caller, for the start and the tests: the media
 * store filled from a folder of audio files, an audio output that plays the files that the media
 * store holds for their length, background threads for AsyncTask, and services created and sent
 * their intents when the app starts or binds them, as the manifest declares them.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MediaStoreProvider mediaStore;
    private final PausedExecutorService background = new PausedExecutorService();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Duration FRAME = Duration.ofMillis(16);
    private static final Duration ANIMATIONS = Duration.ofSeconds(1);
    private static final Duration SECOND = Duration.ofSeconds(1);
    private final Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    private int startId;

    public Device(File musicFolder) {
        // The app leaves some cursors open; the device does not report each one.
        CloseGuard.setEnabled(false);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        if (musicFolder != null) {
            mediaStore.addFolder(musicFolder);
        }
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Screen frames come only as time passes, so endless animations do not move the clock;
        // each frame the screen draws its windows, as views that scroll or slide need.
        ShadowChoreographer.setPaused(true);
        ValueAnimator.setDurationScale(0);
        Choreographer.getInstance().postFrameCallback(this::drawFrame);
        // MainActivity binds PlaybackService in onStart; Android creates it for that bind.
        Intent bind = new Intent(app, PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service(bind).get().onBind(bind));
    }

    /** Runs the main thread, background tasks and started services until all is quiet. */
    public void settle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            busy = background.runAll() > 0;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service(intent).withIntent(intent).startCommand(0, ++startId);
                busy = true;
            }
            if (!busy) {
                // The screen's own animations, such as the panel's slide, take their time to end,
                // and may start more work; then the screen is left until it shows no more change.
                shadowOf(Looper.getMainLooper()).idleFor(ANIMATIONS);
                String shown = null;
                for (int i = 0; i < 8 && !Screen.text().equals(shown); i++) {
                    shown = Screen.text();
                    shadowOf(Looper.getMainLooper()).idleFor(FRAME.multipliedBy(16));
                }
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                busy = background.hasQueuedTasks() || shadowOf(app).peekNextStartedService() != null;
            }
        }
    }

    /** Lets time pass on the main thread a second at a time, as playback does, and settles. */
    public void wait(Duration duration) {
        for (Duration left = duration; !left.isNegative() && !left.isZero(); left = left.minus(SECOND)) {
            shadowOf(Looper.getMainLooper()).idleFor(left.compareTo(SECOND) < 0 ? left : SECOND);
        }
        settle();
    }

    /** The windows on screen, the top one last: the activity, then dialogs and popups. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
                if (root.isShown()) {
                    shown.add(root);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void drawFrame(long frameTimeNanos) {
        for (View window : windows()) {
            window.draw(screen);
        }
        Choreographer.getInstance().postFrameCallback(this::drawFrame);
    }

    public PlaybackService playbackService() {
        return (PlaybackService) services.get(PlaybackService.class.getName()).get();
    }

    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        return services.computeIfAbsent(name, key -> {
            try {
                return Robolectric.buildService(Class.forName(key).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A file plays when the media store holds it, for the length that the store gives. */
    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (source.equals(DataSource.toDataSource(cursor.getString(0))) && new File(cursor.getString(0)).exists()) {
                    return new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0);
                }
            }
        }
        throw new IllegalArgumentException("not a playable file");
    }
}
