package com.google.firebase.w;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A {@link k} implementation that retrieves and stores heart beat information. */
public class h implements k {

  private static final ThreadFactory d =
      new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
          return new Thread(runnable, "heartbeat-information-executor");
        }
      };

  private Provider<l> a_4;
  private final Set<HeartBeatConsumer> b;
  private final Executor c;

  private h(final Context context, Set<HeartBeatConsumer> heartBeatProviders) {
    // Core size 0, max 1 and an unbounded queue give at most one worker, so tasks run one at a
    // time in order. The thread exits after 30 s idle.
    this(
        new Lazy<l>(
            new Provider<l>() {
              // l.d(context) runs only when get() is called on this provider, not when h is built.
              @Override
              public l get() {
                return l.d(context);
              }
            }),
        heartBeatProviders,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            d));
  }

  @NonNull
  public static Component<k> d() {
    // Needs a Context and the set of HeartBeatConsumer components. That set may be empty.
    return Component.builder(k.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(
            container ->
                new h(
                    container.get(Context.class), container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  /**
   * Walks stored results in order. A result passing l.g against the current base is marked
   * COMBINED and becomes the new base. A positive final base is written back.
   */
  private List f() throws Exception {
    List<n> results;
    long timeBase;
    List<m> allRecords = new ArrayList<>();
    l heartBeatStorage = a_4.get();
    results = heartBeatStorage.f(true);
    timeBase = heartBeatStorage.e();
    for (n result : results) {
      // The base moves after each COMBINED record, so later results are checked against the latest
      // combined time.
      boolean isGlobal = l.g(timeBase, result.i());
      k.a usage = isGlobal ? k.a.COMBINED : k.a.SDK;
      if (isGlobal) {
        timeBase = result.i();
      }
      allRecords.add(
          m.a(result.n(), result.i(), usage));
    }
    if (timeBase > 0) {
      heartBeatStorage.k(timeBase);
    }
    return allRecords;
  }

  private Void j(String sdkName) throws Exception {
    long now = System.currentTimeMillis();
    // One timestamp serves both the check and the write.
    if (a_4.get().i(sdkName, now)) {
      a_4.get().j(sdkName, now);
    }
    return null;
  }

  @Override
  public Task<Void> a(@NonNull final String sdkName) {
    // With no providers, nothing is scheduled and an already completed task with a null result is
    // returned.
    if (b.size() <= 0) {
      // Return Task with null value.
      return Tasks.forResult(null);
    }
    return Tasks.call(
        c,
        new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            return j(sdkName);
          }
        });
  }

  @NonNull
  @Override
  public k.a b(@NonNull String sdkName) {
    long currentTimeMillis = System.currentTimeMillis();
    // Both checks use the same timestamp so they agree on the moment.
    boolean sdkHb = a_4.get().i(sdkName, currentTimeMillis);
    boolean globalHb = a_4.get().h(currentTimeMillis);

    // The result's d() value is 1 for an SDK beat plus 2 for a global beat: both gives 3.
    if (sdkHb && globalHb) {
      return k.a.COMBINED;
    } else if (globalHb) {
      return k.a.GLOBAL;
    } else if (sdkHb) {
      return k.a.SDK;
    }

    return k.a.NONE;
  }

  @Override
  public Task<List<m>> c() {
    return Tasks.call(
        c,
        new Callable<List<m>>() {
          @Override
          public List<m> call() throws Exception {
            return f();
          }
        });
  }

  /**
   * Lets storage and executor be supplied directly instead of built from a Context.
   */
  @VisibleForTesting
  h(
      Provider<l> storage,
      Set<HeartBeatConsumer> heartBeatProviders,
      Executor executor) {
    this.a_4 = storage;
    this.b = heartBeatProviders;
    this.c = executor;
  }
}
