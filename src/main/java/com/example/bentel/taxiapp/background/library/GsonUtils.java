package com.example.bentel.taxiapp.background.library;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The one Gson that the Retrofit services convert with. */
public class GsonUtils {

    private static Gson gson;

    /**
     * Built on first use and reused; lenient, so slightly malformed JSON still parses.
     */
    public static Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder().setLenient().create();
        }
        return gson;
    }
}
