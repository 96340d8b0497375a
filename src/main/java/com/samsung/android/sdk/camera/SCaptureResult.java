/*
 * Presents one camera capture result through typed SCaptureResult.Key constants, while holding the
 * platform CaptureResult it was built from and the SCaptureRequest that produced it. Each Key
 * stores a platform CaptureResult.Key (mKey) and a display name. get and getProtected simply pass
 * mKey to the wrapped result. Keys are made in three ways: by wrapping a platform constant, by
 * looking up a platform key through SDKUtil by field name, or by creating one from a string name
 * and a type. A Key whose mKey is null cannot be read: get throws for it and getProtected yields
 * null.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.LensShadingMap;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.location.Location;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.internal.PublicKey;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.internal.SamsungVendorKey;
import com.samsung.android.sdk.camera.internal.SyntheticKey;

import java.util.List;

/**
 * The type argument ties the inherited metadata behaviour to SCaptureResult.Key, and getKeyClass
 * below returns the matching Class object.
 */
public class SCaptureResult extends SCameraMetadata<SCaptureResult.Key<?>> {
    /**
     * Most constants wrap the platform CaptureResult constant of the same name. For these, mName
     * is the platform key's own name, and get returns exactly what CaptureResult.get returns for
     * that key, including null when the entry is absent.
     */
    @PublicKey
    public static final Key<Integer> COLOR_CORRECTION_MODE = new Key(android.hardware.camera2.CaptureResult.COLOR_CORRECTION_MODE);
    @PublicKey
    public static final Key<ColorSpaceTransform> COLOR_CORRECTION_TRANSFORM = new Key(android.hardware.camera2.CaptureResult.COLOR_CORRECTION_TRANSFORM);
    @PublicKey
    public static final Key<RggbChannelVector> COLOR_CORRECTION_GAINS = new Key(android.hardware.camera2.CaptureResult.COLOR_CORRECTION_GAINS);
    @PublicKey
    public static final Key<Integer> COLOR_CORRECTION_ABERRATION_MODE = new Key(android.hardware.camera2.CaptureResult.COLOR_CORRECTION_ABERRATION_MODE);
    @PublicKey
    public static final Key<Integer> CONTROL_AE_ANTIBANDING_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_ANTIBANDING_MODE);
    @PublicKey
    public static final Key<Integer> CONTROL_AE_EXPOSURE_COMPENSATION = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
    @PublicKey
    public static final Key<Boolean> CONTROL_AE_LOCK = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_LOCK);
    @PublicKey
    public static final Key<Integer> CONTROL_AE_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_MODE);
    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AE_REGIONS = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_REGIONS);
    @PublicKey
    public static final Key<Range<Integer>> CONTROL_AE_TARGET_FPS_RANGE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_TARGET_FPS_RANGE);
    @PublicKey
    public static final Key<Integer> CONTROL_AE_PRECAPTURE_TRIGGER = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER);
    @PublicKey
    public static final Key<Integer> CONTROL_AE_STATE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AE_STATE);
    @PublicKey
    public static final Key<Integer> CONTROL_AF_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AF_MODE);
    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AF_REGIONS = new Key(android.hardware.camera2.CaptureResult.CONTROL_AF_REGIONS);
    @PublicKey
    public static final Key<Integer> CONTROL_AF_TRIGGER = new Key(android.hardware.camera2.CaptureResult.CONTROL_AF_TRIGGER);
    @PublicKey
    public static final Key<Integer> CONTROL_AF_STATE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AF_STATE);
    @PublicKey
    public static final Key<Boolean> CONTROL_AWB_LOCK = new Key(android.hardware.camera2.CaptureResult.CONTROL_AWB_LOCK);
    @PublicKey
    public static final Key<Integer> CONTROL_AWB_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AWB_MODE);
    @PublicKey
    public static final Key<MeteringRectangle[]> CONTROL_AWB_REGIONS = new Key(android.hardware.camera2.CaptureResult.CONTROL_AWB_REGIONS);
    @PublicKey
    public static final Key<Integer> CONTROL_CAPTURE_INTENT = new Key(android.hardware.camera2.CaptureResult.CONTROL_CAPTURE_INTENT);
    @PublicKey
    public static final Key<Integer> CONTROL_AWB_STATE = new Key(android.hardware.camera2.CaptureResult.CONTROL_AWB_STATE);
    @PublicKey
    public static final Key<Integer> CONTROL_EFFECT_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_EFFECT_MODE);
    @PublicKey
    public static final Key<Integer> CONTROL_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_MODE);
    @PublicKey
    public static final Key<Integer> CONTROL_SCENE_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_SCENE_MODE);
    @PublicKey
    public static final Key<Integer> CONTROL_VIDEO_STABILIZATION_MODE = new Key(android.hardware.camera2.CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE);
    @PublicKey
    public static final Key<Integer> EDGE_MODE = new Key(android.hardware.camera2.CaptureResult.EDGE_MODE);
    @PublicKey
    public static final Key<Integer> FLASH_MODE = new Key(android.hardware.camera2.CaptureResult.FLASH_MODE);
    @PublicKey
    public static final Key<Integer> FLASH_STATE = new Key(android.hardware.camera2.CaptureResult.FLASH_STATE);
    @PublicKey
    public static final Key<Integer> HOT_PIXEL_MODE = new Key(android.hardware.camera2.CaptureResult.HOT_PIXEL_MODE);
    @PublicKey
    @SyntheticKey
    public static final Key<Location> JPEG_GPS_LOCATION = new Key(android.hardware.camera2.CaptureResult.JPEG_GPS_LOCATION);
    @PublicKey
    public static final Key<Integer> JPEG_ORIENTATION = new Key(android.hardware.camera2.CaptureResult.JPEG_ORIENTATION);
    @PublicKey
    public static final Key<Byte> JPEG_QUALITY = new Key(android.hardware.camera2.CaptureResult.JPEG_QUALITY);
    @PublicKey
    public static final Key<Byte> JPEG_THUMBNAIL_QUALITY = new Key(android.hardware.camera2.CaptureResult.JPEG_THUMBNAIL_QUALITY);
    @PublicKey
    public static final Key<Size> JPEG_THUMBNAIL_SIZE = new Key(android.hardware.camera2.CaptureResult.JPEG_THUMBNAIL_SIZE);
    @PublicKey
    public static final Key<Float> LENS_APERTURE = new Key(android.hardware.camera2.CaptureResult.LENS_APERTURE);
    @PublicKey
    public static final Key<Float> LENS_FILTER_DENSITY = new Key(android.hardware.camera2.CaptureResult.LENS_FILTER_DENSITY);
    @PublicKey
    public static final Key<Float> LENS_FOCAL_LENGTH = new Key(android.hardware.camera2.CaptureResult.LENS_FOCAL_LENGTH);
    @PublicKey
    public static final Key<Float> LENS_FOCUS_DISTANCE = new Key(android.hardware.camera2.CaptureResult.LENS_FOCUS_DISTANCE);
    @PublicKey
    public static final Key<Pair<Float, Float>> LENS_FOCUS_RANGE = new Key(android.hardware.camera2.CaptureResult.LENS_FOCUS_RANGE);
    @PublicKey
    public static final Key<Integer> LENS_OPTICAL_STABILIZATION_MODE = new Key(android.hardware.camera2.CaptureResult.LENS_OPTICAL_STABILIZATION_MODE);
    @PublicKey
    public static final Key<Integer> LENS_STATE = new Key(android.hardware.camera2.CaptureResult.LENS_STATE);
    /**
     * This constant and every other one given two strings take mName from the first string and
     * obtain the platform key from the second, the field name, through
     * SDKUtil.acquireCaptureResultKey.
     */
    @PublicKey
    public static final Key<float[]> LENS_POSE_ROTATION = new Key("android.lens.poseRotation", "LENS_POSE_ROTATION");
    @PublicKey
    public static final Key<float[]> LENS_POSE_TRANSLATION = new Key("android.lens.poseTranslation", "LENS_POSE_TRANSLATION");
    @PublicKey
    public static final Key<float[]> LENS_INTRINSIC_CALIBRATION = new Key("android.lens.intrinsicCalibration", "LENS_INTRINSIC_CALIBRATION");
    /**
     * Unlike its neighbours, LENS_RADIAL_DISTORTION gets its platform key from
     * SDKUtil.createCaptureResultKey, using this string and a type reference built for
     * float[].class.
     */
    @PublicKey
    public static final Key<float[]> LENS_RADIAL_DISTORTION = new Key("android.lens.radialDistortion", float[].class);
    @PublicKey
    public static final Key<Integer> NOISE_REDUCTION_MODE = new Key(android.hardware.camera2.CaptureResult.NOISE_REDUCTION_MODE);
    @PublicKey
    public static final Key<Byte> REQUEST_PIPELINE_DEPTH = new Key(android.hardware.camera2.CaptureResult.REQUEST_PIPELINE_DEPTH);
    @PublicKey
    public static final Key<Rect> SCALER_CROP_REGION = new Key(android.hardware.camera2.CaptureResult.SCALER_CROP_REGION);
    @PublicKey
    public static final Key<Long> SENSOR_EXPOSURE_TIME = new Key(android.hardware.camera2.CaptureResult.SENSOR_EXPOSURE_TIME);
    @PublicKey
    public static final Key<Long> SENSOR_FRAME_DURATION = new Key(android.hardware.camera2.CaptureResult.SENSOR_FRAME_DURATION);
    @PublicKey
    public static final Key<Integer> SENSOR_SENSITIVITY = new Key(android.hardware.camera2.CaptureResult.SENSOR_SENSITIVITY);
    @PublicKey
    public static final Key<Long> SENSOR_TIMESTAMP = new Key(android.hardware.camera2.CaptureResult.SENSOR_TIMESTAMP);
    @PublicKey
    public static final Key<Rational[]> SENSOR_NEUTRAL_COLOR_POINT = new Key(android.hardware.camera2.CaptureResult.SENSOR_NEUTRAL_COLOR_POINT);
    @PublicKey
    public static final Key<Pair<Double, Double>[]> SENSOR_NOISE_PROFILE = new Key(android.hardware.camera2.CaptureResult.SENSOR_NOISE_PROFILE);
    @PublicKey
    public static final Key<Float> SENSOR_GREEN_SPLIT = new Key(android.hardware.camera2.CaptureResult.SENSOR_GREEN_SPLIT);
    @PublicKey
    public static final Key<int[]> SENSOR_TEST_PATTERN_DATA = new Key(android.hardware.camera2.CaptureResult.SENSOR_TEST_PATTERN_DATA);
    @PublicKey
    public static final Key<Integer> SENSOR_TEST_PATTERN_MODE = new Key(android.hardware.camera2.CaptureResult.SENSOR_TEST_PATTERN_MODE);
    @PublicKey
    public static final Key<Long> SENSOR_ROLLING_SHUTTER_SKEW = new Key(android.hardware.camera2.CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
    @PublicKey
    public static final Key<Integer> SHADING_MODE = new Key(android.hardware.camera2.CaptureResult.SHADING_MODE);
    @PublicKey
    public static final Key<Integer> STATISTICS_FACE_DETECT_MODE = new Key(android.hardware.camera2.CaptureResult.STATISTICS_FACE_DETECT_MODE);
    @PublicKey
    @SyntheticKey
    public static final Key<Face[]> STATISTICS_FACES = new Key(android.hardware.camera2.CaptureResult.STATISTICS_FACES);
    @PublicKey
    public static final Key<LensShadingMap> STATISTICS_LENS_SHADING_CORRECTION_MAP = new Key(android.hardware.camera2.CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
    @PublicKey
    public static final Key<Integer> STATISTICS_SCENE_FLICKER = new Key(android.hardware.camera2.CaptureResult.STATISTICS_SCENE_FLICKER);
    @PublicKey
    public static final Key<Boolean> STATISTICS_HOT_PIXEL_MAP_MODE = new Key(android.hardware.camera2.CaptureResult.STATISTICS_HOT_PIXEL_MAP_MODE);
    @PublicKey
    public static final Key<Point[]> STATISTICS_HOT_PIXEL_MAP = new Key(android.hardware.camera2.CaptureResult.STATISTICS_HOT_PIXEL_MAP);
    @PublicKey
    public static final Key<Integer> STATISTICS_LENS_SHADING_MAP_MODE = new Key(android.hardware.camera2.CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);
    @PublicKey
    @SyntheticKey
    public static final Key<TonemapCurve> TONEMAP_CURVE = new Key(android.hardware.camera2.CaptureResult.TONEMAP_CURVE);
    @PublicKey
    public static final Key<Integer> TONEMAP_MODE = new Key(android.hardware.camera2.CaptureResult.TONEMAP_MODE);
    @PublicKey
    public static final Key<Float> TONEMAP_GAMMA = new Key("android.tonemap.gamma", "TONEMAP_GAMMA");
    @PublicKey
    public static final Key<Integer> TONEMAP_PRESET_CURVE = new Key("android.tonemap.presetCurve", "TONEMAP_PRESET_CURVE");
    @PublicKey
    public static final Key<Boolean> BLACK_LEVEL_LOCK = new Key(android.hardware.camera2.CaptureResult.BLACK_LEVEL_LOCK);
    @PublicKey
    public static final Key<Float> REPROCESS_EFFECTIVE_EXPOSURE_FACTOR = new Key("android.reprocess.effectiveExposureFactor", "REPROCESS_EFFECTIVE_EXPOSURE_FACTOR");
    /**
     * The last four constants are also built from a string name. The type passed is Integer.TYPE,
     * the Class object for primitive int, while each key is declared as Key<Integer>.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> CONTROL_LIVE_HDR_LEVEL = new Key("samsung.android.control.liveHdrLevel", Integer.TYPE);
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> METERING_MODE = new Key("samsung.android.control.meteringMode", Integer.TYPE);
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> PHASE_AF_MODE = new Key("samsung.android.control.pafMode", Integer.TYPE);
    @PublicKey
    @SamsungVendorKey
    public static final Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE = new Key("samsung.android.lens.opticalStabilizationOperationMode", Integer.TYPE);
    /**
     * This field is package-private so code in this package can reach the platform result
     * directly; SDngCreator passes it to the platform DngCreator.
     */
    final CaptureResult mResults;
    /**
     * getRequest returns this as is, and the constructor stores whatever it is given, null
     * included.
     */
    private final SCaptureRequest mRequest;

    /**
     * The same CaptureResult goes both to the base class and to mResults; get and getProtected
     * read only mResults.
     */
    SCaptureResult(CaptureResult results, SCaptureRequest request) {
        super(results);
        this.mResults = results;
        this.mRequest = request;
    }

    /**
     * The key is handed to Precondition.checkNotNull before mKey is read. A key with a null mKey
     * throws IllegalArgumentException("Invalid key") instead of returning null, so a null from
     * here comes only from the wrapped result having no entry for that key.
     */
    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key, "key must not be null");
        if (key.mKey != null) {
            return this.mResults.get(key.mKey);
        }
        throw new IllegalArgumentException("Invalid key");
    }

    /**
     * This is the lenient counterpart of get. It does no null check on the key, so a null key
     * fails with NullPointerException at key.mKey, and a key with a null mKey gives null instead
     * of an exception. The result is cast unchecked to the caller's T, so a wrong T only fails
     * where the value is used.
     */
    protected <T> T getProtected(Key<?> key) {
        if (key.mKey == null) {
            return null;
        }
        return (T) this.mResults.get(key.mKey);
    }

    /**
     * Class literals cannot carry type arguments, so Key.class is cast through the raw Class type
     * to Class<Key<?>>; the suppression covers that unchecked cast.
     */
    @SuppressWarnings("unchecked")
    protected Class<Key<?>> getKeyClass() {
        return (Class) Key.class;
    }

    /**
     * Delegates unchanged to SCameraMetadata.getKeys, typed as a list of this class's keys.
     */
    public List<Key<?>> getKeys() {
        return super.getKeys();
    }

    public SCaptureRequest getRequest() {
        return this.mRequest;
    }

    /**
     * The frame number here and the sequence id below are read from the wrapped platform result on
     * each call, not cached.
     */
    public long getFrameNumber() {
        return this.mResults.getFrameNumber();
    }

    public int getSequenceId() {
        return this.mResults.getSequenceId();
    }

    /**
     * Typed handle for one result entry; hashing and printing use mName, while lookups use only
     * mKey.
     */
    public static final class Key<T> {
        /**
         * May be null; get rejects such a key and getProtected returns null for it.
         */
        final CaptureResult.Key<T> mKey;
        private final String mName;

        /**
         * name is kept for getName, hashCode and toString only. The platform key comes from
         * fieldName, so its own name can differ from mName.
         */
        private Key(String name, String fieldName) {
            this.mName = name;
            this.mKey = SDKUtil.acquireCaptureResultKey(fieldName);
        }

        /**
         * Copies the platform key's getName() into mName, so for these keys the printed name is
         * the platform's own.
         */
        private Key(CaptureResult.Key<T> key) {
            this.mName = key.getName();
            this.mKey = key;
        }

        /**
         * Builds a type reference for the given Class and creates a new platform key under name;
         * for the four constants at the end of the list, that Class is Integer.TYPE.
         */
        private Key(String name, Class<T> type) {
            this.mName = name;
            this.mKey = SDKUtil.createCaptureResultKey(name, TypeReferenceForSDK.createSpecializedTypeReference(type));
        }

        /**
         * Works like the Class-based constructor but takes a type reference that is already built,
         * which can describe generic value types a plain Class cannot.
         */
        private Key(String name, TypeReferenceForSDK<T> typeReference) {
            this.mName = name;
            this.mKey = SDKUtil.createCaptureResultKey(name, typeReference);
        }

        public String getName() {
            return this.mName;
        }

        /**
         * Hashes the name only, so mName must not be null; every constructor sets it from an
         * argument or from the platform key's getName().
         */
        public final int hashCode() {
            return this.mName.hashCode();
        }

        public final boolean equals(Object o) {
            // Without a platform key, two keys are equal only when they hold the very same mName
            // String object, because == compares references.
            if (this.mKey == null) {
                return (o instanceof Key) && ((Key) o).mName == this.mName;
            } else {
                // With a platform key, the other object must be a Key whose own mKey is non-null
                // and equal to this one. The names are not compared, so two constants that resolve
                // to the same platform key are equal.
                if (o instanceof Key) {
                    CaptureResult.Key<?> otherKey = ((Key) o).mKey;
                    if (otherKey != null && otherKey.equals(this.mKey)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * For example, TONEMAP_GAMMA prints as SCaptureResult.Key(android.tonemap.gamma), whatever
         * its platform key is named.
         */
        public String toString() {
            return String.format("SCaptureResult.Key(%s)", this.mName);
        }
    }
}
