/*
 * Public face of a heartbeat record; create hands the three values to AutoValue_HeartBeatResult,
 * whose constructor throws on a null name or usage.
 */
package com.google.firebase.w;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class HeartBeatResult {
  public abstract String getSdkName();

  public abstract long getMillis();

  public abstract HeartBeatInfo.HeartBeat getHeartBeat();

  public static HeartBeatResult create(String sdkName, long millis, HeartBeatInfo.HeartBeat usage) {
    return new AutoValue_HeartBeatResult(sdkName, millis, usage);
  }
}
