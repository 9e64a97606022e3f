package com.google.firebase.w;

import com.google.firebase.components.Component;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public class HeartBeatConsumerComponent {
  private HeartBeatConsumerComponent() {}

  /**
   * Registers an anonymous, empty HeartBeatConsumer as a component of type HeartBeatConsumer.
   */
  public static Component<?> create() {
    return Component.intoSet(
        new HeartBeatConsumer () {},HeartBeatConsumer.class);
  }
}
