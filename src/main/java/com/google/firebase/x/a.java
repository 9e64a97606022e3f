package com.google.firebase.x;

import androidx.annotation.NonNull;

import com.google.firebase.inject.Provider;

public interface a<T> {
  /**
   * Registers a subscriber that is handed a Provider<T> when one is available.
   */
  void a(@NonNull a_2<T> subscriber);

  interface a_2<T> {
    @com.google.firebase.annotations.DeferredApi
    void a(Provider<T> provider);
  }
}
