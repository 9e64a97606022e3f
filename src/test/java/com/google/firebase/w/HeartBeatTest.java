package com.google.firebase.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The heartbeat component, built by the served component runtime from a Context and the set of
 * heartbeat providers, as an app registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    private static k heartBeats(boolean withProvider) {
        ComponentRuntime.Builder runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                .addComponent(h.d());
        if (withProvider) {
            runtime.addComponent(j.a());
        }
        return runtime.build().get(k.class);
    }

    private static <T> T await(Task<T> task) throws InterruptedException {
        while (!task.isComplete()) {
            Thread.sleep(5);
        }
        return task.getResult();
    }

    @Test
    public void storesEachSdksHeartBeatOnceADayUntilRead() throws Exception {
        k heartBeats = heartBeats(true);
        await(heartBeats.a("fire-a"));
        await(heartBeats.a("fire-a"));
        await(heartBeats.a("fire-b"));

        List<m> stored = await(heartBeats.c());
        List<String> names = new ArrayList<>();
        int combined = 0;
        for (m record : stored) {
            names.add(record.d());
            combined += record.b() == k.a.COMBINED ? 1 : 0;
        }
        assertEquals(2, stored.size());
        assertTrue(names.contains("fire-a") && names.contains("fire-b"));
        // The first record of the day also carries the global heartbeat.
        assertEquals(1, combined);
        assertTrue(await(heartBeats.c()).isEmpty());
    }

    @Test
    public void reportsWhichHeartBeatsAreDueNow() {
        k heartBeats = heartBeats(true);
        assertEquals(k.a.COMBINED, heartBeats.b("fire-a"));
        assertEquals(k.a.NONE, heartBeats.b("fire-a"));
        assertEquals(k.a.SDK, heartBeats.b("fire-b"));
    }

    @Test
    public void withoutProvidersNothingIsStored() throws Exception {
        k heartBeats = heartBeats(false);
        assertEquals(null, await(heartBeats.a("fire-a")));
        assertTrue(await(heartBeats.c()).isEmpty());
    }
}
