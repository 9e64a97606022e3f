package com.google.firebase.w;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class m {
  public abstract String d();

  public abstract long c();

  public abstract k.a b();

  /**
   * Builds a record from SDK name, time in milliseconds and usage kind.
   */
  public static m a(String sdkName, long millis, k.a usage) {
    return new f_2(sdkName, millis, usage);
  }
}
