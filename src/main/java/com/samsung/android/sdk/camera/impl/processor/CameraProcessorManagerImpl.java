/*
 * Collects the still sizes that every processor is built with and registers the processors this
 * device can offer. The constructor fills a sorted size set from a fixed list plus each camera's
 * JPEG and YUV_420_888 output sizes. It then walks a table of processors and keeps those whose
 * system feature is present (haze and gif regardless) and whose implementation class and type
 * field resolve by reflection. createProcessor later builds a registered class with the size set
 * as an array, keeps at most one live instance and closes the previous one first.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.SizeAreaComparator;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CameraProcessorManagerImpl extends SCameraProcessorManager {
    private static final String TAG = "SEC_SDK/" + "CameraProcessorManagerImpl";
    private final SortedSet<Size> mSupportedSizeSet;
    private final Map<String, ProcessorInfo> mProcessorInfoMap;
    private SCameraProcessor mProcessorInstance = null;

    /**
     * Chosen once, at class load, from the running API level. Level 23 and above also adds
     * high-resolution sizes, levels 21 and 22 add only standard sizes, and below 21 it is null, so
     * the constructor keeps just the fixed list.
     */
    private static GetOutputSizeHelperBase HELPER_IMPL;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HELPER_IMPL = new GetOutputSizeHelperImpl23();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HELPER_IMPL = new GetOutputSizeHelperImpl21();
        } else {
            HELPER_IMPL = null;
        }
    }

    /**
     * Keeps each API level's calls in its own class, and only the class that matches the running
     * level is instantiated, so methods added in level 23 are not called on older devices.
     */
    private interface GetOutputSizeHelperBase {
        List<Size> getOutputSizes(StreamConfigurationMap map, int format);
    }

    private static class GetOutputSizeHelperImpl21 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizes(StreamConfigurationMap map, int format) {
            return GetOutputSizeImpl21.getOutputSizes(map, format);
        }
    }

    private static class GetOutputSizeHelperImpl23 implements GetOutputSizeHelperBase {
        @Override
        public List<Size> getOutputSizes(StreamConfigurationMap map, int format) {
            return GetOutputSizeImpl23.getOutputSizes(map, format);
        }
    }

    public CameraProcessorManagerImpl(Context context) {
        super(context);
        // Used only to read each camera's stream configuration for the size set below.
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        // Sizes are ordered by area, largest first; sizes of equal area (1440x1440 and 1920x1080)
        // are ordered by width, so only repeats of the same size collapse.
        mSupportedSizeSet = new TreeSet<>(Collections.reverseOrder(new SizeAreaComparator().thenComparingInt(Size::getWidth)));
        // Fixed sizes offered even when no camera reports them. Repeats become one entry once
        // added to the set: 1920x1080 is listed three times and 720x720 twice.
        Size[] defaultSizes = {
                new Size(1440, 1440),
                new Size(720, 720),

                new Size(1920, 1080),
                new Size(1440, 1080),
                new Size(1088, 1088),
                new Size(1280, 720),
                new Size(1056, 704),
                new Size(1024, 768),
                new Size(960, 720),
                new Size(800, 450),
                new Size(720, 720),
                new Size(720, 480),
                new Size(640, 480),
                new Size(352, 288),
                new Size(320, 240),
                new Size(256, 144),
                new Size(176, 144),

                new Size(5312, 2988),
                new Size(3984, 2988),
                new Size(3264, 2448),
                new Size(3264, 1836),
                new Size(2976, 2976),
                new Size(2048, 1152),

                new Size(1920, 1080),
                new Size(1280, 720),
                new Size(960, 720),
                new Size(640, 480),

                new Size(1920, 1080),
                new Size(1280, 720),
                new Size(640, 480),
                new Size(320, 240),
        };
        mSupportedSizeSet.addAll(Arrays.asList(defaultSizes));

        try {
            // An exception while reading any camera ends the whole loop at the catch. Cameras
            // after the failing one add nothing, sizes already added stay, and the constructor
            // goes on to register processors either way.
            for(String id : cameraManager.getCameraIdList()) {
                StreamConfigurationMap map = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // JPEG and YUV sizes go into the same set, so a size reported for either format is
                // offered to every processor.
                if (HELPER_IMPL != null) {
                    mSupportedSizeSet.addAll(HELPER_IMPL.getOutputSizes(map, ImageFormat.JPEG));
                    mSupportedSizeSet.addAll(HELPER_IMPL.getOutputSizes(map, ImageFormat.YUV_420_888));
                }
            }
        } catch (CameraAccessException e) {
            SDKUtil.Log.v(TAG, "Fail to access camera.", e);
        } catch (Throwable t) {
            SDKUtil.Log.v(TAG, "Unknown error.", t);
        }

        // Insertion-ordered, so getAvailableProcessorTypeList returns types in the table's row
        // order.
        mProcessorInfoMap = new LinkedHashMap<>();

        // Each row holds three names: the system feature name, which is also the map key; the
        // fully qualified implementation class; and the static ProcessorType field on
        // SCameraProcessorManager.
        String[][] processorTable = new String[][]{
                {"com.samsung.android.sdk.camera.processor.panorama", "com.samsung.android.sdk.camera.impl.processor.PanoramaProcessorImpl", "PROCESSOR_TYPE_PANORAMA"},
                {"com.samsung.android.sdk.camera.processor.lls", "com.samsung.android.sdk.camera.impl.processor.LowLightProcessorImpl", "PROCESSOR_TYPE_LOW_LIGHT"},
                {"com.samsung.android.sdk.camera.processor.effect", "com.samsung.android.sdk.camera.impl.processor.EffectProcessorImpl", "PROCESSOR_TYPE_EFFECT"},
                {"com.samsung.android.sdk.camera.processor.hdr", "com.samsung.android.sdk.camera.impl.processor.HdrProcessorImpl", "PROCESSOR_TYPE_HDR"},
                {"com.samsung.android.sdk.camera.processor.dof", "com.samsung.android.sdk.camera.impl.processor.DepthOfFieldProcessorImpl", "PROCESSOR_TYPE_DEPTH_OF_FIELD"},
                {"com.samsung.android.sdk.camera.processor.haze", "com.samsung.android.sdk.camera.impl.processor.HazeRemoveProcessorImpl", "PROCESSOR_TYPE_HAZE_REMOVE"},
                {"com.samsung.android.sdk.camera.processor.gif", "com.samsung.android.sdk.camera.impl.processor.GifProcessorImpl", "PROCESSOR_TYPE_GIF"},
        };
        // Rows that fail the feature check or the native-library check are skipped without
        // logging; only the reflection failures below are logged.
        for (int i = 0; i < processorTable.length; i++) {
            // haze and gif are offered even without the system feature
            if ((mContext.getPackageManager().hasSystemFeature(processorTable[i][0])) ||
                    ("com.samsung.android.sdk.camera.processor.haze".equals(processorTable[i][0])) ||
                    ("com.samsung.android.sdk.camera.processor.gif".equals(processorTable[i][0]))) {
                // every processor except effect needs the native core library
                if ("com.samsung.android.sdk.camera.processor.effect".equals(processorTable[i][0])
                        || NativeProcessor.checkCoreBaseLoaded()) {
                    try {
                        // Loads and initialises the implementation class with this class's loader.
                        // No instance is made here; that happens later in
                        // ProcessorInfo.createProcessor.
                        Class<? extends SCameraProcessor> processorClass =
                                (Class<? extends SCameraProcessor>) Class.forName(processorTable[i][1], true,
                                        CameraProcessorManagerImpl.class.getClassLoader());
                        // Reads the static field named in the row, so the receiver passed is null.
                        // A missing field ends in NoSuchFieldException, which skips the row.
                        ProcessorType<?> type = ((ProcessorType<?>)
                                (SCameraProcessorManager.class.getDeclaredField(processorTable[i][2]).get(null)));
                        ProcessorInfo info = new ProcessorInfo(type, processorClass);
                        mProcessorInfoMap.put(processorTable[i][0], info);
                    } catch (ClassNotFoundException | IllegalAccessException |
                            IllegalArgumentException | NoSuchFieldException |
                            SecurityException ex) {
                        SDKUtil.Log.e(TAG, "Unable to find implementation Class for (" + processorTable[i][0] + ")", ex);
                    }
                }
            }
        }
    }

    /**
     * Closes any processor this manager created earlier and ignores errors from close, so at most
     * one instance from this manager stays open. An unregistered name returns null, and by then
     * the earlier instance is already closed. A registered processor gets the supported sizes as a
     * new array, largest area first.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected SCameraProcessor createProcessor(final String processorName) {
        if (mProcessorInstance != null) {
            SDKUtil.Log.v(TAG, "Processor " + mProcessorInstance + " is alread created. Close it.");
            try {
                mProcessorInstance.close();
            } catch (Exception ignored) {
            }
            mProcessorInstance = null;
        }
        if (mProcessorInfoMap.containsKey(processorName)) {
            mProcessorInstance = (mProcessorInfoMap.get(processorName)).createProcessor(mContext, mSupportedSizeSet.toArray(new Size[0]));
        }
        return mProcessorInstance;
    }

    /**
     * Builds a new unmodifiable list on each call from the registered ProcessorInfo keys, in
     * registration order.
     */
    @Override
    public List<ProcessorType<?>> getAvailableProcessorTypeList() {
        final List<ProcessorType<?>> list = new ArrayList<>();
        for (String n : this.mProcessorInfoMap.keySet()) {
            list.add(this.mProcessorInfoMap.get(n).getKey());
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public boolean isProcessorAvailable(ProcessorType<?> type) {
        // Compares the type's name with the registered feature names. A null type is looked up
        // under a name that no table row uses, so the answer is false.
        return getAvailableProcessorNameList().contains((type == null) ? "" : type.getName());
    }

    private List<String> getAvailableProcessorNameList() {
        return Collections.unmodifiableList(new ArrayList<>(mProcessorInfoMap.keySet()));
    }

    /**
     * Pairs a ProcessorType with the implementation class that createProcessor instantiates for
     * it.
     */
    private static class ProcessorInfo {
        private ProcessorType<?> mKey;
        private Class<? extends SCameraProcessor> mProcessorClass;

        protected ProcessorInfo(ProcessorType<? extends SCameraProcessor> key, Class<? extends SCameraProcessor> processorClass){
            mKey = key;
            mProcessorClass = processorClass;
        }

        public ProcessorType<?> getKey() {
            return mKey;
        }

        /**
         * Needs a public constructor taking (Context, Size[]). Any failure, including one thrown
         * inside that constructor, is logged and yields null, which the manager then stores and
         * returns.
         */
        SCameraProcessor createProcessor(Context context, Size[] supportedSizes) {
            SCameraProcessor processor = null;
            try {
                processor = mProcessorClass.getConstructor(Context.class, Size[].class).newInstance(context, supportedSizes);
            } catch (Exception ex) {
                SDKUtil.Log.e(TAG, "Unable to create instance for " + getKey().getName(), ex);
            }
            return processor;
        }
    }
}
