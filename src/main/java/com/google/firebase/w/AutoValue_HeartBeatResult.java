/*
 * Holds one heartbeat record as an immutable value: the constructor rejects a null name or usage,
 * and equals, hashCode and toString all work from the same three fields.
 */
package com.google.firebase.w;

/**
 * Value type of a heartbeat record: SDK name, time in milliseconds and usage kind. The name and
 * the usage are never null.
 */
final class AutoValue_HeartBeatResult extends HeartBeatResult {
  private final String sdkName;
  private final long millis;
  private final HeartBeatInfo.HeartBeat heartBeat;

  /**
   * Fails fast with NullPointerException, so equals and hashCode can call methods on both object
   * fields without null checks.
   */
  AutoValue_HeartBeatResult(String sdkName, long millis, HeartBeatInfo.HeartBeat usage) {
    if (sdkName == null) {
      throw new NullPointerException("Null sdkName");
    }
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.sdkName = sdkName;
    this.millis = millis;
    this.heartBeat = usage;
  }

  @Override
  public String getSdkName() {
    return sdkName;
  }

  @Override
  public long getMillis() {
    return millis;
  }

  @Override
  public HeartBeatInfo.HeartBeat getHeartBeat() {
    return heartBeat;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Accepts any HeartBeatResult and reads the other side through its getters, so equality does
    // not depend on the concrete class.
    if (o instanceof HeartBeatResult) {
      HeartBeatResult that = (HeartBeatResult) o;
      return this.sdkName.equals(that.getSdkName()) && this.millis == that.getMillis()
          && this.heartBeat.equals(that.getHeartBeat());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= sdkName.hashCode();
    h *= 1000003;
    // Folds the high and low 32 bits of millis together before the xor narrows to int; for
    // example, millis 1 and 4294967296 both contribute 1.
    h ^= (millis >>> 32) ^ millis;
    h *= 1000003;
    h ^= heartBeat.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{" + "sdkName=" + sdkName + ", " + "millis=" + millis + ", " + "usage=" + heartBeat + "}";
  }
}
