package com.google.firebase.w;

import androidx.annotation.j0;

import java.util.List;

public interface k {

  /**
   * Values act as bits: SDK 1, GLOBAL 2, COMBINED 3 = both.
   */
  enum a {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int o;

    a(int value) {
      this.o = value;
    }

    public int d() {
      return o;
    }
  }

  /** Triggers heart beat collection for the given SDK. */
  @j0
  e.a.b.a.i.m<Void> a(@j0 String sdkName);

  /**
   * Reports which heartbeat kinds apply to this SDK right now.
   */
  @j0
  a b(@j0 String sdkName);

  /** Returns the stored heart beat records. */
  @j0
  e.a.b.a.i.m<List<m>> c();
}
