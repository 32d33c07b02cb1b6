package com.pelverio.repeatphoto.photowindoweffect;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
