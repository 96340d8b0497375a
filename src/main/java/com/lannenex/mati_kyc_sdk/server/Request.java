/*
 * Describes one API call that RequestManager carries out. A subclass fills in the endpoint, method
 * (POST unless changed), headers, plain params and file parts. RequestManager reads these through
 * package-private getters to build the HTTP call, then calls createResponse to turn the status and
 * JSON body into the typed result. Adding any DataPart changes how the params are sent: they
 * become form fields instead of a JSON body.
 */
package com.lannenex.mati_kyc_sdk.server;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * T must have an accessible no-argument constructor, because createResponse creates it
 * reflectively from the class passed in here.
 */
public abstract class Request<T extends Response> {

    private Map<String, Object> mParams;
    private Map<String, String> mHeaders;
    private Map<String, DataPart> mMultipartParams;
    private Method mMethod;
    private String mTag;
    private Class<T> mClazz;
    private String mEndpoint;


    public Request(Class<T> clazz){
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();
        mMultipartParams = new HashMap<>();
        mMethod = Method.POST;
        mClazz = clazz;
    }

    public void setTag(String tag){
        mTag = tag;
    }

    public String getTag(){
        return mTag;
    }

    protected void setMethod(Method method){
        mMethod = method;
    }

    /**
     * Gives the enum's int code, for example PUT gives 2; the request task sends getMethodName
     * instead.
     */
    protected int getMethod(){
        return mMethod.getValue();
    }

    protected String getMethodName() {
        return mMethod.getName();
    }

    /**
     * A repeated key replaces the earlier value, since the params live in a HashMap.
     */
    protected void put(String key, Object value){
        mParams.put(key, value);
    }

    protected void putAll(Map<String, Object> params){
        mParams.putAll(params);
    }

    protected void putMultipartParam(String key, DataPart value){
        mMultipartParams.put(key, value);
    }

    protected void putInHeaders(String key, String value){
        mHeaders.put(key, value);
    }

    /**
     * The whole params map becomes the JSON body when the request has no file parts.
     */
    protected JSONObject toJsonObject(){
        return new JSONObject(mParams);
    }

    /**
     * Returns the live map, so callers see later puts.
     */
    Map<String, Object> getParams() {
        return mParams;
    }

    Map<String, DataPart> getMultipartParams(){
        return mMultipartParams;
    }

    Map<String, String> getHeaders(){
        return mHeaders;
    }

    protected void setEndpoint(String endpoint){
        mEndpoint = endpoint;
    }

    protected String getEndpoint(){
        return mEndpoint;
    }

    /**
     * If instantiation or either setter throws, for example when T has no usable no-argument
     * constructor, the trace is printed and null is returned. That null then reaches the caller's
     * callback unchanged.
     */
    T createResponse(int responseCode, JSONObject jsonObject){
        T response = null;
        try {
            response = mClazz.newInstance();
            response.setResponseCode(responseCode);
            response.setResponseJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The int codes run from 0 to 4 in declaration order, and the name is the HTTP verb text
     * passed to the connection.
     */
    public enum Method{
        GET(0, "GET"),
        POST(1, "POST"),
        PUT(2, "PUT"),
        DELETE(3, "DELETE"),
        PATCH(4, "PATCH");

        private final int value;
        private final String name;

        private static SparseArray<Method> sparseArray = new SparseArray<>(4);
        static {
            for (Method method : Method.values()) {
                sparseArray.append(method.getValue(), method);
            }
        }

        Method(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

}
