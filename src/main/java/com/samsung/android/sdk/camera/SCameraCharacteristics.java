/*
 * Wraps a framework CameraCharacteristics object and exposes its static camera properties through
 * typed constants of the nested Key class. Each Key holds a framework CameraCharacteristics.Key,
 * which it takes directly, looks up by field name through SDKUtil, or creates from a name and a
 * type. get and getProtected read values by passing that framework key to the wrapped object.
 * getKeys, getAvailableCaptureRequestKeys and getAvailableCaptureResultKeys build their lists
 * through the inherited getKeysStatic on the first call, then cache the unmodifiable result for
 * later calls.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.util.Collections;
import java.util.List;

/**
 * After construction the only state is the wrapped characteristics and three key-list caches that
 * start null and are filled once. The constructor is package-private, so code outside this package
 * receives instances rather than building them.
 */
public final class SCameraCharacteristics extends SCameraMetadata<SCameraCharacteristics.Key<?>> {

    /**
     * Most constants wrap a framework key object directly, so their mName is that key's getName()
     * and their mKey is never null.
     */
    @PublicKey
    public static final Key<int[]> COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES = new Key<>(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);

    @PublicKey
    public static final Key<int[]> CONTROL_AE_AVAILABLE_ANTIBANDING_MODES = new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);

    @PublicKey
    public static final Key<int[]> CONTROL_AE_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

    @PublicKey
    public static final Key<Range<Integer>[]> CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES =
            new Key<>(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

    @PublicKey
    public static final Key<Range<Integer>> CONTROL_AE_COMPENSATION_RANGE = new Key<>(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

    @PublicKey
    public static final Key<Rational> CONTROL_AE_COMPENSATION_STEP = new Key<>(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);

    @PublicKey
    public static final Key<int[]> CONTROL_AF_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_EFFECTS = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);

    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_SCENE_MODES = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);

    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES = new Key<>(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);

    @PublicKey
    public static final Key<int[]> CONTROL_AWB_AVAILABLE_MODES = new Key<>(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AE = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AWB = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> CONTROL_MAX_REGIONS_AF = new Key<>(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);

    /**
     * These keys resolve their framework key through SDKUtil by field name, and the string is only
     * stored as mName. getName and toString therefore work even if mKey comes back null, but get
     * then throws IllegalArgumentException and getProtected returns null for them.
     */
    @PublicKey
    public static final Key<Boolean> CONTROL_AE_LOCK_AVAILABLE = new Key<>("android.control.aeLockAvailable", "CONTROL_AE_LOCK_AVAILABLE");

    @PublicKey
    public static final Key<Boolean> CONTROL_AWB_LOCK_AVAILABLE = new Key<>("android.control.awbLockAvailable", "CONTROL_AWB_LOCK_AVAILABLE");

    @PublicKey
    public static final Key<int[]> CONTROL_AVAILABLE_MODES = new Key<>("android.control.availableModes", "CONTROL_AVAILABLE_MODES");

    @PublicKey
    public static final Key<int[]> EDGE_AVAILABLE_EDGE_MODES = new Key<>(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);

    @PublicKey
    public static final Key<Boolean> FLASH_INFO_AVAILABLE = new Key<>(CameraCharacteristics.FLASH_INFO_AVAILABLE);

    @PublicKey
    public static final Key<int[]> HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES = new Key<>(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES);

    @PublicKey
    public static final Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES = new Key<>(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);

    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_APERTURES = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_FILTER_DENSITIES = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES);

    @PublicKey
    public static final Key<float[]> LENS_INFO_AVAILABLE_FOCAL_LENGTHS = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

    @PublicKey
    public static final Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION = new Key<>(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);

    @PublicKey
    public static final Key<Float> LENS_INFO_HYPERFOCAL_DISTANCE = new Key<>(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);

    @PublicKey
    public static final Key<Float> LENS_INFO_MINIMUM_FOCUS_DISTANCE = new Key<>(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

    @PublicKey
    public static final Key<Integer> LENS_INFO_FOCUS_DISTANCE_CALIBRATION = new Key<>(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);

    @PublicKey
    public static final Key<Integer> LENS_FACING = new Key<>(CameraCharacteristics.LENS_FACING);

    @PublicKey
    public static final Key<float[]> LENS_POSE_ROTATION = new Key<>("android.lens.poseRotation", "LENS_POSE_ROTATION");

    @PublicKey
    public static final Key<float[]> LENS_POSE_TRANSLATION = new Key<>("android.lens.poseTranslation", "LENS_POSE_TRANSLATION");

    /**
     * Unlike the string-named keys around it, this one is built from its name and float[].class,
     * so a new framework key is created rather than looked up by field name.
     */
    @PublicKey
    public static final Key<float[]> LENS_INTRINSIC_CALIBRATION = new Key<>("android.lens.intrinsicCalibration", float[].class);

    @PublicKey
    public static final Key<float[]> LENS_RADIAL_DISTORTION = new Key<>("android.lens.radialDistortion", "LENS_RADIAL_DISTORTION");

    @PublicKey
    public static final Key<int[]> NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES =
            new Key<>(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_RAW = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_RAW);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_PROC = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC);

    @PublicKey
    @SyntheticKey
    public static final Key<Integer> REQUEST_MAX_NUM_OUTPUT_PROC_STALLING = new Key<>(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC_STALLING);

    @PublicKey
    public static final Key<Integer> REQUEST_MAX_NUM_INPUT_STREAMS = new Key<>("android.request.maxNumInputStreams", "REQUEST_MAX_NUM_INPUT_STREAMS");

    @PublicKey
    public static final Key<Byte> REQUEST_PIPELINE_MAX_DEPTH = new Key<>(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH);

    @PublicKey
    public static final Key<Integer> REQUEST_PARTIAL_RESULT_COUNT = new Key<>(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT);

    @PublicKey
    public static final Key<int[]> REQUEST_AVAILABLE_CAPABILITIES = new Key<>(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

    @PublicKey
    public static final Key<Float> SCALER_AVAILABLE_MAX_DIGITAL_ZOOM = new Key<>(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

    @PublicKey
    @SyntheticKey
    public static final Key<StreamConfigurationMap> SCALER_STREAM_CONFIGURATION_MAP = new Key<>(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

    @PublicKey
    public static final Key<Integer> SCALER_CROPPING_TYPE = new Key<>(CameraCharacteristics.SCALER_CROPPING_TYPE);

    @PublicKey
    public static final Key<Rect> SENSOR_INFO_ACTIVE_ARRAY_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

    @PublicKey
    public static final Key<Range<Integer>> SENSOR_INFO_SENSITIVITY_RANGE = new Key<>(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

    @PublicKey
    public static final Key<Integer> SENSOR_INFO_COLOR_FILTER_ARRANGEMENT = new Key<>(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);

    @PublicKey
    public static final Key<Range<Long>> SENSOR_INFO_EXPOSURE_TIME_RANGE = new Key<>(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

    @PublicKey
    public static final Key<Long> SENSOR_INFO_MAX_FRAME_DURATION = new Key<>(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);

    @PublicKey
    public static final Key<SizeF> SENSOR_INFO_PHYSICAL_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

    @PublicKey
    public static final Key<Size> SENSOR_INFO_PIXEL_ARRAY_SIZE = new Key<>(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

    @PublicKey
    public static final Key<Integer> SENSOR_INFO_WHITE_LEVEL = new Key<>(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);

    @PublicKey
    public static final Key<Integer> SENSOR_INFO_TIMESTAMP_SOURCE = new Key<>(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);

    @PublicKey
    public static final Key<Boolean> SENSOR_INFO_LENS_SHADING_APPLIED =
            new Key<>("android.sensor.info.lensShadingApplied", "SENSOR_INFO_LENS_SHADING_APPLIED");

    @PublicKey
    public static final Key<Rect> SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE =
            new Key<>("android.sensor.info.preCorrectionActiveArraySize", "SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE");

    @PublicKey
    public static final Key<Integer> SENSOR_REFERENCE_ILLUMINANT1 = new Key<>(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1);

    @PublicKey
    public static final Key<Byte> SENSOR_REFERENCE_ILLUMINANT2 = new Key<>(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_CALIBRATION_TRANSFORM1 = new Key<>(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_CALIBRATION_TRANSFORM2 = new Key<>(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_COLOR_TRANSFORM1 = new Key<>(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_COLOR_TRANSFORM2 = new Key<>(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_FORWARD_MATRIX1 = new Key<>(CameraCharacteristics.SENSOR_FORWARD_MATRIX1);

    @PublicKey
    public static final Key<ColorSpaceTransform> SENSOR_FORWARD_MATRIX2 = new Key<>(CameraCharacteristics.SENSOR_FORWARD_MATRIX2);

    @PublicKey
    public static final Key<BlackLevelPattern> SENSOR_BLACK_LEVEL_PATTERN = new Key<>(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);

    @PublicKey
    public static final Key<Integer> SENSOR_MAX_ANALOG_SENSITIVITY = new Key<>(CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY);

    @PublicKey
    public static final Key<Integer> SENSOR_ORIENTATION = new Key<>(CameraCharacteristics.SENSOR_ORIENTATION);

    @PublicKey
    public static final Key<int[]> SENSOR_AVAILABLE_TEST_PATTERN_MODES = new Key<>(CameraCharacteristics.SENSOR_AVAILABLE_TEST_PATTERN_MODES);

    @PublicKey
    public static final Key<int[]> SHADING_AVAILABLE_MODES = new Key<>("android.shading.availableModes", "SHADING_AVAILABLE_MODES");

    @PublicKey
    public static final Key<int[]> STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES = new Key<>(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);

    @PublicKey
    public static final Key<Integer> STATISTICS_INFO_MAX_FACE_COUNT = new Key<>(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);

    @PublicKey
    public static final Key<boolean[]> STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES =
            new Key<>(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES);

    @PublicKey
    public static final Key<int[]> STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES =
            new Key<>("android.statistics.info.availableLensShadingMapModes", "STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES");

    @PublicKey
    public static final Key<Integer> TONEMAP_MAX_CURVE_POINTS = new Key<>(CameraCharacteristics.TONEMAP_MAX_CURVE_POINTS);

    @PublicKey
    public static final Key<int[]> TONEMAP_AVAILABLE_TONE_MAP_MODES = new Key<>(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);

    @PublicKey
    public static final Key<Integer> INFO_SUPPORTED_HARDWARE_LEVEL = new Key<>(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

    @PublicKey
    public static final Key<Integer> SYNC_MAX_LATENCY = new Key<>(CameraCharacteristics.SYNC_MAX_LATENCY);

    @PublicKey
    public static final Key<Integer> REPROCESS_MAX_CAPTURE_STALL = new Key<>("android.reprocess.maxCaptureStall", "REPROCESS_MAX_CAPTURE_STALL");

    @PublicKey
    public static final Key<Boolean> DEPTH_DEPTH_IS_EXCLUSIVE = new Key<>("android.depth.depthIsExclusive", "DEPTH_DEPTH_IS_EXCLUSIVE");

    /**
     * A Class object cannot express Range<Integer>, so an anonymous TypeReferenceForSDK subclass
     * carries the full generic type into key creation.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> LIVE_HDR_INFO_LEVEL_RANGE =
            new Key<>("samsung.android.control.liveHdrLevelRange", new TypeReferenceForSDK<Range<Integer>>() {});

    /**
     * The vendor keys below have no framework constant to wrap, so each is created from its
     * metadata name plus a Class for its value type.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> METERING_AVAILABLE_MODES = new Key<>("samsung.android.control.meteringAvailableMode", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Boolean> PHASE_AF_INFO_AVAILABLE = new Key<>("samsung.android.control.pafAvailableMode", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODE =
            new Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode", int[].class);

    /**
     * The single source of every value this class returns; get, getProtected and the key-list
     * methods all read from it, and the constructor also hands it to the superclass.
     */
    final CameraCharacteristics mProperties;

    /**
     * Cache for getKeys, null until the first call and then an unmodifiable list reused by every
     * later call.
     */
    private List<Key<?>> mKeys;

    /**
     * Cache for getAvailableCaptureRequestKeys; stays null until that method first runs.
     */
    private List<SCaptureRequest.Key<?>> mAvailableRequestKeys;

    /**
     * Cache for getAvailableCaptureResultKeys, filled the same way as the request-key cache.
     */
    private List<SCaptureResult.Key<?>> mAvailableResultKeys;

    SCameraCharacteristics(CameraCharacteristics properties) {
        super(properties);
        mProperties = properties;
    }

    /**
     * Public lookup that refuses bad keys rather than returning null for them: a null key is
     * rejected by Precondition, and a key whose framework key could not be resolved throws
     * IllegalArgumentException.
     */
    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key, "key must not be null");
        if (key.mKey == null) {
            throw new IllegalArgumentException("Invalid key");
        }
        // The framework returns null when the device does not report the key, so callers must
        // still handle a null result for valid keys.
        return mProperties.get(key.mKey);
    }

    /**
     * Lenient counterpart of get used through the superclass: an unresolved key yields null
     * instead of an exception. The key itself must not be null, or key.mKey throws
     * NullPointerException.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T getProtected(Key<?> key) {
        if (key.mKey == null) {
            return null;
        }
        // The unchecked cast to T is not checked at this point; a caller that asks for the wrong
        // type gets a ClassCastException where it uses the value.
        return (T) mProperties.get(key.mKey);
    }

    /**
     * Key.class has the raw type Class<Key>, which Java will not cast straight to Class<Key<?>>.
     * Going through an Object variable lets the unchecked cast compile.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Class<Key<?>> getKeyClass() {
        Object object = Key.class;
        return (Class<Key<?>>) object;
    }

    /**
     * Built once per instance from this object's class, the key class and the keys the framework
     * reports, then wrapped unmodifiable so callers cannot change the shared cached list.
     */
    @Override
    public List<Key<?>> getKeys() {
        if (mKeys == null) {
            mKeys = Collections.unmodifiableList(getKeysStatic(getClass(), getKeyClass(), this, mProperties.getKeys()));
        }
        return mKeys;
    }

    /**
     * The raw (Class) cast lets SCaptureRequest.Key.class, whose type is
     * Class<SCaptureRequest.Key>, bind TKey to SCaptureRequest.Key<?>. The resulting unchecked
     * warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public List<SCaptureRequest.Key<?>> getAvailableCaptureRequestKeys() {
        if (mAvailableRequestKeys == null) {
            // Only the framework's list of available request keys is passed in, so the result
            // holds SCaptureRequest keys for what this camera accepts in requests.
            mAvailableRequestKeys = getAvailableKeyList(SCaptureRequest.class, (Class) SCaptureRequest.Key.class, mProperties.getAvailableCaptureRequestKeys());
        }
        return mAvailableRequestKeys;
    }

    /**
     * Mirrors getAvailableCaptureRequestKeys, but uses SCaptureResult classes and the framework's
     * list of available result keys.
     */
    @SuppressWarnings("unchecked")
    public List<SCaptureResult.Key<?>> getAvailableCaptureResultKeys() {
        if (mAvailableResultKeys == null) {
            mAvailableResultKeys = getAvailableKeyList(SCaptureResult.class, (Class) SCaptureResult.Key.class, mProperties.getAvailableCaptureResultKeys());
        }
        return mAvailableResultKeys;
    }

    /**
     * Guards that metadataClass is a proper subclass of SCameraMetadata before listing keys of it.
     * SCaptureRequest.class passes, SCameraMetadata.class itself fails the first check, and an
     * unrelated class such as String.class fails the second; both failures throw AssertionError.
     */
    private <TKey> List<TKey> getAvailableKeyList(Class<?> metadataClass, Class<TKey> keyClass, List<?> availableKeys) {
        if (metadataClass.equals(SCameraMetadata.class)) {
            throw new AssertionError("metadataClass must be a strict subclass of SCameraMetadata");
        } else if (!SCameraMetadata.class.isAssignableFrom(metadataClass)) {
            throw new AssertionError("metadataClass must be a subclass of SCameraMetadata");
        }
        // Unlike getKeys, no metadata instance is passed, because these lists describe another
        // metadata class and not this object.
        return Collections.unmodifiableList(getKeysStatic(metadataClass, keyClass, null, availableKeys));
    }

    /**
     * Typed handle for one characteristic, pairing a display name with the framework key used for
     * the actual lookup. Only this class can create instances, so the constants above are the full
     * set of public keys.
     */
    public static final class Key<T> {

        /**
         * Always set by every constructor; hashCode, equals and toString all depend on it.
         */
        private final String mName;

        /**
         * Package-private so the outer class can pass it to the framework. It is null when the
         * lookup by field name finds nothing, which is why get, getProtected and equals test it.
         */
        final CameraCharacteristics.Key<T> mKey;

        /**
         * The name argument is kept only as the display name; the framework key comes from the
         * separate field-name argument.
         */
        private Key(String name, String fieldName) {
            mName = name;
            mKey = SDKUtil.acquireCameraCharacteristicsKey(fieldName);
        }

        /**
         * Takes the name from the framework key, so the two always agree for wrapped keys.
         */
        private Key(CameraCharacteristics.Key<T> key) {
            mName = key.getName();
            mKey = key;
        }

        /**
         * The Class is turned into a TypeReferenceForSDK and then delegated as in the
         * TypeReference constructor, so simple and array types share one creation path.
         */
        private Key(String name, Class<T> type) {
            mName = name;
            mKey = SDKUtil.createCameraCharacteristicsKey(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
        }

        /**
         * Used when the value type is generic, where a Class alone would lose the type arguments.
         */
        private Key(String name, TypeReferenceForSDK<T> typeReference) {
            mName = name;
            mKey = SDKUtil.createCameraCharacteristicsKey(name, typeReference);
        }

        public String getName() {
            return mName;
        }

        /**
         * Hashing on the name alone keeps the hash defined even when mKey is null.
         */
        @Override
        public final int hashCode() {
            return mName.hashCode();
        }

        /**
         * When both sides have a framework key, equality is that key's equality. For example, two
         * Key objects wrapping the same framework key compare equal even if built separately.
         */
        @Override
        public final boolean equals(Object o) {
            // An unresolved key falls back to comparing names with == rather than with equals.
            if (mKey == null) {
                return o instanceof Key && ((Key<?>) o).mName == mName;
            }
            // A key with a resolved mKey never equals one whose mKey is null, whatever the names.
            return o instanceof Key && ((Key<?>) o).mKey != null && ((Key<?>) o).mKey.equals(mKey);
        }

        /**
         * Formats the name into a fixed wrapper, for example
         * "SCameraCharacteristics.Key(android.control.aeLockAvailable)" for
         * CONTROL_AE_LOCK_AVAILABLE, whether or not mKey resolved.
         */
        @Override
        public String toString() {
            return String.format("SCameraCharacteristics.Key(%s)", mName);
        }
    }
}
