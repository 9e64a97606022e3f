package com.google.firebase.w;

/**
 * Value type pairing an SDK name with a time in milliseconds. The name is never null.
 */
final class g extends n {
  private final String o;
  private final long p;

  g(String sdkName, long millis) {
    if (sdkName == null) {
      throw new NullPointerException("Null sdkName");
    }
    this.o = sdkName;
    this.p = millis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof n) {
      n that = (n) o;
      // Compares against any n through its accessors, so any n with the same name and millis is
      // equal.
      return (this.o.equals(that.n())) && (this.p == that.i());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= o.hashCode();
    h *= 1000003;
    // Folds the high 32 bits of p into the low 32 bits before mixing it into the hash.
    h ^= (p >>> 32) ^ p;
    return h;
  }

  @Override
  public long i() {
    return p;
  }

  @Override
  public String n() {
    return o;
  }

  @Override
  public String toString() {
    return "SdkHeartBeatResult{" + "sdkName=" + o + ", " + "millis=" + p + "}";
  }
}
