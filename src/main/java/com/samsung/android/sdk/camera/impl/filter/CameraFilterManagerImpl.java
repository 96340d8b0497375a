/*
 * Lists and creates camera filters for the SDK from three sources: a preloaded XML file of
 * internal filters, a filter content provider and a sticker provider for face AR effects. The
 * getAvailableFilters overloads all go through loadFilter, which builds a fresh list starting with
 * a built-in No Effect entry and then appends matches from each source in turn. The createFilter
 * overloads go through findFilter, which stops at the first source holding the requested package
 * and name. Both paths share processFilterEffectList and processFaceAREffectList, which collect
 * every match when handed a list and return the first match as a filter when handed null. Every
 * created filter gets the one filter context this manager initializes in its constructor.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.util.Range;
import android.util.Xml;

import com.samsung.android.sdk.camera.filter.SCameraFilter;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.processor.EffectProcessorImpl;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraFilterManagerImpl extends SCameraFilterManager {
    private static final String TAG = "SEC_SDK/" + "CameraFilterManagerImpl";
    private static final String FILTER_AUTHORITY = "com.samsung.android.provider.filterprovider" + "/" + "filters" + "/" + "include_deleted";
    private static final Uri FILTER_URI = Uri.parse("content://" + FILTER_AUTHORITY);
    private static final String FILTER_NAME = "name";
    private static final String FILE_NAME = "filename";
    private static final String FILTER_TYPE = "filter_type";
    private static final String FILTER_PACKAGE_NAME = "package_name";

    /**
     * Column positions within FILTER_PROJECTION; they must follow its order, since
     * processFilterEffectList reads cursor columns by these indexes.
     */
    private static final int INDEX_FILTER_NAME = 0;
    private static final int INDEX_FILE_NAME = 1;
    private static final int INDEX_FILTER_TYPE = 2;
    private static final int INDEX_FILTER_PACKAGE_NAME = 3;

    /**
     * The list helpers pick MODE_INSERT when handed a list, collecting every match into it, and
     * MODE_FIND when handed null, returning the first match as a filter.
     */
    private static final int MODE_INSERT = 1;
    private static final int MODE_FIND = 2;

    private static final String[] FILTER_PROJECTION = {
        FILTER_NAME,
        FILE_NAME,
        FILTER_TYPE,
        FILTER_PACKAGE_NAME
    };

    private static final String FACE_AR_AUTHORITY = "com.samsung.android.provider.stickerprovider";
    private static final Uri FACE_AR_URI_AUTHORITY = Uri.parse("content://" + FACE_AR_AUTHORITY);
    private static final String MATCH_PATH_QUERY_INSTALLED_FACE_AR = "path_query_installed_face_ar";
    private static final String PREFIX_PACKAGE_PRELOAD_FACE_AR = "com.samsung.android.app.camera.sticker.facear";
    private static final String PREFIX_PACKAGE_PRELOAD_FACE_AR_3D = "com.samsung.android.app.camera.sticker.facear3d";
    /**
     * Column positions in the sticker provider rows, which are queried with a null projection, so
     * they depend on the column order the provider returns; index 2 is not read.
     */
    private static final int FACE_AR_CURSOR_INDEX_PACKAGE_NAME = 0;
    private static final int FACE_AR_CURSOR_INDEX_STICKER_NAME = 1;
    private static final int FACE_AR_CURSOR_INDEX_THUMBNAIL_RESOURCE_ID = 3;
    private static final int FACE_AR_CURSOR_INDEX_SCENE_TYPE = 4;

    public static final String PACKAGE_FILTER_PROVIDER = "com.samsung.android.provider.filterprovider";
    private static final int SI_KEY_FILTER_VALUE_GS_NO_EFFECT = 400;
    /**
     * Built with no filter context and no Context, so its info returns null from
     * getThumbnailImage; loadFilter and findFilter build their own No Effect instances rather than
     * handing out this one.
     */
    public static FilterImpl NO_EFFECT_FILTER = new FilterImpl(null,
            new FilterInfoImpl(null, PACKAGE_FILTER_PROVIDER, "No Effect", SCameraFilterInfo.FILTER_TYPE_EFFECT,
                    "internal://" + SI_KEY_FILTER_VALUE_GS_NO_EFFECT));

    /**
     * Read in full on each processInternalEffect call; if it cannot be opened or is empty, the
     * internal source contributes nothing.
     */
    private static final String FILE_PATH = "/system/cameradata/preloadfilters/internal_filter.xml";

    /**
     * Single filter context shared by every filter this manager creates; set up once in the
     * constructor.
     */
    private CameraFilterContextImpl mCameraFilterContext = null;

    /**
     * Carries either a filter identifier, for internal and provider effects, or a thumbnail
     * resource id and scene type, for face AR stickers; the fields the chosen constructor does not
     * set keep their defaults.
     */
    public static class FilterInfoImpl extends SCameraFilterInfo {
        private String mFilterIdentifier = "";
        private int mThumbnailResourceId = -1;
        /**
         * Defaults to empty so the scene type checks below return false, rather than fail, for
         * infos built with an identifier.
         */
        private String mSceneType = "";

        FilterInfoImpl(Context context, String packageName, String name, int filterType, String filterIdentifier) {
            super(context, packageName, name, filterType);
            this.mFilterIdentifier = filterIdentifier;
        }

        FilterInfoImpl(Context context, String packageName, String name, int filterType, int thumbnailResourceId, String sceneType) {
            super(context, packageName, name, filterType);
            this.mThumbnailResourceId = thumbnailResourceId;
            this.mSceneType = sceneType;
        }

        public String getFilterIdentifier() { return this.mFilterIdentifier; }

        /**
         * Scene type is matched by substring, so a value holding both "sound" and "3D" makes both
         * checks true.
         */
        public boolean isSoundFaceARSticker() {
            return this.mSceneType.contains("sound");
        }

        public boolean is3DFaceARSticker() {
            return this.mSceneType.contains("3D");
        }

        @Override
        public Bitmap getThumbnailImage() {
            Bitmap thumbnailImage = null;
            // Null comes back when there is no Context, as for NO_EFFECT_FILTER, or no resource
            // id, as for every info built with an identifier.
            if (mContext == null || mThumbnailResourceId == -1) {
                return thumbnailImage;
            }
            try {
                // The resource id belongs to the sticker package, so its resources are loaded
                // through the package manager; any failure is logged and yields null.
                Resources resources = mContext.getPackageManager().getResourcesForApplication(getPackageName());
                thumbnailImage = BitmapFactory.decodeResource(resources, mThumbnailResourceId);
            } catch (PackageManager.NameNotFoundException e) {
                SDKUtil.Log.e(TAG, "Failed to obtain resources for " + getPackageName());
            } catch (Exception ex) {
                SDKUtil.Log.e(TAG, "Unknown exception while obtaining resources for " + getPackageName());
            }
            return thumbnailImage;
        }
    }

    public static class FilterImpl extends SCameraFilter implements Cloneable {
        FilterImpl(CameraFilterContextImpl filterContextImpl, FilterInfoImpl filterInfoImpl) {
            super(filterInfoImpl);
            this.mFilterContext = filterContextImpl;

            initParameterInfo(filterInfoImpl);
        }

        /**
         * Only filter provider filters with one of the names below get parameters here, with fixed
         * ranges and defaults; other packages get none unless they are sound face AR stickers.
         */
        private void initParameterInfo(FilterInfoImpl filterInfoImpl) {
            if (filterInfoImpl.getPackageName().equals(PACKAGE_FILTER_PROVIDER)) {
                if (filterInfoImpl.getName().equals("Beauty")) {
                    // Beauty takes a level from 0 to 4, while the adjustment filters below take
                    // values from -100 to 100; every default is 0.
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(0, 4), 0));
                } else if (filterInfoImpl.getName().equals("Brightness")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(-100, 100), 0));
                } else if (filterInfoImpl.getName().equals("Contrast")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(-100, 100), 0));
                } else if (filterInfoImpl.getName().equals("Saturate")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(-100, 100), 0));
                } else if (filterInfoImpl.getName().equals("Temperature")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(-100, 100), 0));
                } else if (filterInfoImpl.getName().equals("Tint Control")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(-100, 100), 0));
                } else if (filterInfoImpl.getName().equals("Highlights and Shadows")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("highlight", new Range<>(-100, 100), 0));
                    mFilterParameterInfoList.add(new FilterParameterInfo("shadow", new Range<>(-100, 100), 0));
                }
            }
            // Type 2 is the face AR sticker type
            if (filterInfoImpl.getType() == SCameraFilterInfo.FILTER_TYPE_FACE_AR &&
                    filterInfoImpl.isSoundFaceARSticker()) {
                // Sound stickers get a single parameter with a range of 0 to 1 and default 0.
                mFilterParameterInfoList.add(new FilterParameterInfo("sound", new Range<>(0, 1), 0));
            }

            // Each declared parameter is passed to setParameter with its default before the
            // constructor returns.
            if (mFilterParameterInfoList.size() > 0) {
                for (FilterParameterInfo info : mFilterParameterInfoList) {
                    setParameter(info.mParameterName, info.mParameterDefault);
                }
            }
        }

        @Override
        public FilterImpl clone() {
            try {
                final FilterImpl cloneFilter = (FilterImpl)super.clone();
                this.mFilterParameterMap = (Hashtable)cloneFilter.mFilterParameterMap.clone();
                this.mFilterParameterInfoList = (ArrayList)cloneFilter.mFilterParameterInfoList.clone();
                return cloneFilter;
            } catch (CloneNotSupportedException e) {
                // Cannot occur, since the class implements Cloneable.
                throw new AssertionError();
            }
        }
    }

    /**
     * Face AR stickers can be listed, created and given parameters like other filters, but all
     * three processImage forms throw UnsupportedOperationException.
     */
    public static class FaceARFilterImpl extends FilterImpl {
        FaceARFilterImpl(CameraFilterContextImpl filterContextImpl, FilterInfoImpl filterInfoImpl) {
            super(filterContextImpl, filterInfoImpl);
        }

        @Override
        public synchronized Bitmap processImage(Bitmap bitmap) {
            throw new UnsupportedOperationException(
                    "processImage is not compatible with the FILTER_TYPE_FACE_AR type filter");
        }

        @Override
        public synchronized Image processImage(Image image) {
            throw new UnsupportedOperationException(
                    "processImage is not compatible with the FILTER_TYPE_FACE_AR type filter");
        }

        @Override
        public synchronized void processImage(String srcPath, String dstPath) {
            throw new UnsupportedOperationException(
                    "processImage is not compatible with the FILTER_TYPE_FACE_AR type filter");
        }
    }

    /**
     * The context is initialized here, before any filter can be created, because every FilterImpl
     * this manager builds receives it.
     */
    public CameraFilterManagerImpl(Context context) {
        super(context);

        mCameraFilterContext = new CameraFilterContextImpl();
        mCameraFilterContext.initialize();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // An IllegalStateException from deinitialize is ignored so finalization ends without
            // it propagating; the finally block runs the superclass finalizer in every case.
            if (mCameraFilterContext != null)
                mCameraFilterContext.deinitialize();
        } catch (IllegalStateException ignored) {
        } finally {
            super.finalize();
        }
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters() {
        // Each call builds a fresh list from every source and wraps it read-only, so callers
        // cannot alter it and results are never shared between calls.
        return Collections.unmodifiableList(loadFilter(null, null));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        return Collections.unmodifiableList(loadFilter(packageName, null));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(int filterType) {
        // The type is passed as its decimal string because the loaders compare types in string
        // form, including the converted provider column.
        return Collections.unmodifiableList(loadFilter(null, String.valueOf(filterType)));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName, int filterType) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        return Collections.unmodifiableList(loadFilter(packageName, String.valueOf(filterType)));
    }

    @Override
    public SCameraFilter createFilter(SCameraFilterInfo filterInfo) {
        // Only the package and name of the info are used; the filter is looked up again in every
        // source, and null comes back when nothing matches.
        Precondition.checkNotNull(filterInfo, "filterInfo must not null");
        return findFilter(filterInfo.getPackageName(), filterInfo.getName());
    }

    @Override
    public SCameraFilter createFilter(String packageName, String filterName) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        Precondition.checkNotNull(filterName, "filterName must not null");
        return findFilter(packageName, filterName);
    }

    /**
     * Maps the textual type used by the XML file and the filter provider: "SINGLE" becomes
     * FILTER_TYPE_EFFECT, and any other value, including null, becomes FILTER_TYPE_NONE, returned
     * as a string so callers can compare it with a requested type or parse it.
     */
    private String convertFilterType(String filterType) {
        if (filterType != null && filterType.equals("SINGLE")) {
            return String.valueOf(SCameraFilterInfo.FILTER_TYPE_EFFECT);
        }
        return String.valueOf(SCameraFilterInfo.FILTER_TYPE_NONE);
    }

    /**
     * Searches the internal XML file first, then the filter provider. With a list it appends every
     * match from both and returns null; with null it returns a FilterImpl for the first entry
     * matching both package and name, or null.
     */
    private FilterImpl processFilterEffectList(ArrayList<SCameraFilterInfo> filterInfoList, String packageName, String filterName, String filterType) {
        Cursor cursor = null;

        int mode = (filterInfoList != null) ? MODE_INSERT : MODE_FIND;
        try {
            FilterInfoImpl internalFilterInfo = processInternalEffect(filterInfoList, mode, packageName, filterName, filterType);
            if (internalFilterInfo != null) {
                return new FilterImpl(mCameraFilterContext, internalFilterInfo);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // All rows are fetched with no selection; filtering happens row by row below.
            cursor = mContext.getContentResolver().query(FILTER_URI, FILTER_PROJECTION, null, null, null);
            // When the provider cannot be reached the query yields null, and only the XML results
            // remain.
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                String name = cursor.getString(INDEX_FILTER_NAME);
                // Rows whose name, file name or type are null or hold the provider's placeholder
                // strings are skipped.
                if (name == null || name.equals("Unnamed filter")) {
                    continue;
                }

                String filterFileName = cursor.getString(INDEX_FILE_NAME);
                if (filterFileName == null || filterFileName.equals("Unnamed filter")) {
                    continue;
                }

                String type = cursor.getString(INDEX_FILTER_TYPE);
                if (type == null || type.equals("Unknown FilterType")) {
                    continue;
                } else {
                    type = convertFilterType(type);
                }

                // The requested type is compared after conversion, so asking for FILTER_TYPE_NONE
                // matches every row whose type is not SINGLE.
                if (filterType != null && !filterType.equals(type)) {
                    continue;
                }

                String pkg = cursor.getString(INDEX_FILTER_PACKAGE_NAME);
                if (pkg == null || pkg.isEmpty()) {
                    continue;
                }

                // A null package or name means no constraint; loadFilter always passes a null
                // name.
                if ((packageName != null && !packageName.equals(pkg)) ||
                        (filterName != null && !filterName.equals(name))) {
                    continue;
                }

                // The identifier is the file name with the package name and one more character
                // removed from its front; for example, package a.b and file name a.b_mono give
                // mono. A shorter file name throws, and the catch below ends the scan, keeping the
                // rows already added.
                int len = pkg.length() + 1;
                String identifier = filterFileName.substring(len);
                FilterInfoImpl filterInfo = new FilterInfoImpl(mContext, pkg, name, Integer.parseInt(type), "external://" + pkg + "," + identifier);

                if (mode == MODE_INSERT) {
                    filterInfoList.add(filterInfo);
                } else {
                    return new FilterImpl(mCameraFilterContext, filterInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same two modes as processFilterEffectList, applied to installed face AR stickers from the
     * sticker provider; in find mode a match becomes a FaceARFilterImpl.
     */
    private FilterImpl processFaceAREffectList(ArrayList<SCameraFilterInfo> filterInfoList, String packageName, String filterName, String filterType) {
        Cursor cursor = null;

        int mode = (filterInfoList != null) ? MODE_INSERT : MODE_FIND;
        try {
            cursor = mContext.getContentResolver().query(Uri.withAppendedPath(FACE_AR_URI_AUTHORITY, MATCH_PATH_QUERY_INSTALLED_FACE_AR), null, null, null, null);
            if (cursor == null) {
                SDKUtil.Log.w(TAG, "Cursor null");
                return null;
            }

            while (cursor.moveToNext()) {
                String pkg = cursor.getString(FACE_AR_CURSOR_INDEX_PACKAGE_NAME);
                String stickerName = cursor.getString(FACE_AR_CURSOR_INDEX_STICKER_NAME);
                int thumbnailResourceId = cursor.getInt(FACE_AR_CURSOR_INDEX_THUMBNAIL_RESOURCE_ID);
                String sceneType = cursor.getString(FACE_AR_CURSOR_INDEX_SCENE_TYPE);
                SDKUtil.Log.v(TAG, "Pgk: " + pkg + " Name: " + stickerName);

                // Only packages whose name contains one of the preload face AR prefixes are used.
                if (!pkg.contains(PREFIX_PACKAGE_PRELOAD_FACE_AR) &&
                        !pkg.contains(PREFIX_PACKAGE_PRELOAD_FACE_AR_3D)) {
                    continue;
                }

                // Three named stickers of the 3D preload package are never listed or created.
                if (pkg.equals(PREFIX_PACKAGE_PRELOAD_FACE_AR_3D + ".preload")) {
                    if (stickerName.equals("rabbit") || stickerName.equals("dog") ||
                            stickerName.equals("cat")) {
                        continue;
                    }
                }

                // Every sticker is FILTER_TYPE_FACE_AR, so a request for any other type skips all
                // rows.
                if (filterType != null && !filterType.equals(String.valueOf(SCameraFilterInfo.FILTER_TYPE_FACE_AR))) {
                    continue;
                }

                if ((packageName != null && !packageName.equals(pkg)) ||
                        (filterName != null && !filterName.equals(stickerName))) {
                    continue;
                }

                // The scene type stored here later decides whether the filter gets the sound
                // parameter.
                FilterInfoImpl filterInfo = new FilterInfoImpl(mContext, pkg, stickerName, SCameraFilterInfo.FILTER_TYPE_FACE_AR, thumbnailResourceId, sceneType);

                if (mode == MODE_INSERT) {
                    filterInfoList.add(filterInfo);
                } else {
                    return new FaceARFilterImpl(mCameraFilterContext, filterInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Result order is No Effect, then internal XML filters, then provider filters, then face AR
     * stickers.
     */
    private List<SCameraFilterInfo> loadFilter(String packageName, String filterType) {
        ArrayList<SCameraFilterInfo> filterInfoList = new ArrayList<SCameraFilterInfo>();

        // No Effect is listed only when the request allows the filter provider package and the
        // effect type.
        if (packageName == null || packageName.equals(PACKAGE_FILTER_PROVIDER)) {
            if (filterType == null || filterType.equals(String.valueOf(SCameraFilterInfo.FILTER_TYPE_EFFECT))) {
                filterInfoList.add(new FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", SCameraFilterInfo.FILTER_TYPE_EFFECT,
                    "internal://" + SI_KEY_FILTER_VALUE_GS_NO_EFFECT));
            }
        }

        processFilterEffectList(filterInfoList, packageName, null, filterType);

        // Face AR stickers need face alignment support and effect processor version 2 or higher;
        // otherwise they are neither listed nor created.
        if (NativeUtil.isFaceAlignmentSupported(mContext)) {
            if (EffectProcessorImpl.getEffectProcessorVersion() >= 2) {
                processFaceAREffectList(filterInfoList, packageName, null, filterType);
            }
        }

        return filterInfoList;
    }

    /**
     * Looks up in the same order loadFilter lists, so when two sources share a package and name
     * the earlier one wins: No Effect, internal XML, provider, then face AR.
     */
    private SCameraFilter findFilter(String packageName, String filterName) {
        if (packageName == null || filterName == null) {
            return null;
        }

        if (packageName.equals(PACKAGE_FILTER_PROVIDER)) {
            // No Effect is built directly and never read from the XML file or the provider.
            if (filterName.equals("No Effect")) {
                FilterInfoImpl baseFilterInfo = new FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", SCameraFilterInfo.FILTER_TYPE_EFFECT,
                        "internal://" + SI_KEY_FILTER_VALUE_GS_NO_EFFECT);
                return new FilterImpl(mCameraFilterContext, baseFilterInfo);
            }
        }

        FilterImpl filterEffect = processFilterEffectList(null, packageName, filterName, null);
        if (filterEffect != null) {
            return filterEffect;
        }

        if (NativeUtil.isFaceAlignmentSupported(mContext)) {
            if (EffectProcessorImpl.getEffectProcessorVersion() >= 2) {
                filterEffect = processFaceAREffectList(null, packageName, filterName, null);
                if (filterEffect != null) {
                    return filterEffect;
                }
            }
        }
        return null;
    }

    /**
     * Parses the preloaded XML file, whose root element internal_filter holds filter elements. In
     * insert mode it appends each filter matching the package and type and returns null at the
     * end; in find mode it returns the first filter matching package and name, ignoring the type.
     */
    private FilterInfoImpl processInternalEffect(ArrayList<SCameraFilterInfo> filterInfoList, int mode, String packageName, String findName, String findFilterType) throws XmlPullParserException, IOException {
        // Find mode needs both keys, and insert mode needs a list to fill.
        if (mode == MODE_FIND && (packageName == null || findName == null)) {
            return null;
        }

        if (mode == MODE_INSERT && filterInfoList == null) {
            return null;
        }

        BufferedReader reader = null;
        StringBuilder filterBuilder = null;
        String raw = "";

        try {
                    // The file is read line by line into one string so parsing works on memory; a
                    // missing or unreadable file leaves raw empty.
                    reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(FILE_PATH), "UTF-8"));

            filterBuilder = new StringBuilder();
            String nextFilter;
            while ((nextFilter = reader.readLine()) != null) {
                filterBuilder.append(nextFilter);
                filterBuilder.append('\n');
            }
            reader.close();
                        raw = filterBuilder.toString();
                    } catch (IOException e) {
                        if (reader != null)
                            reader.close();
                        e.printStackTrace();
                    }

        // No content means no internal filters rather than an error.
        if (raw.equals("")) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(raw));
        // Moves to the root start tag; require throws XmlPullParserException unless it is
        // internal_filter.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "internal_filter");
        // Visits direct children of the root; the loop ends at the root's end tag because
        // readFilter and skip consume each child element fully.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("filter")) {
                if (mode == MODE_INSERT) {
                    FilterInfoImpl filterInfo = readFilter(parser);
                    if (filterInfo != null) {
                        // A null package or type means no constraint.
                        if ((packageName == null ||
                             (packageName != null &&
                              packageName.equals(filterInfo.getPackageName()))) &&
                            (findFilterType == null ||
                             (findFilterType != null &&
                              findFilterType.equals(String.valueOf(filterInfo.getType()))))) {
                            filterInfoList.add(filterInfo);
                        }
                    }
                } else {
                    FilterInfoImpl filterInfo = readFilter(parser);
                    if (filterInfo != null &&
                            packageName.equals(filterInfo.getPackageName()) &&
                            findName.equals(filterInfo.getName())) {
                        return filterInfo;
                    }
                }
            } else {
                // Unknown elements are skipped whole, nested children included.
                skip(parser);
            }
        }

        return null;
    }

    /**
     * Collects the package, name, type and identifier children of one filter element in any order,
     * skipping others, and leaves the parser on the filter's end tag.
     */
    private FilterInfoImpl readFilter(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        String type = null;
        String pkg = null;
        String identifier = null;
        parser.require(XmlPullParser.START_TAG, null, "filter");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("package")) {
                pkg = readText(parser, "package");
            } else if (tag.equals("name")) {
                name = readText(parser, "name");
            } else if (tag.equals("type")) {
                type = readText(parser, "type");
            } else if (tag.equals("identifier")) {
                identifier = readText(parser, "identifier");
            } else {
                skip(parser);
            }
        }

        // A filter without a name is dropped; the other tags are optional.
        if (name == null) {
            return null;
        }

        // Beauty is left out unless NativeProcessor.checkCoreBaseLoaded reports true.
        if (!NativeProcessor.checkCoreBaseLoaded() && name.equals("Beauty")) return null;

        // The type text goes through convertFilterType, so the parsed value is always one of two
        // constants; for example, a type of SINGLE yields FILTER_TYPE_EFFECT and a missing type
        // yields FILTER_TYPE_NONE.
        return new FilterInfoImpl(mContext, pkg, name, Integer.parseInt(convertFilterType(type)), "internal://" + identifier);
    }

    /**
     * Returns the text of a simple element and leaves the parser on its end tag; an empty element
     * such as <name/> yields an empty string.
     */
    private String readText(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // After the text, nextTag moves to the end tag; a child element inside makes the
            // require below throw.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return result;
    }

    /**
     * Consumes the current element and all its descendants by counting depth; for <a><b/></a> the
     * depth goes 1, then 2 at <b>, 1 at its end and 0 at </a>, where it stops on that end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a start tag, or the depth count would not match the element being skipped.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
