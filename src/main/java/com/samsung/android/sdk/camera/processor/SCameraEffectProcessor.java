/*
 * Adds one parameter key to the base processor's lifecycle and declares no processing calls of its
 * own.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;
import android.util.Size;

import com.samsung.android.sdk.camera.filter.SCameraFilter;

/**
 * Applies a camera filter.
 */
public abstract class SCameraEffectProcessor extends SCameraProcessor {
    /**
     * Built from a plain class, so its type reference holds SCameraFilter with no generic
     * arguments.
     */
    public static final SCameraProcessorParameter.Key<SCameraFilter> FILTER_EFFECT =
            new SCameraProcessorParameter.Key<>("filter-effect", SCameraFilter.class);

    protected SCameraEffectProcessor(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
    }
}
