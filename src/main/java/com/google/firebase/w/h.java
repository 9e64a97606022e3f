/*
 * Records heart beats per SDK and reads them back. Stores and reads run as Tasks on a one-thread
 * background executor, so they run one at a time in submission order. The storage object is
 * created lazily, on first use, from the Context supplied by the component container. A store is
 * skipped when no HeartBeatConsumer is registered. On read, each stored result is labelled SDK or
 * COMBINED depending on how it relates to the running global time base.
 */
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

/** A {@link HeartBeatInfo} implementation that retrieves and stores heart beat information. */
public class h implements HeartBeatInfo {

  /**
   * Gives the executor's worker a fixed name, so it is easy to spot in thread dumps.
   */
  private static final ThreadFactory THREAD_FACTORY =
      new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
          return new Thread(runnable, "heartbeat-information-executor");
        }
      };

  /**
   * The provider returns HeartBeatInfoStorage for the constructor's Context. Each method asks it
   * for the storage on every call.
   */
  private Provider<HeartBeatInfoStorage> storageProvider;
  private final Set<HeartBeatConsumer> consumers;
  private final Executor backgroundExecutor;

  private h(final Context context, Set<HeartBeatConsumer> heartBeatProviders) {
    this(
        new Lazy<HeartBeatInfoStorage>(
            new Provider<HeartBeatInfoStorage>() {
              // HeartBeatInfoStorage.from(context) runs only when get() is called on this provider,
              // not when h is built.
              @Override
              public HeartBeatInfoStorage get() {
                return HeartBeatInfoStorage.from(context);
              }
            }),
        heartBeatProviders,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY));
  }

  @NonNull
  public static Component<HeartBeatInfo> component() {
    // Needs a Context and the set of HeartBeatConsumer components. That set may be empty.
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(
            container ->
                new h(
                    container.get(Context.class), container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  /**
   * Walks stored results in order. A result passing HeartBeatInfoStorage.aDayApart against the
   * current base is marked COMBINED and becomes the new base. A positive final base is written back.
   */
  private List getStoredHeartBeats() throws Exception {
    List<SdkHeartBeatResult> results;
    long timeBase;
    List<HeartBeatResult> allRecords = new ArrayList<>();
    HeartBeatInfoStorage heartBeatStorage = storageProvider.get();
    results = heartBeatStorage.getStoredHeartBeats(true);
    timeBase = heartBeatStorage.getLastGlobalHeartBeat();
    for (SdkHeartBeatResult result : results) {
      boolean isGlobal = HeartBeatInfoStorage.aDayApart(timeBase, result.getMillis());
      HeartBeat usage = isGlobal ? HeartBeat.COMBINED : HeartBeat.SDK;
      if (isGlobal) {
        timeBase = result.getMillis();
      }
      allRecords.add(
          HeartBeatResult.create(result.getSdkName(), result.getMillis(), usage));
    }
    // If the base is still 0 because no record was ever promoted, nothing is written back to
    // storage.
    if (timeBase > 0) {
      heartBeatStorage.updateGlobalHeartBeat(timeBase);
    }
    return allRecords;
  }

  private Void storeHeartBeat(String sdkName) throws Exception {
    // The same timestamp is used for the check and the write, so both see one consistent instant.
    long now = System.currentTimeMillis();
    if (storageProvider.get().shouldSendSdkHeartBeat(sdkName, now)) {
      storageProvider.get().storeHeartBeatInformation(sdkName, now);
    }
    return null;
  }

  @Override
  public Task<Void> storeHeartBeatInfo(@NonNull final String sdkName) {
    // With an empty consumer set nothing is written. The returned Task is already complete with a
    // null result.
    if (consumers.size() <= 0) {
      // Return Task with null value.
      return Tasks.forResult(null);
    }
    return Tasks.call(
        backgroundExecutor,
        new Callable<Void>() {
          @Override
          public Void call() throws Exception {
            return storeHeartBeat(sdkName);
          }
        });
  }

  @NonNull
  @Override
  public HeartBeat getHeartBeatCode(@NonNull String sdkName) {
    // Runs on the caller's thread rather than the executor, and it reads storage twice with the
    // same timestamp.
    long currentTimeMillis = System.currentTimeMillis();
    boolean sdkHb = storageProvider.get().shouldSendSdkHeartBeat(sdkName, currentTimeMillis);
    boolean globalHb = storageProvider.get().shouldSendGlobalHeartBeat(currentTimeMillis);

    // The result's getCode() value is 1 for an SDK beat plus 2 for a global beat: both gives 3.
    if (sdkHb && globalHb) {
      return HeartBeat.COMBINED;
    } else if (globalHb) {
      return HeartBeat.GLOBAL;
    } else if (sdkHb) {
      return HeartBeat.SDK;
    }

    return HeartBeat.NONE;
  }

  @Override
  public Task<List<HeartBeatResult>> getAndClearStoredHeartBeatInfo() {
    return Tasks.call(
        backgroundExecutor,
        new Callable<List<HeartBeatResult>>() {
          @Override
          public List<HeartBeatResult> call() throws Exception {
            return getStoredHeartBeats();
          }
        });
  }

  /**
   * Lets a test inject its own storage provider and executor. The private constructor builds the
   * default ones and delegates here.
   */
  @VisibleForTesting
  h(
      Provider<HeartBeatInfoStorage> storage,
      Set<HeartBeatConsumer> heartBeatProviders,
      Executor executor) {
    this.storageProvider = storage;
    this.consumers = heartBeatProviders;
    this.backgroundExecutor = executor;
  }
}
