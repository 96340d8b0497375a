/*
 * Tests the camera filter manager with a registered content provider that lists filters, and runs
 * filters on bitmaps, JPEG files and JPEG Images. The first test shows the built-in "No Effect"
 * entry first and "Brightness" from the provider second. It checks that entry's parameter name and
 * its 0 to 100 range, and that filters can be created by package and name. The second test takes
 * the first listed filter and checks that each path hands back the input unchanged, up to JPEG
 * rounding for the file.
 */
package com.samsung.android.sdk.camera.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCameraFilterTest {

    /** The device's filter provider, with one downloaded filter. */
    public static class FilterProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so each row's four values fill the columns
            // the manager asks for, in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row under the filter provider's own package.
            cursor.addRow(new Object[]{"Brightness", CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER + "/bright", "SINGLE",
                    CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER});
            // A second row with a different name and package.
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
        // Registers the provider under the authority the manager queries.
        Robolectric.setupContentProvider(FilterProvider.class, CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER);
        SCameraFilterManager manager = new CameraFilterManagerImpl(RuntimeEnvironment.getApplication());
        List<SCameraFilterInfo> filters = manager.getAvailableFilters();
        assertEquals(Arrays.asList("No Effect", "Brightness"), Arrays.asList(filters.get(0).getName(), filters.get(1).getName()));
        // No face AR filters are listed.
        assertEquals(0, manager.getAvailableFilters(SCameraFilterInfo.FILTER_TYPE_FACE_AR).size());

        SCameraFilter brightness = manager.createFilter(filters.get(1));
        assertEquals(Arrays.asList("intensity"), brightness.getAvailableParameters());
        // intensity starts at 0; 100 is accepted, while 101 and an unknown name throw.
        assertEquals(0, brightness.getParameter("intensity"));
        brightness.setParameter("intensity", 100);
        assertThrows(IllegalArgumentException.class, () -> brightness.setParameter("intensity", 101));
        assertThrows(IllegalArgumentException.class, () -> brightness.setParameter("shadow", 1));
        // Parameters are written out as name=value.
        assertEquals("intensity=100", brightness.getParameters());
        // Runs on a 16x16 bitmap without throwing.
        brightness.processImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));

        // A filter can also be created by package and name; an unknown package gives null.
        SCameraFilter none = manager.createFilter(CameraFilterManagerImpl.PACKAGE_FILTER_PROVIDER, "No Effect");
        assertEquals(0, none.getAvailableParameters().size());
        assertEquals(null, manager.createFilter("other", "Brightness"));
    }

    @Test
    public void aListedFilterHandsBackTheBitmapTheJpegImageAndTheFile() throws Exception {
        SCameraFilterManager manager = new CameraFilterManagerImpl(RuntimeEnvironment.getApplication());
        SCameraFilter filter = manager.createFilter(manager.getAvailableFilters().get(0));
        Bitmap bitmap = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one ARGB colour, so any pixel shows what the filter did.
        bitmap.eraseColor(0xff3366cc);
        // The bottom-right pixel keeps the input colour.
        assertEquals(0xff3366cc, filter.processImage(bitmap).getPixel(19, 11));

        // 20x12 is not aligned to 16, so the file goes through a bitmap; 16x16 goes to the library whole
        File in = File.createTempFile("source", ".jpg");
        File out = File.createTempFile("filtered", ".jpg");
        // The source file is the bitmap's JPEG encoding.
        Files.write(in.toPath(), new SCameraImage(bitmap).getJpegStream());
        filter.processImage(in.getPath(), out.getPath());
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        // The written file keeps the 20x12 size.
        assertEquals(Arrays.asList(20, 12), Arrays.asList(written.getWidth(), written.getHeight()));
        // Shifts out the blue byte and masks bits 8 to 15, the green channel, which must be within
        // 3 of 0x66 to allow for JPEG rounding.
        assertEquals(0x66, written.getPixel(10, 6) >> 8 & 0xff, 3);

        byte[] jpeg = new SCameraImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)).getJpegStream();
        Image image = filter.processImage(ProcessorImageUtil.createInstance(ByteBuffer.wrap(jpeg), ImageFormat.JPEG, 16, 16, true));
        ByteBuffer data = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        // The Image's single plane holds exactly the input JPEG bytes.
        assertArrayEquals(jpeg, bytes);
        in.delete();
        out.delete();
    }
}
