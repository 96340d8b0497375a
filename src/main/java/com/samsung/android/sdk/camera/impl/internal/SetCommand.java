package com.samsung.android.sdk.camera.impl.internal;

import com.samsung.android.sdk.camera.impl.processor.ProcessorParameterImpl;

/**
 * Writes one public parameter into the native parameters, converting it on the way.
 */
public interface SetCommand {
    <T> void setValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey, T value);
}
