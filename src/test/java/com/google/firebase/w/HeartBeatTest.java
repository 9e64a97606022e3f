/*
 * Checks heartbeat bookkeeping through a ComponentRuntime built the way an app registers it: an
 * application Context, h.component() and, optionally, HeartBeatConsumerComponent. With
 * Runnable::run as the executor, eager initialisation runs on the calling thread. Tasks are
 * awaited by polling, and the stored records are then read and cleared.
 */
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

    /**
     * Passing false leaves out HeartBeatConsumerComponent, so that withoutProvidersNothingIsStored
     * can check that storing is skipped.
     */
    private static HeartBeatInfo heartBeats(boolean withProvider) {
        ComponentRuntime.Builder runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                .addComponent(h.component());
        if (withProvider) {
            runtime.addComponent(HeartBeatConsumerComponent.create());
        }
        return runtime.build().get(HeartBeatInfo.class);
    }

    /**
     * Polls every 5 ms until the task completes; getResult then throws if the task failed, and the
     * loop never ends if the task stays incomplete.
     */
    private static <T> T await(Task<T> task) throws InterruptedException {
        while (!task.isComplete()) {
            Thread.sleep(5);
        }
        return task.getResult();
    }

    @Test
    public void storesEachSdksHeartBeatOnceADayUntilRead() throws Exception {
        HeartBeatInfo heartBeats = heartBeats(true);
        await(heartBeats.storeHeartBeatInfo("fire-a"));
        await(heartBeats.storeHeartBeatInfo("fire-a"));
        await(heartBeats.storeHeartBeatInfo("fire-b"));

        List<HeartBeatResult> stored = await(heartBeats.getAndClearStoredHeartBeatInfo());
        List<String> names = new ArrayList<>();
        int combined = 0;
        for (HeartBeatResult record : stored) {
            names.add(record.getSdkName());
            // Counts the records marked COMBINED; with two SDKs stored on one day, exactly one
            // should be.
            combined += record.getHeartBeat() == HeartBeatInfo.HeartBeat.COMBINED ? 1 : 0;
        }
        assertEquals(2, stored.size());
        assertTrue(names.contains("fire-a") && names.contains("fire-b"));
        // The first record of the day also carries the global heartbeat.
        assertEquals(1, combined);
        // The second read comes back empty because the first read cleared the store.
        assertTrue(await(heartBeats.getAndClearStoredHeartBeatInfo()).isEmpty());
    }

    @Test
    public void reportsWhichHeartBeatsAreDueNow() {
        HeartBeatInfo heartBeats = heartBeats(true);
        // The first code of the day for fire-a is COMBINED; asked again, it is NONE, and fire-b
        // then gets only SDK because the global beat is already used.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartBeats.getHeartBeatCode("fire-a"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartBeats.getHeartBeatCode("fire-a"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartBeats.getHeartBeatCode("fire-b"));
    }

    @Test
    public void withoutProvidersNothingIsStored() throws Exception {
        HeartBeatInfo heartBeats = heartBeats(false);
        // Without the provider, the store task completes with a null result.
        assertEquals(null, await(heartBeats.storeHeartBeatInfo("fire-a")));
        assertTrue(await(heartBeats.getAndClearStoredHeartBeatInfo()).isEmpty());
    }
}
