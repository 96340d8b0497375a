package com.samsung.android.sdk.camera.filter;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Range;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base for a filter whose parameters are validated against mFilterParameterInfoList and sent to
 * mFilterContext as one string on each processImage call.
 */
public abstract class SCameraFilter {

    private SCameraFilterInfo mFilterInfo = null;

    /**
     * Current values of the filter parameters, keyed by parameter name.
     */
    protected Hashtable<String, Number> mFilterParameterMap = new Hashtable<String, Number>();

    /**
     * This is a list of FilterParameterInfo.
     */
    protected ArrayList<FilterParameterInfo> mFilterParameterInfoList = new ArrayList<FilterParameterInfo>();

    protected CameraFilterContextImpl mFilterContext = null;

    protected SCameraFilter(SCameraFilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    /**
     * Returns the filter information.
     *
     * @return The filter information
     */
    public SCameraFilterInfo getInfo() {
        return mFilterInfo;
    }

    /**
     * Sets a parameter for the filter.
     *
     * @param key Key string object of parameter.
     * @param value Value for the parameter.
     * @throws NullPointerException If {@code key} or {@code value} is null.
     * @throws IllegalArgumentException If {@code key} is not found in the available parameters, or if
     *             value is not included in the available range.
     * @see #getAvailableParameters()
     * @see #getParameter(String)
     * @see #getParameters()
     */
    public void setParameter(String key, Number value) {
        Objects.requireNonNull(key, "key must not be null");
        Objects.requireNonNull(value, "value must not be null");
        // Only Integer passes, because the ranges are Range<Integer>; a Long or Double in range is
        // still rejected.
        if(!(value instanceof Integer))
            throw new IllegalArgumentException("invalid data type of value ");
        boolean isValidParameterKey = false;
        if (mFilterParameterInfoList.size() > 0) {
            for (FilterParameterInfo paramInfo : mFilterParameterInfoList) {
                if (paramInfo.mParameterName.equals(key)){
                    isValidParameterKey = true;
                    // Range.contains is inclusive at both ends, so for a range 0..100 both 0 and
                    // 100 are accepted and 101 throws.
                    if(!paramInfo.mParameterRange.contains(value.intValue()))
                        throw new IllegalArgumentException("invalid range of value ");
                    // The map is written only after the range check, so a rejected value leaves
                    // the previous value in place.
                    mFilterParameterMap.put(key, value);
                    break;
                }
            }
        }
        // This also covers an empty info list, where every key is rejected.
        if(!isValidParameterKey)
            throw new IllegalArgumentException("invalid key");
    }

    /**
     * Gets an unmodifiable list of available parameters for the filter.
     *
     * @see #getParameter(String)
     * @see #getParameters()
     * @see #setParameter(String, Number)
     */
    public List<String> getAvailableParameters() {
        // The list is built fresh on each call, so later changes to the info list never show
        // through a returned list.
        List<String> parameterList = new ArrayList<>();
        for (FilterParameterInfo parameterInfo : mFilterParameterInfoList) {
            parameterList.add(parameterInfo.mParameterName);
        }
        return Collections.unmodifiableList(parameterList);
    }

    /**
     * Gets the value of a filter parameter.
     *
     * @param key Key string object of parameter.
     * @see #getAvailableParameters()
     * @see #getParameters()
     * @see #setParameter(String, Number)
     * @throws IllegalArgumentException If {@code key} is not found in the available parameters.
     */
    public Number getParameter(String key) {
        Objects.requireNonNull(key, "key must not be null");
        if(mFilterParameterInfoList.size() > 0){
            for (FilterParameterInfo paramInfo : mFilterParameterInfoList) {
                if (paramInfo.mParameterName.equals(key))
                    return mFilterParameterMap.get(key);
            }
        }
        throw new IllegalArgumentException("invalid key");
    }

    /**
     * Gets the value of all the filter parameters.
     *
     * @see #getAvailableParameters()
     * @see #getParameter(String)
     * @see #setParameter(String, Number)
     */
    public String getParameters() {
        // Returns null, not an empty string, when no parameter has been set.
        String parameter = null;
        if (mFilterParameterMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Hashtable iteration order is not insertion order, so the pairs' order may differ
            // between runs; for example "a=1,b=2" may come out as "b=2,a=1".
            Iterator<Map.Entry<String, Number>> iterator = mFilterParameterMap.entrySet().iterator();
            boolean hasMore = iterator.hasNext();
            while (hasMore) {
                Map.Entry<String, Number> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue().toString());
                hasMore = iterator.hasNext();
                if (hasMore) {
                    sb.append(",");
                }
            }
            parameter = sb.toString();
        }
        return parameter;
    }


    /**
     * Processes the image of a filter in the given Bitmap.
     *
     * @param bitmap Bitmap object to apply the filter method.
     * @return result of the filter method.
     *
     */
    public synchronized Bitmap processImage(Bitmap bitmap) {
        if (mFilterContext != null) {
            // Parameters are pushed again before each call so the context uses the current values;
            // the synchronized lock keeps setFilter and processImage paired when threads share
            // this filter.
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return mFilterContext.processImage(bitmap);
        }
        // Without a filter context nothing is processed and null is returned.
        return null;
    }

    /**
     * Processes the image of a filter in the input image path, and saves the result image to an output image path.
     *
     * @param inputImage File location to use the filter on.
     * @param outputImage File location to save the result image.
     */
    public synchronized void processImage(String inputImage, String outputImage) {
        // Without a filter context this does nothing and no output file is written.
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            mFilterContext.processImage(inputImage, outputImage);
        }
    }

    /**
     * Processes the image of a filter in the given Image.<br/><br/>
     * @param image Image object to apply the filter method.
     * @return result of the filter method.
     */
    public synchronized Image processImage(Image image) {
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return mFilterContext.processImage(image);
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Clearing here only empties the collections; it does not release the filter context.
            mFilterParameterMap.clear();
            mFilterParameterInfoList.clear();
        } finally {
            super.finalize();
        }
    }

    /**
     * Filter Parameter class to make and save Filter Parameter information that have name, range,
     * default.
     */
    public static class FilterParameterInfo {
        /**
         * This is a filter parameter name.
         */
        public final String mParameterName;
        /**
         * This is a filter parameter range.
         */
        public final Range<Integer> mParameterRange;
        /**
         * This is a default value of filter parameter.
         */
        public final Integer mParameterDefault;

        /**
         * Constructs a new filter parameter info with name, range and default value.
         */
        public FilterParameterInfo(String name, Range<Integer> range, Integer def) {
            // Name, range and default are stored as given, with no check that the default lies
            // within the range.
            mParameterName = name;
            mParameterRange = range;
            mParameterDefault = def;
        }
    }
}
