package com.google.firebase.w;

/** A component that takes part in heartbeat reporting; {@link h} is built from their set. */
public interface i {}
