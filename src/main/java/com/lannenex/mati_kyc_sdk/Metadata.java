/*
 * Key-value metadata assembled through Builder. build passes the builder's own map with no copy,
 * so later with() calls on the same builder also show up in the built Metadata and in toMap.
 */
package com.lannenex.mati_kyc_sdk;

import java.util.HashMap;
import java.util.Map;

public class Metadata {

    private Map<String, Object> mData;

    public static class Builder {

        private Map<String, Object> mMetadata = new HashMap<>();

        public Builder with(String key, Object value) {
            // A repeated key replaces the earlier value, as HashMap put does.
            mMetadata.put(key, value);

            return this;
        }

        public Metadata build() {
            return new Metadata(mMetadata);
        }
    }

    private Metadata(Map<String, Object> data) {
        mData = data;
    }

    public Map<String, Object> toMap() {
        return mData;
    }
}
