package com.samsung.android.sdk.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Describes one filter by package, name and type; subclasses supply the thumbnail.
 */
public abstract class SCameraFilterInfo {
    /**
     * A constant to describe the filter type.<br/>
     * <br/>
     * This constant has no effect.
     */
    public static final int FILTER_TYPE_NONE = 0;
    /**
     * A constant to describe the filter type.<br/>
     * <br/>
     * This constant is a filter that applies effects to an image or a video.
     */
    public static final int FILTER_TYPE_EFFECT = 1;
    /**
     * A constant to describe the filter type.<br/>
     * <br/>
     * This constant is a filter that applies the AR effects of the face to an image or a video.
     */
    public static final int FILTER_TYPE_FACE_AR = 2;

    protected Context mContext;
    /**
     * The empty defaults are overwritten in the constructor, which stores whatever it is given,
     * including null.
     */
    private String mPackageName = "";
    private String mFilterName = "";
    /**
     * Expected to be one of the FILTER_TYPE constants, although the constructor does not check
     * this.
     */
    private int mFilterType;

    protected SCameraFilterInfo(Context context, String packageName, String name, int type) {
        mContext = context;
        mPackageName = packageName;
        mFilterName = name;
        mFilterType = type;
    }

    /**
     * Get the package name of the filter.
     *
     * @return the package name of the filter.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Get the name of the filter.
     *
     * @return the name of the filter.
     */
    public String getName() {
        return mFilterName;
    }

    /**
     * Get the type of the filter.
     *
     * @return the type information of the filter.
     */
    public int getType() {
        return mFilterType;
    }

    /**
     * Get the thumbnail image filtered through the filter.
     *
     * @return the thumbnail image filtered through the filter.
     */
    public abstract Bitmap getThumbnailImage();
}
