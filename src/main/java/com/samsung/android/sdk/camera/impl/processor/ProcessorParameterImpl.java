/*
 * Adapts the public processor-parameter API onto a NativeProcessorParameters store. getBase and
 * setBase pair the public key's name with a type reference, then look that name up in static
 * command tables: a hit runs a conversion, and a miss reads or writes the store directly. Format
 * keys map the public YUV_420_888 to NV21 on the native side, and NV21 back to YUV_420_888 on
 * reads. The filter effect is kept as a cloned Java object in mFilter instead of in the store.
 * getAllAvailableKeys walks the key holder class and its superclasses by reflection, keeping keys
 * named in the AVAILABLE_KEY_LIST value.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.graphics.ImageFormat;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;
import com.samsung.android.sdk.camera.impl.internal.GetCommand;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.SetCommand;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.processor.SCameraEffectProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProcessorParameterImpl extends SCameraProcessorParameter {

    /**
     * Getter overrides indexed by public key name, filled once in the static block below; getBase
     * consults it before falling back to a plain store read.
     */
    private static final Map<String, GetCommand> sGetCommandMap;
    static {
        sGetCommandMap = new HashMap<>();
        // The native layer uses NV21 where the public API exposes YUV_420_888.
        sGetCommandMap.put(SCameraProcessor.STILL_INPUT_FORMAT_LIST.getName(), new GetCommand() {
            @Override
            public <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey) {
                @SuppressWarnings("unchecked")
                int[] list = (int[]) parameter.get(publicKey);
                // An unset list comes back as null; otherwise each NV21 entry of the array
                // returned by the store is replaced, e.g. {NV21, other} becomes {YUV_420_888,
                // other}.
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        if (list[i] == ImageFormat.NV21) {
                            list[i] = ImageFormat.YUV_420_888;
                        }
                    }
                }
                return (T) list;
            }
        });
        // Same NV21 to YUV_420_888 mapping, applied to the output format list.
        sGetCommandMap.put(SCameraProcessor.STILL_OUTPUT_FORMAT_LIST.getName(), new GetCommand() {
            @Override
            public <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey) {
                @SuppressWarnings("unchecked")
                int[] list = (int[]) parameter.get(publicKey);
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        if (list[i] == ImageFormat.NV21) {
                            list[i] = ImageFormat.YUV_420_888;
                        }
                    }
                }
                return (T) list;
            }
        });
        sGetCommandMap.put(SCameraProcessor.STILL_INPUT_FORMAT.getName(), new GetCommand() {
            @Override
            public <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey) {
                @SuppressWarnings("unchecked")
                Integer result = (Integer) parameter.get(publicKey);
                // The null check guards the unboxing in the comparison, so an unset key yields
                // null rather than a NullPointerException.
                if (result != null && result == ImageFormat.NV21) {
                    result = ImageFormat.YUV_420_888;
                }
                @SuppressWarnings("unchecked")
                T t = (T) result;
                return t;
            }
        });
        // Same single-value mapping, for the output format.
        sGetCommandMap.put(SCameraProcessor.STILL_OUTPUT_FORMAT.getName(), new GetCommand() {
            @Override
            public <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey) {
                @SuppressWarnings("unchecked")
                Integer result = (Integer) parameter.get(publicKey);
                if (result != null && result == ImageFormat.NV21) {
                    result = ImageFormat.YUV_420_888;
                }
                @SuppressWarnings("unchecked")
                T t = (T) result;
                return t;
            }
        });
        sGetCommandMap.put(SCameraEffectProcessor.FILTER_EFFECT.getName(), new GetCommand() {
            @Override
            public <T> T getValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey) {
                // Never read from the native store: the result is a clone of mFilter, or null when
                // no filter has been set.
                if (obj.mFilter != null) {
                    @SuppressWarnings("unchecked")
                    T t = (T) obj.mFilter.clone();
                    return t;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Setter overrides, the reverse of the getter table. Only the single-format keys and the
     * filter have entries, so writes to the format list keys fall through to a direct store write
     * in setBase.
     */
    private static final Map<String, SetCommand> sSetCommandMap;
    static {
        sSetCommandMap = new HashMap<>();
        sSetCommandMap.put(SCameraProcessor.STILL_INPUT_FORMAT.getName(), new SetCommand() {
            @Override
            public <T> void setValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey, T value) {
                @SuppressWarnings("unchecked")
                Integer result = (Integer) value;
                // E.g. setting YUV_420_888 stores NV21; any other format, or null, is stored
                // unchanged.
                if (result != null && result == ImageFormat.YUV_420_888) {
                    result = ImageFormat.NV21;
                }
                parameter.set(publicKey, (T)result);
            }
        });
        sSetCommandMap.put(SCameraProcessor.STILL_OUTPUT_FORMAT.getName(), new SetCommand() {
            @Override
            public <T> void setValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey, T value) {
                @SuppressWarnings("unchecked")
                Integer result = (Integer) value;
                if (result != null && result == ImageFormat.YUV_420_888) {
                    result = ImageFormat.NV21;
                }
                parameter.set(publicKey, (T)result);
            }
        });
        sSetCommandMap.put(SCameraEffectProcessor.FILTER_EFFECT.getName(), new SetCommand() {
            @Override
            public <T> void setValue(ProcessorParameterImpl obj, NativeProcessorParameters parameter, NativeProcessorParameters.Key<T> publicKey, T value) {
                // Only a FilterImpl is kept, cloned into mFilter, and nothing goes to the native
                // store; a value of another type, or null, is ignored and the previous filter
                // stays.
                if (value instanceof CameraFilterManagerImpl.FilterImpl) {
                    CameraFilterManagerImpl.FilterImpl f = (CameraFilterManagerImpl.FilterImpl)value;
                    f.clone();
                    obj.mFilter = f.clone();
                }
            }
        });

    }

    /**
     * Backing store for every key except the filter effect.
     */
    protected final NativeProcessorParameters mNativeParameter = new NativeProcessorParameters();
    /**
     * Written only by the FILTER_EFFECT setter and read only by its getter.
     */
    private CameraFilterManagerImpl.FilterImpl mFilter;
    private final Class<?> mHolderType;

    /**
     * Loads nativeParam's settings into this object's own store through their flattened form,
     * instead of keeping a reference to nativeParam.
     */
    public ProcessorParameterImpl(NativeProcessorParameters nativeParam, Class<?> holderType) {
        super(holderType);
        mNativeParameter.unflatten(nativeParam.flatten());
        mHolderType = holderType;
    }

    /**
     * Starts with an empty native store and no filter.
     */
    public ProcessorParameterImpl(Class<?> holderType) {
        super(holderType);
        mHolderType = holderType;
    }

    @Override
    protected Class<?> getKeyHolderClass() {
        return mHolderType;
    }

    /**
     * Returns the live store itself; writes made through it skip the format conversion done by
     * setBase.
     */
    public NativeProcessorParameters getNativeParameter() {
        return mNativeParameter;
    }

    @Override
    public <T> T getBase(Key<T> key, TypeReferenceForSDK<T> typeRef) {
        // The native key pairs the public key's name with typeRef; the name also selects any
        // override command.
        NativeProcessorParameters.Key<T> nativeKey = new NativeProcessorParameters.Key<>(key.getName(), typeRef);
        GetCommand cmd = sGetCommandMap.get(key.getName());
        if (cmd != null) {
            return cmd.getValue(this, mNativeParameter, nativeKey);
        } else {
            return mNativeParameter.get(nativeKey);
        }
    }

    /**
     * Reads the names listed under AVAILABLE_KEY_LIST, then collects Key fields of the holder
     * class first and its superclasses after, keeping those whose name is listed. Listed names
     * with no matching field are simply absent from the result.
     */
    public List<Key<?>> getAllAvailableKeys() {
        List<String> availableList = Arrays.asList(get(AVAILABLE_KEY_LIST));
        List<Key<?>> resultKeyList = new ArrayList<>();
        Class<?> c = getKeyHolderClass();
        do {
            for (Field f : c.getDeclaredFields()) {
                // Matches fields whose declared type is Key or a supertype of Key.
                if (f.getType().isAssignableFrom(Key.class)) {
                    Key<?> key = null;
                    try {
                        key = (Key<?>)f.get(this);
                    } catch (IllegalArgumentException e) {
                        throw new AssertionError("Can't get IllegalArgumentException" , e);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError("Can't get IllegalAccessException", e);
                    }
                    if (availableList.contains(key.getName())) {
                        resultKeyList.add(key);
                    }
                }
            }
            // The loop ends before Object, so Object's own fields are never examined.
            c = c.getSuperclass();
        } while (!c.equals(Object.class));
        return resultKeyList;
    }

    @Override
    public <T> void setBase(Key<T> key, TypeReferenceForSDK<T> typeRef, T value) {
        // Same name and type pairing as getBase, so values written here are found by the matching
        // read.
        NativeProcessorParameters.Key<T> nativeKey = new NativeProcessorParameters.Key<>(key.getName(), typeRef);
        SetCommand cmd = sSetCommandMap.get(key.getName());
        if (cmd != null) {
            cmd.setValue(this, mNativeParameter, nativeKey, value);
        } else {
            mNativeParameter.set(nativeKey, value);
        }
    }

}
