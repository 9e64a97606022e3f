package com.google.firebase.w;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Heartbeat storage in the app's SharedPreferences: the last heartbeat time of each SDK and the
 * global one, and the heartbeat results that are stored until they are read.
 */
class HeartBeatInfoStorage {
  private static final String GLOBAL = "fire-global";
  private static final long ONE_DAY = 24L * 60 * 60 * 1000;

  private final SharedPreferences times;
  private final SharedPreferences results;

  HeartBeatInfoStorage(SharedPreferences times, SharedPreferences results) {
    this.times = times;
    this.results = results;
  }

  static HeartBeatInfoStorage from(Context context) {
    return new HeartBeatInfoStorage(
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE),
        context.getSharedPreferences("FirebaseAppHeartBeatStorage", Context.MODE_PRIVATE));
  }

  /** True when the two times are at least a day apart. */
  static boolean aDayApart(long base, long millis) {
    return Math.abs(millis - base) >= ONE_DAY;
  }

  /** The stored results ordered by time; cleared from storage when {@code clear} is true. */
  synchronized List<SdkHeartBeatResult> getStoredHeartBeats(boolean clear) {
    List<SdkHeartBeatResult> list = new ArrayList<>();
    for (Map.Entry<String, ?> entry : results.getAll().entrySet()) {
      list.add(SdkHeartBeatResult.create(
          String.valueOf(entry.getValue()), Long.parseLong(entry.getKey().split(" ")[0])));
    }
    Collections.sort(list);
    if (clear) {
      results.edit().clear().apply();
    }
    return list;
  }

  synchronized long getLastGlobalHeartBeat() {
    return times.getLong(GLOBAL, -1);
  }

  synchronized void updateGlobalHeartBeat(long millis) {
    times.edit().putLong(GLOBAL, millis).apply();
  }

  /** True when the SDK's last heartbeat is a day old or missing; the time is then recorded. */
  synchronized boolean shouldSendSdkHeartBeat(String sdkName, long millis) {
    return due(sdkName, millis);
  }

  /** Stores a heartbeat result of the SDK. */
  synchronized void storeHeartBeatInformation(String sdkName, long millis) {
    results.edit().putString(millis + " " + sdkName, sdkName).apply();
  }

  /** True when the last global heartbeat is a day old or missing; the time is then recorded. */
  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return due(GLOBAL, millis);
  }

  private boolean due(String key, long millis) {
    if (times.contains(key) && !aDayApart(times.getLong(key, 0), millis)) {
      return false;
    }
    times.edit().putLong(key, millis).apply();
    return true;
  }
}
