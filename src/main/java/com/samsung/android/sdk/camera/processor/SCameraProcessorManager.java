/*
 * Entry point that maps typed ProcessorType constants to processors: the generic createProcessor
 * passes the type's name string to the subclass factory and casts the result to the type's
 * processor class. Availability is reported per type by the abstract list and check methods. The
 * seven constants carry distinct names, and code outside this package cannot make new types
 * because the constructor is package-private.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;

import java.util.List;

/**
 * Lists the processors this device offers and creates them. Only one processor lives at a time:
 * creating one closes the one created before.
 */
public abstract class SCameraProcessorManager {
    public static final ProcessorType<SCameraPanoramaProcessor> PROCESSOR_TYPE_PANORAMA =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.panorama");
    public static final ProcessorType<SCameraLowLightProcessor> PROCESSOR_TYPE_LOW_LIGHT =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.lls");
    public static final ProcessorType<SCameraEffectProcessor> PROCESSOR_TYPE_EFFECT =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.effect");
    public static final ProcessorType<SCameraHdrProcessor> PROCESSOR_TYPE_HDR =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.hdr");
    public static final ProcessorType<SCameraDepthOfFieldProcessor> PROCESSOR_TYPE_DEPTH_OF_FIELD =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.dof");
    public static final ProcessorType<SCameraHazeRemoveProcessor> PROCESSOR_TYPE_HAZE_REMOVE =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.haze");
    public static final ProcessorType<SCameraGifProcessor> PROCESSOR_TYPE_GIF =
            new ProcessorType<>("com.samsung.android.sdk.camera.processor.gif");

    protected final Context mContext;

    protected SCameraProcessorManager(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the type is not available.
     */
    @SuppressWarnings("unchecked")
    public <T extends SCameraProcessor> T createProcessor(ProcessorType<T> type) {
        // The cast is unchecked because of erasure: if the factory returned another processor
        // class for this name, the error would surface as a ClassCastException where the caller
        // stores the result. A null type throws NullPointerException here.
        return (T) createProcessor(type.getName());
    }

    protected abstract SCameraProcessor createProcessor(String processorName);

    public abstract List<ProcessorType<?>> getAvailableProcessorTypeList();

    public abstract boolean isProcessorAvailable(ProcessorType<?> type);

    public static final class ProcessorType<T extends SCameraProcessor> {
        private final String mName;

        ProcessorType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
