/*
 * Applies a selected image filter to bitmaps, JPEG files and JPEG Image objects through a native
 * engine, which is bound to this object by initialize and released by deinitialize. Callers must
 * run initialize first, then setFilter, then any processImage variant. setFilter chooses the
 * native effect and sets either basic or beauty mode. In beauty mode, each processImage call first
 * detects faces, then sends the face box, skin tone range and stored beauty parameter to native
 * code before filtering. Images whose size fails the native version's alignment rule go through a
 * decoded bitmap instead of the direct native path.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorFaceDetector;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class CameraFilterContextImpl {

    private static final String TAG = "SEC_SDK/" + "CameraFilterContextImpl";
    /**
     * Upper bound in pixels for width and height, checked by every processImage variant: 8192
     * passes, 8193 throws IllegalArgumentException.
     */
    private static final int MAX_IMAGE_SIZE = 8192;
    /**
     * Null when the core base library is not loaded; every use checks for null, so beauty mode
     * then reports "face=0".
     */
    private final NativeProcessorFaceDetector mFaceProcessor;
    private static final int MODE_BASIC_EFFECT = 0;
    private static final int MODE_BEAUTY_EFFECT = 1;
    /**
     * Guard flag read by checkInitialized and checkNotInitialized; every public method except the
     * constructor checks it first.
     */
    private boolean isInitialized = false;
    /**
     * Last applied filter, compared by package and name so the native effect is only reset on a
     * real change; cleared by deinitialize so the first setFilter after re-initializing always
     * reapplies it.
     */
    private CameraFilterManagerImpl.FilterInfoImpl mFilterInfo = null;
    private String mFilterParameter = null;
    /**
     * Appended to the face description on each beauty-mode processImage call rather than sent in
     * setFilter; a null argument becomes "intensity=0".
     */
    private String mBeautyParameter;
    /**
     * Chosen only when setFilter detects a changed effect; selects whether processImage runs face
     * detection first.
     */
    private int mProcessingMode = MODE_BASIC_EFFECT;
    private static native final void native_init();

    private final native void native_setup(Object weakThiz) throws IllegalStateException;

    private native boolean native_initialize();

    private native boolean native_setEffect_internal(int effectId);

    private native boolean native_setEffect_external(String effectId);

    private native boolean native_setEffect_parameter(String effectParam);

    private native Object native_process_bitmap(Object bitmap);

    private native void native_process_file(String srcPath, String destPath);

    private native ByteBuffer native_process_image(Object srcBuffer, int destBufferSize);

    private native boolean native_release();

    private native int native_getVersion();

    private long mNativeContext;
    //1 for 16 alignment
    //2 for 2's complement
    private int mVersion = 1;

    static {
        // Runs once at class load, before any instance calls native_setup.
        native_init();
    }

    public CameraFilterContextImpl() {
        // Face detection exists only when the core base library reports loaded, so beauty
        // filtering still works without it but without face data.
        if (NativeProcessor.checkCoreBaseLoaded()) {
            mFaceProcessor = new NativeProcessorFaceDetector();
        } else {
            mFaceProcessor = null;
        }
    }
    protected void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    protected void checkInitialized() {
        if (!isInitialized())
            throw new IllegalStateException("SCameraFilterContext is not initialized.");
    }

    protected void checkNotInitialized() {
        if (isInitialized())
            throw new IllegalStateException( "SCameraFilterContext is already initialized.");
    }

    protected boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Sets up the native context, then the face detector, then reads the version that drives the
     * alignment rule. The flag is set last, so an exception from native_setup leaves the object
     * uninitialized and initialize can be called again.
     */
    public void initialize() {
        checkNotInitialized();
        native_setup(new WeakReference<CameraFilterContextImpl>(this));
        native_initialize();
        if (null != mFaceProcessor)
            mFaceProcessor.initialize();
        mVersion = native_getVersion();
        setInitialized(true);
    }

    /**
     * Releases the face detector before the native context. Processing mode and stored parameters
     * are kept; only the remembered filter is cleared.
     */
    public void deinitialize() {
        checkInitialized();
        if (null != mFaceProcessor)
            mFaceProcessor.deinitialize();
        native_release();
        mFilterInfo = null;
        setInitialized(false);
    }

    public void setFilter(SCameraFilterInfo filterInfo, String param) {
        checkInitialized();
        Precondition.checkNotNull(filterInfo, "filterInfoImpl must not null");
        // Throws ClassCastException for any SCameraFilterInfo not created by the filter manager
        // implementation.
        CameraFilterManagerImpl.FilterInfoImpl filterInfoImpl = (CameraFilterManagerImpl.FilterInfoImpl) filterInfo;
        boolean bEffectChanged = false;
        if (mFilterInfo == null) {
            mFilterInfo = filterInfoImpl;
            bEffectChanged = true;
        } else if( !mFilterInfo.getPackageName().equals(filterInfoImpl.getPackageName()) || !mFilterInfo.getName().equals(filterInfoImpl.getName())) {
            mFilterInfo = filterInfoImpl;
            bEffectChanged = true;
        }

        boolean isBeauty = false;
        // Beauty mode is recognised only by this exact provider package together with the name
        // "Beauty"; any other pair uses basic mode.
        if(filterInfoImpl.getPackageName().equals("com.samsung.android.provider.filterprovider")
                && filterInfoImpl.getName().equals("Beauty")) {
            isBeauty = true;
        }

        if (bEffectChanged) {
            String filterId = filterInfoImpl.getFilterIdentifier();
            // The first 8 characters decide internal versus external, and characters 8 to 10 are
            // skipped. For "internalXYZ42" this gives isInternal true and effectId "42", passed as
            // the integer 42. An identifier shorter than 11 characters throws
            // StringIndexOutOfBoundsException. A non-numeric internal id throws
            // NumberFormatException.
            boolean isInternal = filterId.substring(0,8).equals("internal");
            String effectId = filterId.substring(11);
            SDKUtil.Log.v(TAG, "CameraFilterContextImpl setEffect("+effectId+")");
            if (isBeauty == true)
                mProcessingMode = MODE_BEAUTY_EFFECT;
            else
                mProcessingMode = MODE_BASIC_EFFECT;

            if (isInternal)
                native_setEffect_internal(Integer.valueOf(effectId));
            else
                native_setEffect_external(effectId);
        }

        // Beauty parameters wait for per-image face data. Other parameters go to native at once; a
        // null parameter leaves the native parameter unchanged.
        if (isBeauty == true) {
            mBeautyParameter = param;
            if (null == mBeautyParameter)
                mBeautyParameter = "intensity=0";
        } else {
            SDKUtil.Log.v(TAG, "CameraFilterContextImpl Parameter("+ param+ ")");
            mFilterParameter = param;
            if(param != null)
                native_setEffect_parameter(param);
        }
    }

    /**
     * Returns whatever bitmap native_process_bitmap produces from the input.
     */
    public Bitmap processImage(Bitmap bitmap) {
        checkInitialized();
        Precondition.checkNotNull(bitmap, "data must not null.");
        if( bitmap.getWidth() > MAX_IMAGE_SIZE || bitmap.getHeight() > MAX_IMAGE_SIZE )
            throw new IllegalArgumentException(String.format("Image resolution(w=%d, h=%d) is is greater than the %dx%d",bitmap.getWidth(),bitmap.getHeight(),MAX_IMAGE_SIZE,MAX_IMAGE_SIZE));

        if (mProcessingMode == MODE_BEAUTY_EFFECT) {
            NativeProcessorFaceDetector.FaceInfo faceInfo = null;
            if (null != mFaceProcessor)
                faceInfo = mFaceProcessor.processImage(bitmap);
            String param;
            // Without a detector or with no faces, only "face=0" is sent and the beauty parameter
            // is not appended. With one face, the string reads
            // "face=1,width=...,bottom=...,tonemin=...,tonemax=..." followed by the beauty
            // parameter, e.g. "intensity=0".
            if (faceInfo == null || faceInfo.mFaceNum <= 0)
                param = "face=0";
            else
                param = "face="+faceInfo.mFaceNum+",width="+faceInfo.mWidth+",height="+faceInfo.mHeight+
                        ",left="+faceInfo.mFaceLeft+",top="+faceInfo.mFaceTop+
                        ",right="+faceInfo.mFaceRight+",bottom="+faceInfo.mFaceBottom+
                        ",tonemin=" +faceInfo.mSkinToneMin+",tonemax="+faceInfo.mSkinToneMax+","+mBeautyParameter;
            native_setEffect_parameter(param);
        }
        return (Bitmap)native_process_bitmap(bitmap);
    }

    public void processImage(String srcFilePath, String dstFilePath) {
        checkInitialized();
        Precondition.checkNotNull(srcFilePath, "inputFileName must not null.");
        Precondition.checkNotNull(dstFilePath, "outputFileName must not null.");

        // Both paths are validated before any decoding, so a bad output path fails before any work
        // is done.
        if (!checkInputFilePermission(srcFilePath))
            throw new IllegalArgumentException( "input file does not exist.");
        if (!checkOutputFilePermission(dstFilePath))
            throw new IllegalArgumentException( "output file is invalid.");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so size checks cost no pixel memory. On a decode failure the
        // width and height stay below 1 and the next check throws.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFilePath, options);
        if (options.outWidth < 1 || options.outHeight < 1)
            throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) is not valid.", options.outWidth, options.outHeight));
        if( options.outWidth > MAX_IMAGE_SIZE || options.outHeight > MAX_IMAGE_SIZE )
            throw new IllegalArgumentException(String.format("Image resolution(w=%d, h=%d) is is greater than the %dx%d",options.outWidth,options.outHeight,MAX_IMAGE_SIZE,MAX_IMAGE_SIZE));

        if (mProcessingMode == MODE_BEAUTY_EFFECT) {
            NativeProcessorFaceDetector.FaceInfo faceInfo = null;
            // If face detection on the file throws IOException, the trace is printed and no new
            // parameter is sent, so native keeps the previous one.
            try {
                if (null != mFaceProcessor)
                    faceInfo = mFaceProcessor.processImage(srcFilePath);
                String param;
                if (faceInfo == null || faceInfo.mFaceNum <= 0)
                    param = "face=0";
                else
                    param = "face="+faceInfo.mFaceNum+",width="+faceInfo.mWidth+",height="+faceInfo.mHeight+
                            ",left="+faceInfo.mFaceLeft+",top="+faceInfo.mFaceTop +
                            ",right="+faceInfo.mFaceRight+",bottom="+faceInfo.mFaceBottom+
                            ",tonemin=" +faceInfo.mSkinToneMin+",tonemax="+faceInfo.mSkinToneMax+","+mBeautyParameter;
                native_setEffect_parameter(param);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Version 1 needs both sides to be multiples of 16: 1920x1080 goes through the bitmap path
        // because 1080 % 16 = 8, while 1920x1088 goes direct. Version 2 sends only even width with
        // odd height, e.g. 640x481, to the bitmap path. Any other version always uses
        // native_process_file.
        if( (mVersion == 1 && (((options.outWidth %16) != 0) || ((options.outHeight %16) != 0))) ||
                (mVersion == 2 && (((options.outWidth %2) == 0) && ((options.outHeight %2) != 0))) ) {
            /* Version 1 = 16 alignment
               Version 2 = 2's complement
             */
            SCameraImage cameraImage = new SCameraImage(srcFilePath, SCameraImage.FORMAT_NV21);
            // The bitmap is taken before release, and each intermediate is recycled as soon as the
            // next stage holds the data.
            Bitmap bitmap = cameraImage.getBitmap();
            cameraImage.release();
            if( bitmap != null ) {
                Bitmap resultBitmap = (Bitmap) native_process_bitmap(bitmap);
                bitmap.recycle();
                if (resultBitmap != null) {
                    cameraImage = new SCameraImage(resultBitmap);
                    resultBitmap.recycle();
                    // Written at JPEG quality 98. If decoding or native processing yields null, no
                    // file is written and no exception is raised.
                    cameraImage.saveAsJpeg(dstFilePath,98);
                    cameraImage.release();
                }
            }
        } else {
            native_process_file(srcFilePath, dstFilePath);
        }
    }

    /**
     * Checks existence only; an empty or null name counts as missing.
     */
    private boolean checkInputFilePermission(String inputFileName) {
        if( (inputFileName == null) || (inputFileName.length() < 1) )
            return false;
        File file = new File(inputFileName);
        return file.exists();
    }

    /**
     * Requires a slash, a ".jpg" or ".jpeg" ending in any letter case, and an existing writable
     * parent directory. For example, "out.jpg" fails for lack of a slash, while "/tmp/out.JPG"
     * passes if /tmp is writable.
     */
    private boolean checkOutputFilePermission(String outputFileName) {
        if( (outputFileName == null) || (outputFileName.length() < 1) )
            return false;

        int idx = outputFileName.lastIndexOf("/");
        if( idx < 0 )
            return false;

        if( !outputFileName.toLowerCase().endsWith(".jpeg") && !outputFileName.toLowerCase().endsWith(".jpg") )
            return false;

        String directoryName = outputFileName.substring(0, idx);
        File directory = new File(directoryName);
        return ( directory.exists() && directory.isDirectory() && directory.canWrite() );
    }

    /**
     * Accepts only JPEG-format images with positive size. Plane 0 carries the whole compressed
     * stream, and the result is a new JPEG Image of the same width and height, or null.
     */
    public Image processImage(Image image) {
        checkInitialized();

        Precondition.checkNotNull(image, "data must not null.");

        if (image.getFormat() !=  ImageFormat.JPEG || image.getHeight() < 1 || image.getWidth() < 1) {
            String message;
            if (image.getFormat() != ImageFormat.JPEG)
                message = "format is invalid.";
            else
                message = "size is not valid";
            // The same message is logged and thrown; it says "format is invalid" whenever the
            // format is wrong, even if the size is also bad.
            SDKUtil.Log.e(TAG, String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s", image.getWidth(), image.getHeight(), image.getFormat(), message));
            throw new IllegalArgumentException(String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s", image.getWidth(), image.getHeight(), image.getFormat(), message));
        }

        if( image.getWidth() > MAX_IMAGE_SIZE || image.getHeight() > MAX_IMAGE_SIZE )
            throw new IllegalArgumentException(String.format("Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                    image.getWidth(), image.getHeight(),MAX_IMAGE_SIZE,MAX_IMAGE_SIZE));

        if (mProcessingMode == MODE_BEAUTY_EFFECT) {
            NativeProcessorFaceDetector.FaceInfo faceInfo = null;
            if (null != mFaceProcessor)
                faceInfo = mFaceProcessor.processImage(image);
            String param;
            if (faceInfo == null || faceInfo.mFaceNum <= 0)
                param = "face=0";
            else
                param = "face="+faceInfo.mFaceNum+",width="+faceInfo.mWidth+",height="+faceInfo.mHeight +
                        ",left="+faceInfo.mFaceLeft+",top="+faceInfo.mFaceTop +
                        ",right="+faceInfo.mFaceRight+",bottom="+faceInfo.mFaceBottom+
                        ",tonemin=" +faceInfo.mSkinToneMin+",tonemax="+faceInfo.mSkinToneMax+","+mBeautyParameter;
            native_setEffect_parameter(param);
        }

        ByteBuffer srcBuffer = image.getPlanes()[0].getBuffer();
        // Rewinding makes remaining() cover the whole buffer, which both branches read from the
        // start.
        srcBuffer.position(0);
        if( (mVersion == 1 && (((image.getWidth() %16) != 0) || ((image.getHeight() %16) != 0))) ||
            (mVersion == 2 && (((image.getWidth() %2) == 0) && ((image.getHeight() %2) != 0))) ) {
            byte[] srcByte = new byte[srcBuffer.remaining()];
            srcBuffer.get(srcByte);
            SCameraImage cameraImage = new SCameraImage(SCameraImage.FORMAT_NV21, srcByte);
            Bitmap bitmap = cameraImage.getBitmap();
            cameraImage.release();
            // Each conversion step that yields null ends the method with null instead of throwing.
            if( bitmap == null ) {
                return null;
            }

            Bitmap dstBitmap = (Bitmap) native_process_bitmap(bitmap);

            bitmap.recycle();
            if( dstBitmap == null ) {
                return null;
            }

            cameraImage = new SCameraImage(dstBitmap);
            dstBitmap.recycle();

            srcByte = cameraImage.getJpegStream();
            cameraImage.release();
            if( srcByte == null )
                return null;

            // The re-encoded JPEG is copied into a direct buffer and rewound so the new Image
            // reads it from byte 0.
            ByteBuffer destBuffer = ByteBuffer.allocateDirect(srcByte.length);
            destBuffer.put(srcByte);
            destBuffer.position(0);

            return ProcessorImageUtil.createInstance(destBuffer, ImageFormat.JPEG, image.getWidth(), image.getHeight(),true);
        } else {
            // Native code receives the whole source buffer and its length; a null result falls
            // through to return null.
            ByteBuffer dstBuffer = native_process_image(srcBuffer, srcBuffer.remaining());
            if (dstBuffer != null) {
                return ProcessorImageUtil.createInstance(dstBuffer, ImageFormat.JPEG, image.getWidth(), image.getHeight());
            }
        }
        return null;
    }
}
