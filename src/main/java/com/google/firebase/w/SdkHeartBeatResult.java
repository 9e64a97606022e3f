/*
 * Pairs an SDK name with a time in milliseconds; HeartBeatInfoStorage builds these from stored
 * entries and sorts them with compareTo, earliest first.
 */
package com.google.firebase.w;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SdkHeartBeatResult implements Comparable<SdkHeartBeatResult> {
  public abstract String getSdkName();

  public abstract long getMillis();

  public static SdkHeartBeatResult create(String sdkName, long millis) {
    return new AutoValue_SdkHeartBeatResult(sdkName, millis);
  }

  @Override
  public int compareTo(SdkHeartBeatResult other) {
    // Orders by getMillis() ascending. It never returns 0: equal times give 1.
    return this.getMillis() < other.getMillis() ? -1 : 1;
  }
}
