package examples;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.w.h;
import com.google.firebase.w.j;
import com.google.firebase.w.k;
import com.google.firebase.w.m;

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
        System.exit(new JUnitCore().run(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            k heartBeats = ComponentRuntime.builder(Runnable::run)
                    .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                    .addComponent(h.d())
                    .addComponent(j.a())
                    .build().get(k.class);
            await(heartBeats.a("fire-core"));
            await(heartBeats.a("fire-analytics"));
            for (m record : await(heartBeats.c())) {
                System.out.println(record.d() + " " + record.b() + " at " + record.c());
            }
        }

        private static <T> T await(Task<T> task) throws InterruptedException {
            while (!task.isComplete()) {
                Thread.sleep(5);
            }
            return task.getResult();
        }
    }
}
