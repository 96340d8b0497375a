/*
 * Wraps a native image handle, held as a long address, together with the width, height and format
 * read back from the native side after creation. Each public constructor first checks that the
 * native core is loaded. It then builds the native image from dimensions, a raw buffer, a JPEG
 * buffer, a Bitmap or a file, and most constructors reject bad input with
 * IllegalArgumentException. Accessors, encoders and converters all pass the stored address to
 * SCameraImageInterface. Formats they cannot handle directly are converted into temporary native
 * images that are deleted right after use. A width or format of -1 marks an image that failed to
 * load or was released; most methods throw on it, and release and finalize check these sentinels
 * before freeing native memory.
 */
package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;

/**
 * Instances own the native image they create, which is freed by release or, if that is never
 * called, only when finalize runs.
 */
public class SCameraImage {

    /**
     * Log tag passed to every SDKUtil.Log.v call in this class.
     */
    protected static final String TAG = "SEC_SDK/" + "SCameraImage";

    /**
     * Formats recommended by SDK
     */
    public static final int FORMAT_RGB24 = 0;
    /**
     * RGBA32 is private and left out of SUPPORTED_FORMAT, so public constructors that call
     * isAvailableFormat reject it; it is used internally for Bitmap import and as the target of
     * conversions in getBitmap.
     */
    private static final int FORMAT_RGBA32 = 2;
    public static final int FORMAT_YUYV = 4;
    public static final int FORMAT_NV21 = 3;
    /**
     * Default format, defined as {@code FORMAT_NV21}
     */
    public static final int FORMAT_DEFAULT = FORMAT_NV21;

    static final int PROCESSING_MODE_AP = 0;
    static final int PROCESSING_MODE_CL_NEON = 1;


    // Format List Supported by Constructor and Get data
    protected final static int[] SUPPORTED_FORMAT = {FORMAT_RGB24, FORMAT_DEFAULT, FORMAT_YUYV };

    /**
     * -1 sentinels: accessors treat width -1 as an empty image, getBpp treats format -1 the same
     * way, and finalize frees native memory only while width is not -1.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private int mFormat = -1;
    /**
     * Handle to the native image; the constructors and release treat both 0 and -1 as no image.
     */
    private long mNativeImageAddr = -1;

