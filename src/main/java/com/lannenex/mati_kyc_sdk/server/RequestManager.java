/*
 * Runs Request objects over HttpURLConnection on a background AsyncTask and delivers the typed
 * Response to a callback on the main thread. init() creates a singleton that holds two base URLs.
 * Each public request variant picks a base URL and a timeout, 20 s or 120 s, and passes them
 * through a Builder into a RequestTask; that task is executed and returned as a Cancelable. The
 * task sends either a multipart form, when the request has file parts, or a JSON body. It then
 * reads the reply and reports failures as code -1, or -2 for timeouts and running out of memory.
 */
package com.lannenex.mati_kyc_sdk.server;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    /**
     * Stays null until init() runs, so getInstance returns null before that.
     */
    private static RequestManager sRequestManager = null;
    private static final int DEFAULT_TIMEOUT_DUR = 10 * 1000;

    private String mUrl;
    private String mPrivateUrl;

    private RequestManager(){
        mUrl = "https://api.kyc-service.example/api/v1/";
        mPrivateUrl = "https://api.kyc-service.example/v1/";
    }

    /**
     * Repeat calls keep the existing instance, including any base URLs changed through changeUrl
     * or changePrivateUrl.
     */
    public static void init(){
        if(sRequestManager == null){
            sRequestManager = new RequestManager();
        }
    }

    public static RequestManager getInstance(){
        return sRequestManager;
    }

    public String getUrl(){
        return mUrl;
    }

    /**
     * Only requests started afterwards use the new base, because each task copies the base URL
     * when it is built.
     */
    public void changeUrl(String url){
        mUrl = url;
    }

    public void changePrivateUrl(String url){
        mPrivateUrl = url;
    }

    /**
     * With no callback the response is built and then dropped, since onPostExecute skips a null
     * callback.
     */
    public void request(Request request){
        request(request, null);
    }

    /**
     * 20 s is used as both the connect timeout and the read timeout.
     */
    public <T extends Response> Cancelable request(Request<T> request, Callback<T> callback){
        return request(mUrl, request, 20 * 1000, callback);
    }

    public <T extends Response> Cancelable request(String baseUrl, Request<T> request, Callback<T> callback) {
        return request(baseUrl, request, 20 * 1000, callback);
    }

    /**
     * Same as request but with a 120 s timeout, for slow calls such as large uploads.
     */
    public <T extends Response> Cancelable longRequest(Request<T> request, Callback<T> callback){
        return request(mUrl, request, 120 * 1000, callback);
    }

    /**
     * Uses the second base URL held by the manager, with the normal 20 s timeout.
     */
    public <T extends Response> Cancelable privateRequest(Request<T> request, RequestManager.Callback<T> callback){
        return request(mPrivateUrl, request, 20 * 1000, callback);
    }

    public <T extends Response> Cancelable privateLongRequest(Request<T> request, RequestManager.Callback<T> callback){
        return request(mPrivateUrl, request, 120 * 1000, callback);
    }

    /**
     * The final URL is baseUrl + endpoint with no separator added, so a base ending in "/" and the
     * endpoint "users" give ".../users".
     */
    private <T extends Response> Cancelable request(String baseUrl, Request<T> request, int timeOut, RequestManager.Callback<T> callback){
        RequestTask.Builder<T> builder = new RequestTask.Builder<>(request);
        RequestTask<T> requestTask =
                builder.setBaseUrl(baseUrl)
                .setTimeOutDur(timeOut)
                .setCallback(callback)
                .build();

        // An AsyncTask instance can run only once, so every call builds a fresh task.
        requestTask.execute();
        return requestTask;
    }

    public interface Callback<T extends Response>{
        void callback(T response);
    }

    public interface Cancelable {
        void cancel();
    }

    /**
     * Cancelling only sets a flag. The HTTP exchange still runs; the flag stops file bytes from
     * being written and stops the callback from firing.
     */
    private static class RequestTask<T extends Response> extends AsyncTask<Void, T, T> implements Cancelable {
        private boolean mIsCanceled = false;

        private String mBaseUrl;
        private Request<T> mRequest;
        private Callback<T> mCallback;
        private int mTimeOutDur;

        private RequestTask(String baseUrl, Request<T> request, int timeOutDur, Callback<T> callback){
            mBaseUrl = baseUrl;
            mRequest = request;
            mCallback = callback;
            mTimeOutDur = timeOutDur;
        }

        /**
         * Does not interrupt the connection or the background thread.
         */
        public void cancel(){
            mIsCanceled = true;
        }

        @Override
        protected T doInBackground(Void... requestParams) {
            T response = null;
            HttpURLConnection conn = null;
            String url = mBaseUrl + mRequest.getEndpoint();

            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                conn.setUseCaches(false);
                conn.setRequestMethod(mRequest.getMethodName());
                // The same value limits both connecting and each read, so a 120 s task may wait up
                // to that long at either step.
                conn.setConnectTimeout(mTimeOutDur);
                conn.setReadTimeout(mTimeOutDur);

                // Taken whenever at least one DataPart was added; the plain params then go as text
                // form fields, not as JSON.
                if (mRequest.getMultipartParams() != null && !mRequest.getMultipartParams().isEmpty()) {
                    String crlf = "\r\n";
                    // Each part starts with "--*****" plus CRLF, and the body ends with
                    // "--*****--".
                    String boundary = "*****";
                    String prefix = "--";


                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // Chunked streaming sends the body without a known length, so large files need
                    // not be buffered in memory first; only requests that write a body may use it.
                    conn.setChunkedStreamingMode(1024);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    // These are set after Content-Type, so a request header with the same name
                    // replaces it.
                    if(mRequest.getHeaders() != null) {
                        for (Map.Entry<String, String> header : mRequest.getHeaders().entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }

                    // Opening the output stream starts the request, so every header above must be
                    // set before this line.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                    // Values and file names are written as UTF-8, so non-ASCII text reaches the
                    // server whole.
                    if (mRequest.getParams() != null) {
                        Set<Map.Entry<String, Object>> params = mRequest.getParams().entrySet();
                        for (Map.Entry<String, Object> param : params) {
                            wr.writeBytes(prefix + boundary + crlf);
                            // Each value is written in its string form. The bytes are UTF-8, while
                            // writeBytes keeps only the low byte of each char, which is enough for
                            // the ASCII boundary text.
                            wr.write(("Content-Disposition: form-data; name=\""
                                    + param.getKey() + "\"" + crlf + crlf
                                    + param.getValue() + crlf).getBytes("UTF-8"));
                        }
                    }

                    Set<Map.Entry<String, DataPart>> multipartParams = mRequest.getMultipartParams().entrySet();
                    for (Map.Entry<String, DataPart> param : multipartParams) {
                        DataPart dataPart = param.getValue();

                        wr.writeBytes(prefix + boundary + crlf);
                        wr.write(("Content-Disposition: form-data; name=\""
                                + param.getKey() + "\"; filename=\"" + dataPart.getFileName() + "\"" + crlf).getBytes("UTF-8"));
                        // Parts made with the two-argument constructor have a null type and so get
                        // no Content-Type line.
                        if(dataPart.getType() != null && !dataPart.getType().trim().isEmpty()){
                            wr.writeBytes("Content-Type: " + dataPart.getType() + crlf);
                        }
                        // The blank line ends the part headers; the file bytes follow straight
                        // after it.
                        wr.writeBytes(crlf);

                        FileInputStream fileInputStream = new FileInputStream(new File(dataPart.getFilePath()));

                        // available() serves as the chunk size, capped at 128 KB. A 300 KB file
                        // reads in 128 KB chunks, and a 10 KB file in one 10 KB chunk. An empty
                        // file gives a zero-length buffer, so read returns 0 and the part is sent
                        // with no content.
                        int bytesAvailable = fileInputStream.available();

                        int maxBufferSize = 128 * 1024;
                        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        byte[] buffer = new byte[bufferSize];

                        // read file and write it into form...
                        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                        // Ends when read returns -1 at the end of the file, or 0 when the next
                        // chunk size works out to zero.
                        while (bytesRead > 0) {
                            // a cancelled upload skips the rest of this file
                            if (mIsCanceled) {
                                break;
                            }
                            try {
                                try {
                                    wr.write(buffer, 0, bufferSize);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    fileInputStream.close();
                                    response = mRequest.createResponse(-2, new JSONObject());
                                    return response;
                                }
                                bytesAvailable = fileInputStream.available();
                                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                                fileInputStream.close();
                                response = mRequest.createResponse(-1, new JSONObject());
                                return response;
                            }
                        }
                        // The CRLF ends this part's content before the next boundary or the
                        // closing line.
                        wr.writeBytes(crlf);
                        fileInputStream.close();
                    }

                    wr.writeBytes(prefix + boundary + prefix + crlf);
                    wr.flush();
                    // Closing the stream ends the chunked body; the reply is read next.
                    wr.close();

                }else{
                    // No Content-Type is set in this branch, so any must come from the request's
                    // own headers.
                    if(mRequest.getHeaders() != null && !mRequest.getHeaders().isEmpty()) {
                        for (Map.Entry<String, String> header : mRequest.getHeaders().entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }

                    // When there are no params, no body is written, which suits a plain GET or
                    // DELETE.
                    if (mRequest.getParams() != null && !mRequest.getParams().isEmpty()) {
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setChunkedStreamingMode(1024);

                        OutputStream outputStream = conn.getOutputStream();

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(mRequest.toJsonObject().toString());
                        writer.flush();
                        // Closing the writer also flushes and closes the stream below it.
                        writer.close();
                    }
                }

                BufferedReader bufferedReader;

                // 2xx and 304 are read from the input stream, everything else from the error
                // stream, which is null when the server sent no body; that reads as an empty body.
                if( (conn.getResponseCode() >= 200 && conn.getResponseCode() <= 299)
                        || conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED ){
                    bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }else if (conn.getErrorStream() != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }else{
                    bufferedReader = new BufferedReader(new StringReader(""));
                }

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                try {
                    // readLine drops line breaks, so the lines are joined into one string, which
                    // JSON parsing accepts.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = mRequest.createResponse(-1, new JSONObject());
                    return response;
                }

                JSONObject jsonObject;
                try {
                    // An empty body becomes an empty object, so the HTTP status is still reported.
                    if(stringBuilder.length() == 0){
                        jsonObject = new JSONObject();
                    }else {
                        // A body that is not a JSON object, such as an array or an HTML page,
                        // throws JSONException and is reported as -1 instead of the HTTP status.
                        jsonObject = new JSONObject(stringBuilder.toString());
                    }
                    response = mRequest.createResponse(conn.getResponseCode(), jsonObject);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    response = mRequest.createResponse(-1, new JSONObject());
                    return response;
                }

            } catch(SocketTimeoutException e){
                e.printStackTrace();
                response = mRequest.createResponse(-2, new JSONObject());
            } catch (IOException e) {
                e.printStackTrace();
                response = mRequest.createResponse(-1, new JSONObject());
            } finally {
                // Runs on every exit, including the early returns above.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(T response) {
            if(!mIsCanceled && mCallback != null) {
                mCallback.callback(response);
            }
        }

        public void execute(){
            // AsyncTask.execute runs tasks one after another on a single background thread, so a
            // long upload delays later requests.
            super.execute();
        }

        /**
         * Defaults to a 20 s timeout, a null base URL and no callback. RequestManager always sets
         * the base URL and timeout before build.
         */
        private static class Builder<T extends Response> {
            private String mBaseUrl;
            private Request<T> mRequest;
            private Callback<T> mCallback;
            private int mTimeOutDur;

            public Builder(Request<T> request){
                mTimeOutDur = 20 * 1000;
                mBaseUrl = null;
                mCallback = null;
                mRequest = request;
            }

            public Builder setBaseUrl(String baseUrl){
                this.mBaseUrl = baseUrl;
                return this;
            }

            public Builder setTimeOutDur(int timeOutDur){
                this.mTimeOutDur = timeOutDur;
                return this;
            }

            public Builder setCallback(Callback<T> callback){
                this.mCallback = callback;
                return this;
            }


            public RequestTask<T> build(){
                return new RequestTask<>(mBaseUrl, mRequest, mTimeOutDur, mCallback);
            }

        }

    }


}
