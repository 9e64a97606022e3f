/*
 * Runs the heartbeat example as a program. main hands the nested Run class to JUnitCore so that
 * Robolectric supplies an Android Context, and exits with 0 or 1 depending on whether the run
 * passed. Run builds the same runtime as the tests, stores heartbeats for two SDKs, then prints
 * each cleared record's SDK name, heartbeat kind and time.
 */
package examples;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.w.h;
import com.google.firebase.w.HeartBeatConsumerComponent;
import com.google.firebase.w.HeartBeatInfo;
import com.google.firebase.w.HeartBeatResult;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's heartbeat example: builds the heartbeat component through the served component
 * runtime, records two SDKs' heartbeats and prints what it stored. Robolectric gives the Context.
 */
public class HeartBeatExample {

    public static void main(String[] args) {
        // No listener is added to JUnitCore, so a failing run shows up to the caller only as exit
        // code 1.
        System.exit(new JUnitCore().run(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            HeartBeatInfo heartBeats = ComponentRuntime.builder(Runnable::run)
                    .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                    .addComponent(h.component())
                    .addComponent(HeartBeatConsumerComponent.create())
                    .build().get(HeartBeatInfo.class);
            await(heartBeats.storeHeartBeatInfo("fire-core"));
            await(heartBeats.storeHeartBeatInfo("fire-analytics"));
            // Reading through getAndClearStoredHeartBeatInfo empties the store, so a second loop
            // here would print nothing.
            for (HeartBeatResult record : await(heartBeats.getAndClearStoredHeartBeatInfo())) {
                System.out.println(record.getSdkName() + " " + record.getHeartBeat() + " at " + record.getMillis());
            }
        }

        /**
         * The same polling wait as in the tests: it checks every 5 ms until the task is complete.
         */
        private static <T> T await(Task<T> task) throws InterruptedException {
            while (!task.isComplete()) {
                Thread.sleep(5);
            }
            return task.getResult();
        }
    }
}
