package com.google.firebase.w;

import com.google.firebase.components.q;

public class j {
  private j() {}

  /**
   * Registers an anonymous, empty i as a component of type i.
   */
  public static q<?> a() {
    return q.g(
        new i () {},i.class);
  }
}
