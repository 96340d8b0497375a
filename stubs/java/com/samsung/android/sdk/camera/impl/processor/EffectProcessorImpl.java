/*
 * Stand-in for the effect processor of the device's native filter library: it holds the filter
 * parameter (FILTER_EFFECT) and reports a library version below the one that offers face AR
 * stickers. Called members only.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.processor.SCameraEffectProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

public final class EffectProcessorImpl extends SCameraEffectProcessor {
    private final ProcessorParameterImpl mParameters = new ProcessorParameterImpl(SCameraEffectProcessor.class);

    public static int getEffectProcessorVersion() {
        return 1;
    }

    public EffectProcessorImpl(Context context, Size[] supportedSizes) {
        super(context, supportedSizes);
        mParameters.getNativeParameter().set(NativeProcessorParameters.AVAILABLE_KEY_LIST, new String[]{FILTER_EFFECT.getName()});
    }

    @Override
    public void initialize() {
        throwIfProcessorIsClosed();
        checkNotInitialized();
        setInitialized(true);
    }

    @Override
    public void deinitialize() {
        throwIfProcessorIsClosed();
        checkInitialized();
        setInitialized(false);
    }

    @Override
    public SCameraProcessorParameter getParameters() {
        throwIfProcessorIsClosed();
        return copy(mParameters);
    }

    @Override
    public void setParameters(SCameraProcessorParameter params) {
        throwIfProcessorIsClosed();
        Precondition.checkNotNull(params, "SCameraProcessorParameter must not null");
        if (!(params instanceof ProcessorParameterImpl)) {
            throw new IllegalArgumentException("Malformed SCameraProcessorParameter.");
        }
        mParameters.set(FILTER_EFFECT, params.get(FILTER_EFFECT));
    }

    @Override
    protected void performClose() {
    }

    private static ProcessorParameterImpl copy(ProcessorParameterImpl source) {
        ProcessorParameterImpl result = new ProcessorParameterImpl(source.getNativeParameter(), SCameraEffectProcessor.class);
        result.set(FILTER_EFFECT, source.get(FILTER_EFFECT));
        return result;
    }
}
