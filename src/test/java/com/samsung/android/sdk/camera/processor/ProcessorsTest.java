/*
 * Exercises the camera processors under Robolectric on small 176x144 frames: the manager's
 * feature-gated processor list, HDR and low-light averaging, depth-of-field frame choice, haze
 * contrast stretching and streaming, panorama start/stop rules, GIF encoding, and the flat form of
 * the native parameter store. Each still test sets sizes and formats, initializes, installs a
 * callback that drops the image or error code into the shared result, and submits frames. It then
 * calls awaitPost and awaitResult so the processor's post reaches the main looper before it runs.
 * Clearing the callback between those two steps checks that a result already posted is still
 * delivered.
 */
package com.samsung.android.sdk.camera.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import com.madgag.gif.fmsware.GifDecoder;
import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;
import com.samsung.android.sdk.camera.impl.processor.CameraProcessorManagerImpl;
import com.samsung.android.sdk.camera.impl.processor.ProcessorParameterImpl;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class ProcessorsTest {
    /**
     * Frame size used by every helper below. An nv21 frame is W * H * 3 / 2 = 38016 bytes.
     */
    private static final int W = 176;
    private static final int H = 144;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by whichever callback a test installs and polled by awaitResult. JUnit builds a
     * fresh test instance for each test, so it starts null every time.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * Each named feature is turned on as a system feature under the processor prefix before the
     * manager is built. With none, the manager still offers haze removal and GIF, as the first
     * test asserts.
     */
    private SCameraProcessorManager manager(String... features) {
        for (String feature : features) {
            shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor." + feature, true);
        }
        return new CameraProcessorManagerImpl(context);
    }

    /** A W x H NV21 frame: luma from the given function of x and y, neutral chroma. */
    private static byte[] nv21(java.util.function.IntBinaryOperator luma) {
        byte[] data = new byte[W * H * 3 / 2];
        // Filling with 128 first leaves the chroma half neutral. The loop then overwrites only the
        // first W * H luma bytes, where byte i is pixel x = i % W, y = i / W.
        Arrays.fill(data, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            data[i] = (byte) luma.applyAsInt(i % W, i / W);
        }
        return data;
    }

    private static Image image(byte[] data, int format) {
        return ProcessorImageUtil.createInstance(ByteBuffer.wrap(data), format, W, H, true);
    }

    private static byte[] bytes(Image image) {
        // Only plane 0 is read. That is the luma plane for YUV results and the whole encoded
        // stream for the JPEG result decoded below.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    private Object awaitResult() throws InterruptedException {
        // Polls for up to about 10 s (1000 rounds of 10 ms) and idles the main looper each round
        // so callbacks posted there run. Returns null if nothing arrived.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /** Waits until the processor has posted its event to the main looper, without running it. */
    private static void awaitPost() throws InterruptedException {
        // Stops once the main looper has queued work, or after about 10 s. The queued event is
        // left for awaitResult to run.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
    }

    private static void useFormats(SCameraProcessor processor, int format) {
        // Size and both formats go in through setParameters, and initialize comes after it; every
        // still test here relies on that order.
        SCameraProcessorParameter parameters = processor.getParameters();
        parameters.set(SCameraProcessor.STILL_SIZE, new Size(W, H));
        parameters.set(SCameraProcessor.STILL_INPUT_FORMAT, format);
        parameters.set(SCameraProcessor.STILL_OUTPUT_FORMAT, format);
        processor.setParameters(parameters);
        processor.initialize();
    }

    /**
     * Used by the HDR test. It stores the output Image on success or the Integer error code, so a
     * test can tell them apart by type.
     */
    private final SCameraHdrProcessor.EventCallback stillCallback = new SCameraHdrProcessor.EventCallback() {
        @Override
        public void onProcessCompleted(Image image) {
            result.set(image);
        }

        @Override
        public void onError(int code) {
            result.set(code);
        }
    };

    @Test
    public void managerListsAvailableProcessorsAndKeepsOneAlive() {
        // With no features granted, only haze removal and GIF are listed, in this order.
        assertEquals(Arrays.asList(SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE, SCameraProcessorManager.PROCESSOR_TYPE_GIF),
                manager().getAvailableProcessorTypeList());
        SCameraProcessorManager manager = manager("hdr", "effect");
        assertTrue(manager.isProcessorAvailable(SCameraProcessorManager.PROCESSOR_TYPE_EFFECT));
        assertFalse(manager.isProcessorAvailable(SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA));
        SCameraHdrProcessor hdr = manager.createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_HDR);
        // 1920x1080 has the area of 1440x1440 and is offered too
        assertTrue(Arrays.asList(hdr.mSupportedSizes).containsAll(Arrays.asList(new Size(1440, 1440), new Size(1920, 1080))));
        hdr.initialize();
        assertTrue(manager.createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_EFFECT) != null);
        // Creating the effect processor leaves the initialized HDR processor's getParameters
        // throwing, so the manager keeps only one processor usable.
        assertThrows(IllegalStateException.class, hdr::getParameters);
        // Panorama was not granted, so createProcessor returns null rather than throwing.
        assertEquals(null, manager.createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA));
    }

    @Test
    public void hdrAveragesTheExposures() throws Exception {
        SCameraHdrProcessor hdr = manager("hdr").createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_HDR);
        // the native NV21 reads as YUV_420_888 and is written back as NV21
        assertArrayEquals(new int[]{ImageFormat.JPEG, ImageFormat.YUV_420_888}, hdr.getParameters().get(SCameraProcessor.STILL_INPUT_FORMAT_LIST));
        useFormats(hdr, ImageFormat.YUV_420_888);
        // Reads the store behind the public parameters, where the YUV_420_888 set above is held as
        // NV21.
        assertEquals(ImageFormat.NV21, (int) ((ProcessorParameterImpl) hdr.getParameters()).getNativeParameter().get(
                new NativeProcessorParameters.Key<>(SCameraProcessor.STILL_INPUT_FORMAT.getName(), TypeReferenceForSDK.createSpecializedTypeReference(Integer.class))));
        hdr.setEventCallback(stillCallback, null);
        Image dark = image(nv21((x, y) -> 30), ImageFormat.YUV_420_888);
        // Two exposures are refused; the request below passes three.
        assertThrows(IllegalArgumentException.class, () -> hdr.requestMultiProcess(Arrays.asList(dark, dark)));
        // The third frame alternates 90 and 120 by column. The mean luma is (30 + 60 + 90) / 3 =
        // 60 at x = 0 and (30 + 60 + 120) / 3 = 70 at x = 1, and chroma stays 128.
        hdr.requestMultiProcess(Arrays.asList(dark, image(nv21((x, y) -> 60), ImageFormat.YUV_420_888),
                image(nv21((x, y) -> x % 2 == 0 ? 90 : 120), ImageFormat.YUV_420_888)));
        // a result already posted still reaches the callback cleared after it
        awaitPost();
        hdr.setEventCallback(null, null);
        Image image = (Image) awaitResult();
        assertEquals(ImageFormat.YUV_420_888, image.getFormat());
        assertEquals(60, image.getPlanes()[0].getBuffer().get(0));
        assertEquals(70, image.getPlanes()[0].getBuffer().get(1));
        assertEquals((byte) 128, image.getPlanes()[1].getBuffer().get(0));
        hdr.close();
    }

    @Test
    public void lowLightAveragesJpegFrames() throws Exception {
        SCameraLowLightProcessor lls = manager("lls").createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_LOW_LIGHT);
        useFormats(lls, ImageFormat.JPEG);
        AtomicReference<Object> out = result;
        lls.setEventCallback(new SCameraLowLightProcessor.EventCallback() {
            @Override
            public void onProcessCompleted(Image image) {
                out.set(image);
            }

            @Override
            public void onError(int code) {
                out.set(code);
            }
        }, null);
        // Frames of flat luma 40, 80 and 120 average to 80, checked at the centre in the blue
        // channel with a delta of 3 for JPEG loss.
        lls.requestMultiProcess(Arrays.asList(image(jpeg(40), ImageFormat.JPEG), image(jpeg(80), ImageFormat.JPEG), image(jpeg(120), ImageFormat.JPEG)));
        awaitPost();
        lls.setEventCallback(null, null);
        // The result is JPEG bytes in plane 0, decoded back to a Bitmap to check size and tone.
        byte[] data = bytes((Image) awaitResult());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(W, bitmap.getWidth());
        assertEquals(80, bitmap.getPixel(W / 2, H / 2) & 0xff, 3);
    }

    private static byte[] jpeg(int luma) {
        // Encodes a flat-luma NV21 frame to JPEG through SCameraImage, as input for the
        // JPEG-format processor.
        return new SCameraImage(W, H, SCameraImage.FORMAT_NV21, nv21((x, y) -> luma)).getJpegStream();
    }

    @Test
    public void depthOfFieldPassesTheSharpestFrame() throws Exception {
        SCameraDepthOfFieldProcessor dof = manager("dof").createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_DEPTH_OF_FIELD);
        useFormats(dof, ImageFormat.YUV_420_888);
        AtomicReference<Object> out = result;
        dof.setEventCallback(new SCameraDepthOfFieldProcessor.EventCallback() {
            @Override
            public void onProcessCompleted(Image image, int info) {
                out.set(image);
            }

            @Override
            public void onError(int code) {
                out.set(code);
            }
        }, null);
        // A one-pixel checkerboard of 0 and 200 has far more local contrast than the other frame,
        // a smooth ramp of luma x. The sharp frame's luma must therefore come back unchanged.
        byte[] sharp = nv21((x, y) -> (x + y) % 2 * 200);
        dof.requestMultiProcess(Arrays.asList(image(nv21((x, y) -> x), ImageFormat.YUV_420_888), image(sharp, ImageFormat.YUV_420_888)));
        awaitPost();
        dof.setEventCallback(null, null);
        // Only the W * H luma bytes are compared; chroma is not checked.
        assertArrayEquals(Arrays.copyOf(sharp, W * H), Arrays.copyOf(bytes((Image) awaitResult()), W * H));
    }

    @Test
    public void hazeRemovalStretchesContrast() throws Exception {
        SCameraHazeRemoveProcessor haze = manager().createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE);
        useFormats(haze, ImageFormat.YUV_420_888);
        AtomicReference<Object> out = result;
        haze.setEventCallback(new SCameraHazeRemoveProcessor.EventCallback() {
            @Override
            public void onProcessCompleted(Image image) {
                out.set(image);
            }

            @Override
            public void onError(int code) {
                out.set(code);
            }
        }, null);
        // Luma runs from 100 to 150 as x % 51. Stretched to 0..255, x = 0 gives 0, x = 25 gives 25
        // * 255 / 50 = 127.5, read as 127, and x = 50 gives 255, which reads back as byte -1.
        haze.requestProcess(image(nv21((x, y) -> 100 + x % 51), ImageFormat.YUV_420_888));
        awaitPost();
        haze.setEventCallback(null, null);
        byte[] luma = bytes((Image) awaitResult());
        assertEquals(0, luma[0]);
        assertEquals(127, luma[25]);
        assertEquals((byte) 255, luma[50]);
    }

    @Test
    public void hazeRemovalStreamsToTheCallersSurface() {
        SCameraHazeRemoveProcessor haze = manager().createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE);
        SCameraProcessorParameter parameters = haze.getParameters();
        parameters.set(SCameraProcessor.STREAM_SIZE, new Size(W, H));
        haze.setParameters(parameters);
        haze.initialize();
        // With no output surface set, starting the stream throws NullPointerException.
        assertThrows(NullPointerException.class, haze::startStreamProcessing);
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(W, H);
        haze.setOutputSurface(new Surface(texture));
        haze.startStreamProcessing();
        haze.stopStreamProcessing();
        // A W x W reader does not match the W x H stream size and is refused.
        assertThrows(IllegalArgumentException.class,
                () -> haze.setOutputSurface(ImageReader.newInstance(W, W, ImageFormat.YUV_420_888, 2).getSurface()));
        Surface output = ImageReader.newInstance(W, H, ImageFormat.YUV_420_888, 2).getSurface();
        haze.setOutputSurface(output);
        haze.startStreamProcessing();
        // Starting a stream that is already running throws IllegalStateException.
        assertThrows(IllegalStateException.class, haze::startStreamProcessing);
        // After deinitialize and initialize, the output surface is set again before the stream
        // restarts.
        haze.deinitialize();
        haze.initialize();
        haze.setOutputSurface(output);
        haze.startStreamProcessing();
        haze.deinitialize();
    }

    @Test
    public void panoramaNeedsFramesBetweenStartAndStop() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // Camera 0 is a back camera with a 4.8 x 3.6 mm sensor and a 4 mm lens. The panorama's
        // view angle below is checked against these values.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        SCameraPanoramaProcessor panorama = manager("panorama").createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA);
        SCameraProcessorParameter parameters = panorama.getParameters();
        parameters.set(SCameraProcessor.STREAM_SIZE, new Size(W, H));
        panorama.setParameters(parameters);
        panorama.initialize();
        // 57 and 48 match 2 * atan(size / (2 * 4 mm)) in degrees, truncated. The 48 comes from the
        // 3.6 mm height (48.5); the 57 comes from the width cropped to the 176:144 stream shape,
        // 3.6 * 176 / 144 = 4.4 mm (57.6).
        assertArrayEquals(new int[]{57, 48}, panorama.getParameters().get(SCameraProcessor.SENSOR_VIEW_ANGLE));
        AtomicReference<Object> out = result;
        panorama.setEventCallback(new SCameraPanoramaProcessor.EventCallback() {
            @Override
            public void onProcessCompleted(Image image) {
                out.set(image);
            }

            @Override
            public void onError(int code) {
                out.set(code);
            }
        }, null);
        // Stop is refused before any start.
        assertThrows(IllegalStateException.class, panorama::stop);
        panorama.start();
        // Cancel ends the capture without a result, so start is allowed again.
        panorama.cancel();
        panorama.start();
        panorama.stop();
        // Right after stop, a new start is refused.
        assertThrows(IllegalStateException.class, panorama::start);
        awaitPost();
        panorama.setEventCallback(null, null);
        // No frames were fed between start and stop, so the result is error code 5003.
        assertEquals(5003, awaitResult());
        // Once that error has been delivered, start succeeds again, and deinitialize is then
        // called while a capture is open.
        panorama.start();
        panorama.deinitialize();
    }

    @Test
    public void gifDecodesBackToItsFrames() throws Exception {
        SCameraGifProcessor gif = manager().createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_GIF);
        SCameraProcessorParameter parameters = gif.getParameters();
        // GIF exposes exactly two keys, frame duration and still size, in this order.
        assertEquals(Arrays.asList(SCameraGifProcessor.GIF_FRAME_DURATION, SCameraProcessor.STILL_SIZE),
                ((ProcessorParameterImpl) parameters).getAllAvailableKeys());
        parameters.set(SCameraProcessor.STILL_SIZE, new Size(40, 30));
        // Durations of 9 and 60001 are both refused, while 60000 below is accepted and reads back
        // unchanged.
        for (int duration : new int[]{9, 60001}) {
            parameters.set(SCameraGifProcessor.GIF_FRAME_DURATION, duration);
            assertThrows(IllegalArgumentException.class, () -> gif.setParameters(parameters));
        }
        parameters.set(SCameraGifProcessor.GIF_FRAME_DURATION, 60000);
        gif.setParameters(parameters);
        assertEquals(60000, (int) gif.getParameters().get(SCameraGifProcessor.GIF_FRAME_DURATION));
        // This 250 is the delay the decoded GIF later reports for its frames.
        parameters.set(SCameraGifProcessor.GIF_FRAME_DURATION, 250);
        gif.setParameters(parameters);
        gif.initialize();
        AtomicReference<Object> out = result;
        gif.setEventCallback(new SCameraGifProcessor.EventCallback() {
            @Override
            public void onProcessCompleted(byte[] data) {
                out.set(data);
            }

            @Override
            public void onError(int code) {
                out.set(code);
            }
        }, null);
        Bitmap[] frames = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            // Each 40 x 30 RGB24 frame starts black with one white pixel at (i, i). Its Bitmap is
            // taken before the image is released.
            SCameraImage image = new SCameraImage(40, 30, SCameraImage.FORMAT_RGB24);
            image.setPixel(i, i, 0xffffff);
            frames[i] = image.getBitmap();
            image.release();
        }
        // A 40 x 31 frame does not match the 40 x 30 still size and is refused.
        assertThrows(IllegalArgumentException.class, () -> gif.requestMultiProcess(Arrays.asList(Bitmap.createBitmap(40, 31, Bitmap.Config.ARGB_8888))));
        gif.requestMultiProcess(Arrays.asList(frames));
        awaitPost();
        gif.setEventCallback(null, null);
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream((byte[]) awaitResult())));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(new java.awt.Dimension(40, 30), decoder.getFrameSize());
        assertEquals(250, decoder.getDelay(2));
        // A loop count of 0 means the GIF repeats forever.
        assertEquals(0, decoder.getLoopCount());
        for (int i = 0; i < 3; i++) {
            // Palette quantization may shift colours slightly. The white pixel is therefore
            // checked with the low four bits of each channel forced on, and its right-hand
            // neighbour with them masked off.
            assertEquals(0xffffffff, decoder.getFrame(i).getRGB(i, i) | 0x0f0f0f);
            assertEquals(0xff000000, decoder.getFrame(i).getRGB(i + 1, i) & 0xfff0f0f0);
        }
        gif.deinitialize();
    }

    @Test
    public void parameterStoreCopiesEveryValueTypeThroughItsFlatForm() {
        // Round-trips an int array, a Range, a Size array and a String array through flatten and
        // unflatten.
        NativeProcessorParameters parameters = new NativeProcessorParameters();
        NativeProcessorParameters.Key<int[]> formats = new NativeProcessorParameters.Key<>("f", TypeReferenceForSDK.createSpecializedTypeReference(int[].class));
        NativeProcessorParameters.Key<Range<Integer>> range = new NativeProcessorParameters.Key<>("r", new TypeReferenceForSDK<Range<Integer>>() {});
        parameters.set(formats, new int[]{256, 17});
        parameters.set(range, new Range<>(2, 8));
        parameters.set(NativeProcessorParameters.STILL_SIZE_LIST, new Size[]{new Size(640, 480), new Size(1, 2)});
        parameters.set(NativeProcessorParameters.AVAILABLE_KEY_LIST, new String[]{"a", "b"});
        // Changing the array that get hands back must not touch the stored value; the copy below
        // still reads 256.
        parameters.get(formats)[0] = 0;
        NativeProcessorParameters copy = new NativeProcessorParameters();
        copy.unflatten(parameters.flatten());
        assertArrayEquals(new int[]{256, 17}, copy.get(formats));
        assertEquals(new Range<>(2, 8), copy.get(range));
        assertArrayEquals(new Size[]{new Size(640, 480), new Size(1, 2)}, copy.get(NativeProcessorParameters.STILL_SIZE_LIST));
        assertArrayEquals(new String[]{"a", "b"}, copy.get(NativeProcessorParameters.AVAILABLE_KEY_LIST));
        // Setting null clears the key, and get then returns null.
        copy.set(range, null);
        assertEquals(null, copy.get(range));
    }
}
