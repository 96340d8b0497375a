/*
 * Adds to a capture result the partial results received before the total one. A null list is
 * replaced by an empty ArrayList, so getPartialResults never returns null; it returns an
 * unmodifiable view that still reflects the stored list.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.TotalCaptureResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class STotalCaptureResult extends SCaptureResult {
    private final List<SCaptureResult> mPartialResults;

    STotalCaptureResult(TotalCaptureResult result, List<SCaptureResult> partialResults, SCaptureRequest request) {
        super(result, request);
        if (partialResults == null) {
            this.mPartialResults = new ArrayList();
        } else {
            this.mPartialResults = partialResults;
        }
    }

    public List<SCaptureResult> getPartialResults() {
        return Collections.unmodifiableList(this.mPartialResults);
    }
}
