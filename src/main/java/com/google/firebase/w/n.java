package com.google.firebase.w;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class n implements Comparable<n> {
  public abstract String n();

  public abstract long i();

  public static n h(String sdkName, long millis) {
    return new g(sdkName, millis);
  }

  @Override
  public int compareTo(n other) {
    // Orders by i() ascending. It never returns 0: equal times give 1.
    return this.i() < other.i() ? -1 : 1;
  }
}
