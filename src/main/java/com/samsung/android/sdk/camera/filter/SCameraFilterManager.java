package com.samsung.android.sdk.camera.filter;

import android.content.Context;

import java.util.List;

/**
 * Manages the available camera filters and creates filter instances.
 */
public abstract class SCameraFilterManager {

    /**
     * Final and set once by the constructor, so subclasses share the context they were created
     * with.
     */
    protected final Context mContext;

    /**
     * Creates a new SCameraFilterManager instance.
     */
    protected SCameraFilterManager(Context context) {
        // The context is stored as given, with no null check.
        mContext = context;
    }

    /**
     * Creates the new filter.
     *
     * @param filterInfo Information of the filter which will be created.
     * @return {@link SCameraFilter} Instance.
     */
    public abstract SCameraFilter createFilter(SCameraFilterInfo filterInfo);

    /**
     * Creates the new filter.
     *
     * @param packageName The package name of the new filter that will be created.
     * @param name The name of the new filter that will be created.
     * @return {@link SCameraFilter} Instance.
     */
    public abstract SCameraFilter createFilter(String packageName, String name);

    /**
     * Gets the list of available filters.
     *
     * @return List of available {@link SCameraFilterInfo}.
     */
    public abstract List<SCameraFilterInfo> getAvailableFilters();

    /**
     * Gets the list of available filters in the given filter type.
     *
     * @param filterType Filter type of the filters which will be retrieved.
     * @return List of {@link SCameraFilterInfo} of the given {@code filterType}.
     */
    public abstract List<SCameraFilterInfo> getAvailableFilters(int filterType);

    /**
     * Gets the list of available filters from the given package.
     *
     * @param packageName Package name of the filter package which will be retrieved.
     * @return List of {@link SCameraFilterInfo} of the given {@code packageName}.
     */
    public abstract List<SCameraFilterInfo> getAvailableFilters(String packageName);

    /**
     * Gets the list of available filters with the given package name and filter type.
     *
     * @param packageName Package name of the filter package to retrieve.
     * @param filterType Filter type of the filter package to retrieve.
     * @return List of {@link SCameraFilterInfo} of the given {@code packageName} and
     *         {@code filterType}.
     */
    public abstract List<SCameraFilterInfo> getAvailableFilters(String packageName, int filterType);
}
