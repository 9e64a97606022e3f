package com.google.firebase.x;

import androidx.annotation.j0;

public interface a<T> {
  /**
   * Registers a subscriber that is handed a b<T> when one is available.
   */
  void a(@j0 a_2<T> subscriber);

  interface a_2<T> {
    @com.google.firebase.r.a
    void a(b<T> provider);
  }
}
