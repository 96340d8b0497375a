package com.samsung.android.sdk.camera.impl.internal;

import com.samsung.android.sdk.camera.impl.processor.ProcessorParameterImpl;

/**
 * Reads one public parameter from the native parameters, converting it on the way.
 */
public interface GetCommand {
    <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey);
}
