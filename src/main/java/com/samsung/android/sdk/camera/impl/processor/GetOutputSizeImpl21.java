/*
 * Returns a format's standard output sizes as a fixed-size view of the platform's array, or a new
 * empty list when the map has none.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.annotation.TargetApi;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(21)
class GetOutputSizeImpl21 {
    public static List<Size> getOutputSizes(StreamConfigurationMap map, int type){
        if (map.getOutputSizes(type) != null) {
            return Arrays.asList(map.getOutputSizes(type));
        }
        return new ArrayList<>();
    }
}
