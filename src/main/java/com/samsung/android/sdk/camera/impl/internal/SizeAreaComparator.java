package com.samsung.android.sdk.camera.impl.internal;

import com.lannenex.mati_kyc_sdk.utils.AreaComparator;

/**
 * Orders sizes by area, smallest first; the comparison is the one AreaComparator already holds.
 */
public class SizeAreaComparator extends AreaComparator {
}
