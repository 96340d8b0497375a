package com.example.bentel.taxiapp;

/** Build constants; this Maven build makes one build type, a release one. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
