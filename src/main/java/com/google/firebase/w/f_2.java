package com.google.firebase.w;

/**
 * Value type of a heartbeat record: SDK name, time in milliseconds and usage kind. The name and
 * the usage are never null.
 */
final class f_2 extends m {
  private final String o;
  private final long p;
  private final k.a q;

  f_2(String sdkName, long millis, k.a usage) {
    if (sdkName == null) {
      throw new NullPointerException("Null sdkName");
    }
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.o = sdkName;
    this.p = millis;
    this.q = usage;
  }

  @Override
  public String d() {
    return o;
  }

  @Override
  public long c() {
    return p;
  }

  @Override
  public k.a b() {
    return q;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof m) {
      m that = (m) o;
      return this.o.equals(that.d()) && this.p == that.c() && this.q.equals(that.b());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= o.hashCode();
    h *= 1000003;
    h ^= (p >>> 32) ^ p;
    h *= 1000003;
    h ^= q.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{" + "sdkName=" + o + ", " + "millis=" + p + ", " + "usage=" + q + "}";
  }
}
