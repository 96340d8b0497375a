/*
 * Merges a format's standard and high-resolution output sizes into one new modifiable list,
 * standard sizes first. Either group may be null and is then skipped, so the list can be empty.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.annotation.TargetApi;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(23)
class GetOutputSizeImpl23 {
    public static List<Size> getOutputSizes(StreamConfigurationMap map, int type){
        List<Size> sizes = new ArrayList<>();
        // normal sizes
        if (map.getOutputSizes(type) != null) {
            sizes.addAll(Arrays.asList(map.getOutputSizes(type)));
        }
        // High res sizes
        if (map.getHighResolutionOutputSizes(type) != null) {
            sizes.addAll(Arrays.asList(map.getHighResolutionOutputSizes(type)));
        }
        return sizes;
    }
}
