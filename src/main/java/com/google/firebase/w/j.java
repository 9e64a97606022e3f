package com.google.firebase.w;

import com.google.firebase.components.Component;

public class j {
  private j() {}

  /**
   * Registers an anonymous, empty i as a component of type i.
   */
  public static Component<?> a() {
    return Component.intoSet(
        new i () {},i.class);
  }
}
