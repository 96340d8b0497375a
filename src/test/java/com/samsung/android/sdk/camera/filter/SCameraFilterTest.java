package com.samsung.android.sdk.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The filter library's native methods run as Robolectric's no-ops. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.samsung.android.sdk.camera.impl.filter")
public class SCameraFilterTest {

    /** The device's filter provider, with one downloaded filter. */
    public static class FilterProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Brightness", CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER + "/bright", "SINGLE",
                    CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER});
            cursor.addRow(new Object[]{"Unnamed filter", "x/y", "SINGLE", "x"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filtersAreListedCreatedAndTakeParametersInRange() {
        Robolectric.setupContentProvider(FilterProvider.class, CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER);
        SCameraFilterManager manager = new CameraFilterManagerImpl(RuntimeEnvironment.getApplication());
        List<SCameraFilterInfo> filters = manager.getAvailableFilters();
        assertEquals(Arrays.asList("No Effect", "Brightness"), Arrays.asList(filters.get(0).getName(), filters.get(1).getName()));
        assertEquals(0, manager.getAvailableFilters(SCameraFilterInfo.FILTER_TYPE_FACE_AR).size());

        SCameraFilter brightness = manager.createFilter(filters.get(1));
        assertEquals(Arrays.asList("intensity"), brightness.getAvailableParameters());
        assertEquals(0, brightness.getParameter("intensity"));
        brightness.setParameter("intensity", 100);
        assertThrows(IllegalArgumentException.class, () -> brightness.setParameter("intensity", 101));
        assertThrows(IllegalArgumentException.class, () -> brightness.setParameter("shadow", 1));
        assertEquals("intensity=100", brightness.getParameters());
        brightness.processImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));

        SCameraFilter none = manager.createFilter(CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER, "No Effect");
        assertEquals(0, none.getAvailableParameters().size());
        assertEquals(null, manager.createFilter("other", "Brightness"));
    }
}
