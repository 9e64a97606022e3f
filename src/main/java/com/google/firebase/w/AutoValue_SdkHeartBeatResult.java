/*
 * Holds an immutable pair of an SDK name and a time in milliseconds. The name is checked for null
 * in the constructor, and equality and hashing are defined over both fields.
 */
package com.google.firebase.w;

final class AutoValue_SdkHeartBeatResult extends SdkHeartBeatResult {
  private final String o;
  private final long p;

  AutoValue_SdkHeartBeatResult(String sdkName, long millis) {
    if (sdkName == null) {
      throw new NullPointerException("Null sdkName");
    }
    this.o = sdkName;
    this.p = millis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof SdkHeartBeatResult) {
      SdkHeartBeatResult that = (SdkHeartBeatResult) o;
      // Compares against any SdkHeartBeatResult through its accessors, so any one with the same
      // name and millis is equal.
      return (this.o.equals(that.getSdkName())) && (this.p == that.getMillis());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= o.hashCode();
    h *= 1000003;
    // The long is folded into the int hash by XOR-ing its high half onto its low half. Example: p
    // = 0x100000005 gives 0x100000004, whose low 32 bits are 4.
    h ^= (p >>> 32) ^ p;
    return h;
  }

  @Override
  public long getMillis() {
    return p;
  }

  @Override
  public String getSdkName() {
    return o;
  }

  @Override
  public String toString() {
    return "SdkHeartBeatResult{" + "sdkName=" + o + ", " + "millis=" + p + "}";
  }
}
