/*
 * Writes a bitmap as a JPEG to a given path on an AsyncTask background thread, then hands the path
 * back to a listener on the main thread, or null if the write failed. The constructor stores the
 * bitmap and the path, plus weak references to the application context and the listener.
 * doInBackground deletes any old file, compresses the bitmap and returns the path. onPostExecute
 * passes that path and the original bitmap to the listener if it is still reachable.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class WriteBitmapToFileTask extends AsyncTask<Void, Void, String> {
    private String mPath;
    private Bitmap mBitmap;
    private WeakReference<Context> mContextWeakReference;
    private WeakReference<OnResultListener> mListenerWeakReference;

    public WriteBitmapToFileTask(Context context, Bitmap bitmap, String path, OnResultListener listener) {
        // The application context is kept instead of the caller's, so the task never holds an
        // activity. The weak references let the context and the listener be collected while the
        // task runs.
        mContextWeakReference = new WeakReference<>(context.getApplicationContext());
        mBitmap = bitmap;
        mPath = path;
        mListenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Context c = mContextWeakReference.get();
            // If the context has been collected, the task stops before touching the file and
            // reports null.
            if (c == null) return null;

            String filename = mPath;
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
            // With a null bitmap nothing is written, yet the path is still returned after any old
            // file was deleted.
            if (mBitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(filename);
                    // Quality 50 on the JPEG scale of 0 to 100; a failed compress gives no path.
                    if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
                        filename = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    filename = null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        filename = null;
                    }
                }
            }
            // The path is returned only when the file was written and closed whole.
            return filename;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        OnResultListener l = mListenerWeakReference.get();
        if (l != null) {
            // On any failure the listener receives a null path, but it always receives the
            // original bitmap.
            l.onBitmapSavedResult(path, mBitmap);
        }
    }

    public interface OnResultListener {
        void onBitmapSavedResult(String path, Bitmap bitmap);
    }
}
