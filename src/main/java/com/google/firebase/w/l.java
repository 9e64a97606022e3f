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
class l {
  private static final String GLOBAL = "fire-global";
  private static final long ONE_DAY = 24L * 60 * 60 * 1000;

  private final SharedPreferences times;
  private final SharedPreferences results;

  l(SharedPreferences times, SharedPreferences results) {
    this.times = times;
    this.results = results;
  }

  static l d(Context context) {
    return new l(
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE),
        context.getSharedPreferences("FirebaseAppHeartBeatStorage", Context.MODE_PRIVATE));
  }

  /** True when the two times are at least a day apart. */
  static boolean g(long base, long millis) {
    return Math.abs(millis - base) >= ONE_DAY;
  }

  /** The stored results ordered by time; cleared from storage when {@code clear} is true. */
  synchronized List<n> f(boolean clear) {
    List<n> list = new ArrayList<>();
    for (Map.Entry<String, ?> entry : results.getAll().entrySet()) {
      list.add(n.h(String.valueOf(entry.getValue()), Long.parseLong(entry.getKey().split(" ")[0])));
    }
    Collections.sort(list);
    if (clear) {
      results.edit().clear().apply();
    }
    return list;
  }

  synchronized long e() {
    return times.getLong(GLOBAL, -1);
  }

  synchronized void k(long millis) {
    times.edit().putLong(GLOBAL, millis).apply();
  }

  /** True when the SDK's last heartbeat is a day old or missing; the time is then recorded. */
  synchronized boolean i(String sdkName, long millis) {
    return due(sdkName, millis);
  }

  /** Stores a heartbeat result of the SDK. */
  synchronized void j(String sdkName, long millis) {
    results.edit().putString(millis + " " + sdkName, sdkName).apply();
  }

  /** True when the last global heartbeat is a day old or missing; the time is then recorded. */
  synchronized boolean h(long millis) {
    return due(GLOBAL, millis);
  }

  private boolean due(String key, long millis) {
    if (times.contains(key) && !g(times.getLong(key, 0), millis)) {
      return false;
    }
    times.edit().putLong(key, millis).apply();
    return true;
  }
}
