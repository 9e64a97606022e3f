package com.google.firebase.w;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface HeartBeatInfo {

  /**
   * Values act as bits: SDK 1, GLOBAL 2, COMBINED 3 = both.
   */
  enum HeartBeat {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int o;

    HeartBeat(int value) {
      this.o = value;
    }

    public int getCode() {
      return o;
    }
  }

  /** Triggers heart beat collection for the given SDK. */
  @NonNull
  Task<Void> storeHeartBeatInfo(@NonNull String sdkName);

  /**
   * Reports which heartbeat kinds apply to this SDK right now.
   */
  @NonNull
  HeartBeat getHeartBeatCode(@NonNull String sdkName);

  /** Returns the stored heart beat records. */
  @NonNull
  Task<List<HeartBeatResult>> getAndClearStoredHeartBeatInfo();
}
