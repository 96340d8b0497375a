/*
 * Drives the camera for a picture step, where each stage is started by the callback of the stage
 * before. A resume, or the preview texture becoming available, calls openCamera. That asks for the
 * permission, then startCamera creates the ImageReader and opens the device, onOpened calls
 * startPreview, and the configured session becomes mSession. takePhoto sends a still to the
 * reader, and onImageAvailable turns it upright and passes the bitmap through onImagePicked to a
 * file write whose result reaches onPictureReady. The nullable fields mark the stage: a reader
 * means a camera is opening or open, and a session means it can shoot. closeCamera, run on pause
 * or on any failure, clears all three.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.utils.AreaComparator;
import com.lannenex.mati_kyc_sdk.utils.PermissionsManager;
import com.lannenex.mati_kyc_sdk.utils.PickImageHelper;
import com.lannenex.mati_kyc_sdk.utils.WriteBitmapToFileTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A step that takes a picture: a camera2 preview under the subclass's overlay. takePhoto()
 * captures a still, or lets the user pick an image when no camera could be opened (none facing
 * the wanted way, permission refused, camera error). The picture is saved as JPEG to
 * cacheDir/getPictureName().jpg and that path goes to onPictureReady, or null when there is none.
 */
public abstract class KYCBaseCameraFragment extends KYCBaseFragment implements TextureView.SurfaceTextureListener,
        PickImageHelper.Callback, WriteBitmapToFileTask.OnResultListener {

    // Pictures and previews are kept near 1080p, which is plenty for a face or a card.
    private static final long MAX_AREA = 1920 * 1080;

    /**
     * Asks for the camera permission in openCamera and receives the answer through
     * onPermissionsResult.
     */
    private final PermissionsManager mPermissionsManager = PermissionsManager.createNew();
    private TextureView mPreview;
    /**
     * Set in onOpened and cleared by closeCamera. The session callback checks it to notice a close
     * that happened while the session was being configured.
     */
    private CameraDevice mCamera;
    /**
     * Assigned only after the repeating preview request has started. takePhoto uses it to tell a
     * working camera from none.
     */
    private CameraCaptureSession mSession;
    /**
     * Created in startCamera before the device opens, so a non-null reader also means a camera is
     * still opening. It holds at most one image at a time.
     */
    private ImageReader mImageReader;
    private Size mPreviewSize;
    /**
     * Degrees each still is rotated by in onImageAvailable, or 0 when the camera does not report
     * it.
     */
    private int mSensorOrientation;

    public abstract View onCreateOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract boolean useFrontCamera();

    protected abstract String getPictureName();

    protected abstract void onTakePictureStart();

    protected abstract void onPictureTakenOrPicked();

    protected abstract void onPictureReady(String photoPath);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kyc_camera, container, false);
        mPreview = v.findViewById(R.id.texture_preview);
        mPreview.setSurfaceTextureListener(this);
        ViewGroup overlay = v.findViewById(R.id.layout_overlay);
        overlay.addView(onCreateOverlayView(inflater, overlay, savedInstanceState));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a resume the texture may already exist, and the listener will not report it again, so
        // the camera is opened here. Otherwise onSurfaceTextureAvailable opens it later.
        if (mPreview.isAvailable()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // Every pause releases the session, device and reader, and onResume or the texture
        // listener opens them again.
        closeCamera();
        super.onPause();
    }

    protected void takePhoto() {
        // A reader with no session is the window between startCamera and a configured session. A
        // tap then is ignored rather than falling back to the picker.
        if (mImageReader != null && mSession == null) {
            // The camera is still starting.
            return;
        }
        onTakePictureStart();
        // No session at this point also means no reader, so no camera is even opening and the user
        // picks an image instead.
        if (mSession == null) {
            PickImageHelper.pickImage(getActivity(), this);
            return;
        }
        try {
            CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(mImageReader.getSurface());
            // The still goes only to the reader surface. Success arrives through onImageAvailable,
            // and this callback only reports failure.
            mSession.capture(request.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    onPictureReady(null);
                }
            }, null);
        } catch (CameraAccessException | IllegalStateException e) {
            onPictureReady(null);
        }
    }

    /**
     * KYCActivity hands on permission results and the return from the app settings screen.
     */
    boolean onPermissionsResult(int requestCode) {
        // requireActivity throws when the fragment is detached, so this must be called only while
        // it is attached.
        return mPermissionsManager.onRequestPermissionsResult(requireActivity(), requestCode);
    }

    @Override
    public void onImagePicked(Bitmap image) {
        // Both a failed pick and a detached fragment end with a null path, so the step still hears
        // back.
        if (image == null || getContext() == null) {
            onPictureReady(null);
            return;
        }
        // Lets the subclass react before the write, while the path arrives later through
        // onBitmapSavedResult.
        onPictureTakenOrPicked();
        // Example: a picture name of "front" gives cacheDir/front.jpg. The same name always yields
        // the same path.
        String path = new File(getContext().getCacheDir(), getPictureName() + ".jpg").getPath();
        new WriteBitmapToFileTask(getContext(), image, path, this).execute();
    }

    @Override
    public void onBitmapSavedResult(String path, Bitmap bitmap) {
        onPictureReady(path);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void openCamera() {
        // The callback may run after the fragment has paused, hence the isResumed check below.
        mPermissionsManager.ensurePermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, true,
                result -> {
                    // The reader exists from the moment a camera starts opening until it is closed.
                    if (result.isAllPermissionsAccepted() && isResumed() && mImageReader == null) {
                        startCamera();
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Opens the first camera whose facing matches and skips cameras that report no facing
            // or stream map. When none matches nothing opens, and takePhoto falls back to the
            // picker.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Example: with useFrontCamera() true only LENS_FACING_FRONT is kept; with false,
                // back and external lenses are both accepted.
                if (facing == null || map == null || (facing == CameraCharacteristics.LENS_FACING_FRONT) != useFrontCamera()) {
                    continue;
                }
                Size pictureSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG));
                mPreviewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class));
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                mSensorOrientation = orientation == null ? 0 : orientation;
                // Created before openCamera so that onOpened can add its surface to the session
                // and so that takePhoto sees a camera starting.
                mImageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
                mImageReader.setOnImageAvailableListener(this::onImageAvailable, null);
                // With a null handler the device callbacks run on the calling thread's looper.
                manager.openCamera(id, mStateCallback, null);
                return;
            }
        } catch (CameraAccessException e) {
            // A failed query also closes a reader created just before it, leaving nothing half
            // open.
            closeCamera();
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the check, so closeCamera can close this device when the fragment was
            // closed while it was opening, which nulls the reader.
            mCamera = camera;
            if (mImageReader == null) {
                closeCamera();
                return;
            }
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closed directly as well, because mCamera is still null when the device fails before
            // onOpened.
            camera.close();
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            onDisconnected(camera);
        }
    };

    private void startPreview() {
        SurfaceTexture texture = mPreview.getSurfaceTexture();
        // Sets the buffer to the chosen preview size, which the transform below then crops to fill
        // the view.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        // The sensor is landscape and the screen portrait: crop the preview to fill the view.
        float scale = Math.max((float) mPreview.getWidth() / mPreviewSize.getHeight(),
                (float) mPreview.getHeight() / mPreviewSize.getWidth());
        Matrix matrix = new Matrix();
        // Example: a 1080x2160 view and a 1920x1080 preview give scale = max(1.0, 1.125) = 1.125,
        // so the x factor is 1.125 and the y factor 1.0. The picture is widened around the centre
        // and its sides are cropped.
        matrix.setScale(mPreviewSize.getHeight() * scale / mPreview.getWidth(),
                mPreviewSize.getWidth() * scale / mPreview.getHeight(), mPreview.getWidth() / 2f, mPreview.getHeight() / 2f);
        mPreview.setTransform(matrix);

        // Captured by the session callback, which targets it with the preview request.
        final Surface surface = new Surface(texture);
        try {
            mCamera.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // closeCamera may have run while the session was being configured, and the
                    // late session is then closed instead of used.
                    if (mCamera == null) {
                        session.close();
                        return;
                    }
                    try {
                        CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(surface);
                        session.setRepeatingRequest(request.build(), null, null);
                        // Assigned only after the repeating request starts, so takePhoto shoots
                        // only while a preview is running.
                        mSession = session;
                    } catch (CameraAccessException | IllegalStateException e) {
                        closeCamera();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    closeCamera();
                }
            }, null);
        } catch (CameraAccessException e) {
            closeCamera();
        }
    }

    private void onImageAvailable(ImageReader reader) {
        // Returns null when no image is queued, which ends the call.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // The JPEG bytes sit in the single plane. They are copied out so the image can be closed,
        // which frees the reader's one slot for the next capture.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        image.close();

        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture != null) {
            // Upright for a portrait screen, and mirrored like the preview for the front camera.
            Matrix matrix = new Matrix();
            // Example: an orientation of 90 turns a 1920x1080 capture into a 1080x1920 upright
            // bitmap.
            matrix.postRotate(mSensorOrientation);
            if (useFrontCamera()) {
                // Applied after the rotation, so it mirrors the already upright image left to
                // right.
                matrix.postScale(-1, 1);
            }
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        }
        // Bytes that fail to decode leave picture null, and onImagePicked then reports a null
        // path.
        onImagePicked(picture);
    }

    /**
     * Each field is nulled after closing, so repeated calls close nothing twice. The null reader
     * also tells late callbacks that the camera is gone.
     */
    private void closeCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Takes the maximum under AreaComparator among sizes of at most MAX_AREA pixels (1920 * 1080 =
     * 2,073,600). When none fits, it takes the minimum of all sizes.
     */
    private static Size chooseSize(Size[] sizes) {
        List<Size> fitting = new ArrayList<>();
        for (Size size : sizes) {
            // Multiplied as long, so very large sizes cannot overflow int.
            if ((long) size.getWidth() * size.getHeight() <= MAX_AREA) {
                fitting.add(size);
            }
        }
        return fitting.isEmpty() ? Collections.min(Arrays.asList(sizes), new AreaComparator())
                : Collections.max(fitting, new AreaComparator());
    }
}