    /**
     * Create Black Image by width, height and format
     *
     * @param width :image width
     * @param height :image height
     * @param format :color format
     */
    public SCameraImage(int width, int height, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage Null buffer");
        // Every public entry point begins with this check, so no native call is made before the
        // core library is loaded.
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        // Format must be one of SUPPORTED_FORMAT, and a zero or negative side is rejected before
        // any native allocation.
        if (!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage width : "
                    + width + ", height : " + height + ", format : " + format);
        }

        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImage(width, height, format);
        // Dimensions and format are read back from the native image instead of being copied from
        // the arguments, so the cached fields reflect what the native side allocated.
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * Create Image by width, height, format, yuvBuffer
     *
     * @param width :image width
     * @param height :image height
     * @param format :color format
     * @param yuvBuffer :image buffer
     */
    public SCameraImage(int width, int height, int format, byte[] yuvBuffer) {
        SDKUtil.Log.v(TAG, "SCameraImage from YuvBuffer");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        // The null check runs before format validation, so a null buffer reports "data does not
        // exist" even when the format is also invalid.
        if (yuvBuffer == null) {
            throw new IllegalArgumentException("data does not exist");
        }
        if (!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage width : "
                    + width + ", height : " + height + ", format : " + format);
        }
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromYuvBuffer(width, height,
                format, yuvBuffer);
        // Fields are set from the arguments rather than read back, and they must be assigned
        // before the size check because getBpp throws while mFormat is -1.
        mWidth = width;
        mHeight = height;
        mFormat = format;
        // Buffer length must equal width*height*bpp/8 exactly; at 640x480 with a reported 16 bits
        // per pixel that is 640*480*16/8 = 614400 bytes, so a 614399-byte buffer fails. The native
        // image already exists at this point, so release frees it before the throw.
        if (mWidth * mHeight * getBpp() / 8 != yuvBuffer.length) {
            release();
            throw new IllegalArgumentException("yuvbuffer size is not fit for given format");
        }
    }

    /**
     * Create Image by color format, jpeg buffer
     *
     * @param format :color format
     * @param jpegBuffer :image buffer
     */
    public SCameraImage(int format, byte[] jpegBuffer) {
        SDKUtil.Log.v(TAG, "SCameraImage from JpegBuffer");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        // Checks are chained: null buffer first, then unsupported format, then the RGB24 special
        // case.
        if (jpegBuffer == null) {
            throw new IllegalArgumentException("data does not exist");
        } else if (!isAvailableFormat(format)) {
            throw new IllegalArgumentException("Format is not supported");
        } else if (format == FORMAT_RGB24) { //For JPEG
            // RGB24 is reached in two steps: decode into a temporary YUYV image, convert that to
            // RGB24, then delete the temporary so only the converted image is owned by this
            // object.
            long temp = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(FORMAT_YUYV,
                    jpegBuffer);
            // Both 0 and -1 count as a failed decode.
            if (temp == 0 || temp == -1) {
                throw new IllegalArgumentException("file is invalid");
            } else {
                mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(temp, FORMAT_RGB24);
                SCameraImageInterface.nativeDeleteSIImage(temp);
                mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
                mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
                mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
            }
        } else {
            mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(format,
                    jpegBuffer);
            // In the direct path a failed decode is reported as the buffer not being JPEG.
            if (mNativeImageAddr == 0 || mNativeImageAddr == -1) {
                throw new IllegalArgumentException("Buffer is not Jpeg format");
            }
            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * @hide
     * <p/>
     * This constructor created by copy the native Address
     *
     * @param imageAddr :native address
     */
    SCameraImage(long imageAddr) {
        // Wraps an existing native address without checking the core library. An address of 0
        // gives an empty image whose -1 fields make other methods throw. A wrapped non-zero
        // address is freed by this object's release or finalize like any other.
        SDKUtil.logImageUsage();
        SDKUtil.Log.v(TAG, "SCameraImage copied");
        if (imageAddr == 0) {
            mNativeImageAddr = imageAddr;
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
        } else {
            mNativeImageAddr = imageAddr;
            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * Create Image by android.graphics.Bitmap
     *
     * @param bitmap :Image in android.graphics.Bitmap format
     */
    public SCameraImage(Bitmap bitmap) {
        SDKUtil.Log.v(TAG, "SCameraImage from Bitmap");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        // Bitmaps are always imported as RGBA32, a format the public constructors otherwise
        // reject.
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromBitmap(bitmap, FORMAT_RGBA32);
        // Unlike the file and buffer constructors, a failed import does not throw; it leaves an
        // empty image with every field at -1, so later calls fail with "Null image.".
        if (mNativeImageAddr == -1 || mNativeImageAddr == 0) {
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
        } else {
            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * Create Image by File Path
     *
     * @param filepath :File path
     */
    public SCameraImage(String filepath) {
        SDKUtil.Log.v(TAG, "SCameraImage from filePath");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        if (filepath == null) {
            throw new IllegalArgumentException("filepath is null");
        }
        // Existence is checked in Java first, so a missing file gets a different message from a
        // file the native loader cannot read.
        File file = new File(filepath);
        if (!file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        // With no format argument the file is loaded as FORMAT_DEFAULT, which is NV21.
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_DEFAULT);
        if (mNativeImageAddr == 0 || mNativeImageAddr == -1) {
            throw new IllegalArgumentException("file is invalid");
        }
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * Create Image by color format, file path
     *
     * @param format :color format
     * @param filepath :stored file path
     */
    public SCameraImage(String filepath, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage from Filepath");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        SDKUtil.logImageUsage();
        if (filepath == null) {
            throw new IllegalArgumentException("filepath is null");
        }
        File file = new File(filepath);
        if (!file.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        // Format is validated only after the path checks, so a missing file is reported before a
        // bad format.
        if (!isAvailableFormat(format)) {
            throw new IllegalArgumentException("Format is not supported");
        } else if (format == FORMAT_RGB24) { //For JPEG
            // Same YUYV-then-RGB24 route and temporary cleanup as the JPEG buffer constructor.
            long temp = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_YUYV);
            if (temp == 0 || temp == -1) {
                throw new IllegalArgumentException("file is invalid");
            } else {
                mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(temp, FORMAT_RGB24);
                SCameraImageInterface.nativeDeleteSIImage(temp);
                mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
                mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
                mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
            }
        } else {
            mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, format);
            if (mNativeImageAddr == 0 || mNativeImageAddr == -1) {
                throw new IllegalArgumentException("file is invalid");
            }
            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * Get image width
     *
     * @return image width
     */
    public int getWidth() {
        SDKUtil.Log.v(TAG, "getWidth " + mWidth);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // Returns the cached value without querying the native image; it is -1 after release or a
        // failed load.
        return mWidth;
    }

    /**
     * Get image height
     *
     * @return image height
     */
    public int getHeight() {
        SDKUtil.Log.v(TAG, "getHeight " + mHeight);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        return mHeight;
    }

    /**
     * Get image format
     *
     * @return image color format
     */
    public int getFormat() {
        SDKUtil.Log.v(TAG, "getFormat " + mFormat);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // Holds the value the native side reported, which is RGBA32 for Bitmap imports even though
        // that constant is private.
        return mFormat;
    }

    /**
     * Get pixel value
     *
     * @param x: pixel x location
     * @param y: pixel y location
     *
     * @return The color value of the pixel
     */
    public int getPixel(int x, int y) {
        SDKUtil.Log.v(TAG, "getPixel " + x + " " + y);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // Width -1 marks a released or never-loaded image.
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        // Bounds are exclusive at the top: for a 640x480 image x runs 0..639 and y 0..479, so
        // (640, 0) is rejected.
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight) {
            throw new IllegalArgumentException("wrong point");
        }
        return SCameraImageInterface.nativeGetPixel(mNativeImageAddr, x, y);
    }

    /**
     * Set pixel value
     *
     * @param x: pixel x location
     * @param y: pixel y location
     * @param pixel: pixel color value in RGB24 format
     **/
    public void setPixel(int x, int y, int pixel) {
        SDKUtil.Log.v(TAG, "setPixel " + x + " " + y);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // Format is checked before emptiness, so a released image, whose format is -1, fails with
        // "Format is not supported" rather than "Null image.".
        if (mFormat != FORMAT_RGB24) {
            throw new IllegalArgumentException("Format is not supported");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight) {
            throw new IllegalArgumentException("wrong point");
        }
        SCameraImageInterface.nativeSetPixel(mNativeImageAddr, x, y, pixel);
    }

    /**
     * Save image as Jpeg file
     *
     * @param filepath :jpeg file path
     * @param quality :jpeg quality from 1 to 100
     */
    public void saveAsJpeg(String filepath, int quality) {
        SDKUtil.Log.v(TAG, "saveAsJpeg");
        long temp = 0;
        int error = 0;
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // The quality range 1..100 is validated before the path and image checks.
        Precondition.checkArgumentInRange(quality, 1, 100, "quality");
        if (filepath == null) {
            throw new IllegalArgumentException("pathname is null");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Data is null");
        }
        // RGB24 images are encoded through a temporary YUYV copy. That copy is deleted before the
        // error code is examined, so it is freed on failure too.
        if (mFormat == FORMAT_RGB24) {
            temp = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            error = SCameraImageInterface.nativeSaveAsJpeg(temp, filepath, quality);
            SCameraImageInterface.nativeDeleteSIImage(temp);
        } else {
            error = SCameraImageInterface.nativeSaveAsJpeg(mNativeImageAddr, filepath, quality);
        }
        // Only -1 from the native save counts as failure.
        if (error == -1) {
            throw new IllegalArgumentException("Can not make file from given path");
        }
    }

    /**
     * Save image as Raw file
     *
     * @param filepath : Raw file path
     */
    public void saveAsRaw(String filepath) {
        SDKUtil.Log.v(TAG, "saveAsRaw");
        int error = 0;
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (filepath == null) {
            throw new IllegalArgumentException("pathname is null");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Data is null");
        }
        // Writes the current native image with no format conversion; only a -1 result is treated
        // as an error.
        error = SCameraImageInterface.nativeSaveAsRaw(mNativeImageAddr, filepath);
        if (error == -1) {
            throw new IllegalArgumentException("Can not make file from given path");
        }
    }

    /**
     * Returns the image pixel data as a byte array
     *
     * @return Returns the  pixels of image
     */
    public byte[] getPixels() {
        SDKUtil.Log.v(TAG, "getPixels");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        // No conversion is done on the Java side; the native call reads the image's bytes
        // directly.
        return SCameraImageInterface.nativeReadData(mNativeImageAddr);
    }

    /**
     * Copy the image data from the specified source array and stores it to the given Image.
     *
     * @param source: A byte array which stores the pixel
     *          values to fill up the image.
     */
    public void setPixels(byte[] source) {
        SDKUtil.Log.v(TAG, "setPixels");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        if (source == null) {
            throw new IllegalArgumentException("null buffer");
        }
        // Length must equal width*height*bpp/8 exactly, and the two checks only separate the
        // messages. For example, a 100x100 image reporting 24 bits per pixel needs 100*100*24/8 =
        // 30000 bytes.
        if (source.length < mWidth * mHeight * getBpp() / 8) {
            throw new IllegalArgumentException("too short buffer");
        }
        if (source.length > mWidth * mHeight * getBpp() / 8) {
            throw new IllegalArgumentException("too long buffer");
        }
        SCameraImageInterface.nativeWriteData(mNativeImageAddr, source);
    }

    /**
     * Get the pixel bit size of image
     *
     * @return bits per pixel
     */
    public int getBpp() {
        SDKUtil.Log.v(TAG, "getBpp");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // Checks mFormat rather than mWidth. The buffer constructor relies on this, calling getBpp
        // once all three fields are set. The value itself comes from the native image, not from a
        // Java table.
        if (mFormat == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        return SCameraImageInterface.nativeGetBpp(mNativeImageAddr);
    }

    /**
     * Release all image data,
     * Reset Width, Height, Format to -1
     */
    public void release() {
        SDKUtil.Log.v(TAG, "release");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        // The address is freed only when it is a real handle, and it is reset to -1 so a second
        // release does not free it again; finalize skips it because the width below becomes -1.
        if (mNativeImageAddr != -1 && mNativeImageAddr != 0) {
            SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
            mNativeImageAddr = -1;
        }
        // Fields are reset even when there was no native image, leaving the object in the empty
        // state that other methods reject.
        mWidth = -1;
        mHeight = -1;
        mFormat = -1;
    }

    /**
     * get Native address of image
     *
     * @return Native address of image
     */
    long getImageAddr() {
        // Package-private access to the raw handle; the address stays owned by this object and
        // becomes -1 once release frees a loaded image.
        return mNativeImageAddr;
    }

    /**
     * get android.graphics.Bitmap format of image
     *
     * @return image in android.graphics.Bitmap format
     */
    public Bitmap getBitmap() {
        SDKUtil.Log.v(TAG, "getBitmap");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        Bitmap tempBitmap;
        // RGBA32 images are read with nativeGetArgb straight away, with no intermediate copy; the
        // Bitmap uses the cached width and height.
        if (mFormat == FORMAT_RGBA32) {
            tempBitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(mNativeImageAddr), mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } else if (mFormat == FORMAT_RGB24) {
            // RGB24 goes through YUYV before RGBA32, the same intermediate the RGB24 constructors
            // and encoders use. Each temporary is deleted once the next step no longer needs it.
            long yuvAddr = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            long rgbaAddr = SCameraImageInterface.nativeConvertImageFormat(yuvAddr, FORMAT_RGBA32);
            SCameraImageInterface.nativeDeleteSIImage(yuvAddr);
            tempBitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(rgbaAddr), mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(rgbaAddr);
        } else {
            // Every other format is converted to RGBA32 in one step, and the RGBA32 copy is freed
            // after the Bitmap is built.
            long rgbaAddr = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_RGBA32);
            tempBitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(rgbaAddr), mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(rgbaAddr);
        }
        return tempBitmap;

    }

    /**
     * Same as above, but get bitmap with width, height you set via parameter
     * this can corrupt your image qualtiy
     *
     * @param width : width of resized bitmap
     * @param height : height of resized bitmap
     * @return : Resized Bitmap
     * @throws IllegalArgumentException
     */
    public Bitmap getBitmap(int width, int height) {
        SDKUtil.Log.v(TAG, "getBitmap witdh : " + width + " height " + height);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        // Only downscaling is allowed: each target side must be at least 100 and no larger than
        // the source. A 640x480 image accepts sizes from 100x100 up to 640x480 but rejects 99x200
        // or 800x480.
        if (width < 100 || height < 100) {
            throw new IllegalArgumentException("Too small to resize.");
        }
        if (width > mWidth || height > mHeight) {
            throw new IllegalArgumentException("Too Big to resize.");
        }
        // Resizing happens in NV21: a blank NV21 target is allocated, and its dimensions are read
        // back for the Bitmap.
        long resizedImage = SCameraImageInterface.nativeCreateSIImage(width, height, FORMAT_DEFAULT);
        int resizedWidth = SCameraImageInterface.nativeGetWidth(resizedImage);
        int resizedHeight = SCameraImageInterface.nativeGetHeight(resizedImage);

        long originAddr = mNativeImageAddr;
        // A source not already in NV21 is first converted to a temporary NV21 copy.
        if (mFormat != FORMAT_DEFAULT) {
            originAddr = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_DEFAULT);
        }
        SCameraImageInterface.nativeResize(originAddr, resizedImage);
        // Only that temporary copy is deleted, never the image's own handle.
        if (originAddr != mNativeImageAddr) {
            SCameraImageInterface.nativeDeleteSIImage(originAddr);
        }
        // The resized image is converted to RGBA32 and then freed; the RGBA32 copy is freed once
        // the Bitmap has been created from it.
        long rgbaAddr = SCameraImageInterface.nativeConvertImageFormat(resizedImage, FORMAT_RGBA32);
        SCameraImageInterface.nativeDeleteSIImage(resizedImage);
        Bitmap tempBitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(rgbaAddr), resizedWidth, resizedHeight, Bitmap.Config.ARGB_8888);
        SCameraImageInterface.nativeDeleteSIImage(rgbaAddr);
        return tempBitmap;
    }

    /**
     * Encode image as a Jpeg byte stream
     *
     * @return Jpeg encoded data
     */
    public byte[] getJpegStream() {
        SDKUtil.Log.v(TAG, "getJpegStream");
        byte[] temp;
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException(
                    "Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        // RGB24 is encoded through a temporary YUYV copy, as in saveAsJpeg, and the copy is
        // deleted after encoding.
        if (mFormat == FORMAT_RGB24) {
            long temp_yuv_addr = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr,
                    FORMAT_YUYV);
            temp = SCameraImageInterface.nativeGetJpeg(temp_yuv_addr);
            SCameraImageInterface.nativeDeleteSIImage(temp_yuv_addr);
        } else {
            temp = SCameraImageInterface.nativeGetJpeg(mNativeImageAddr);
        }
        return temp;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees native memory only for images still loaded; release and failed loads set the
            // width to -1, so those are skipped. super.finalize sits in finally so it runs even if
            // the native delete throws.
            if (mWidth != -1) {
                SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
            }
        } finally {
            super.finalize();
        }
    }

    /** Check if input image format defined in SCameraImage class and
     * return boolean value
     *
     * @param format : input image format
     * @return boolean value
     */
    static boolean isAvailableFormat(int format) {
        // Linear scan over SUPPORTED_FORMAT, which holds RGB24, NV21 and YUYV; RGBA32 and any
        // other value return false.
        for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
            if (SUPPORTED_FORMAT[i] == format) {
                return true;
            }
        }
        return false;
    }
}
