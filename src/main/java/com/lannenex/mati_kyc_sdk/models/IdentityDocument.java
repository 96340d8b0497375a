/*
 * Holds one identity document parsed from a server JSON object, with its OCR fields, pictures link
 * and card type. fromJson needs string id, status and type values. It returns null when any of
 * them is missing or when a JSONException occurs; the other keys are optional. Status and type are
 * stored as raw strings and mapped to the Status and Type enums on each read, so an unknown value
 * reads back as null.
 */
package com.lannenex.mati_kyc_sdk.models;

import com.lannenex.mati_kyc_sdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityDocument implements Serializable {

    private String id;
    private String status;
    private String type;
    private ArrayList<OCRField> fields = new ArrayList<>();
    private String picturesLink;
    /**
     * Default used when the metadata carries no string cardType; with this default isDE returns
     * false.
     */
    private String cardType = "C";

    public String getId() {
        return id;
    }

    public Status getStatus() {
        // The lookup is case-sensitive: "ready" maps to READY, while "Ready" or "done" give null.
        return Status.fromValue(status);
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public Type getType() {
        return Type.fromValue(type);
    }

    public List<OCRField> getFields() {
        // Returns the internal list itself, so a caller's changes alter this document.
        return fields;
    }

    public String getPicturesLink() {
        return picturesLink;
    }

    public void setPicturesLink(String picturesLink) {
        this.picturesLink = picturesLink;
    }

    public boolean isDE() {
        // Case-insensitive: a cardType of "d" or "E" gives true, and the default "C" gives false.
        return "D".equalsIgnoreCase(cardType) || "E".equalsIgnoreCase(cardType);
    }

    public static IdentityDocument fromJson(JSONObject jsonObject) {
        try {
            IdentityDocument result = new IdentityDocument();

            // The instanceof check skips a non-string id, such as a number or JSON null, which
            // leaves id null so parsing stops below.
            if (jsonObject.has("id") && (jsonObject.get("id") instanceof String)) {
                result.id = jsonObject.getString("id");
            }
            if (result.id == null) {
                return null;
            }

            if (jsonObject.has("status") && (jsonObject.get("status") instanceof String)) {
                result.status = jsonObject.getString("status");
            }
            if (result.status == null) {
                return null;
            }

            if (jsonObject.has("type") && (jsonObject.get("type") instanceof String)) {
                result.type = jsonObject.getString("type");
            }
            if (result.type == null) {
                return null;
            }

            if (jsonObject.has("fields") && (jsonObject.get("fields") instanceof JSONArray)) {
                JSONArray jsonArray = jsonObject.getJSONArray("fields");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which makes the whole
                    // parse return null; an object that OCRField rejects is only skipped.
                    OCRField field = OCRField.fromJson(jsonArray.getJSONObject(i));
                    if (field != null) {
                        result.fields.add(field);
                    }
                }
            }

            // The pictures link is read from _links.pictures.href; a missing or mistyped key at
            // any level leaves it null.
            if (jsonObject.has("_links") && (jsonObject.get("_links") instanceof JSONObject)) {
                JSONObject linksJson = jsonObject.getJSONObject("_links");
                if (linksJson.has("pictures") && (linksJson.get("pictures") instanceof JSONObject)) {
                    JSONObject picturesJson = linksJson.getJSONObject("pictures");
                    if (picturesJson.has("href") && (picturesJson.get("href") instanceof String)) {
                        result.setPicturesLink(picturesJson.getString("href"));
                    }
                }
            }

            if (jsonObject.has("metadata") && (jsonObject.get("metadata") instanceof JSONObject)) {
                JSONObject metadataJson = jsonObject.getJSONObject("metadata");
                if (metadataJson.has("cardType") && (metadataJson.get("cardType") instanceof String)) {
                    result.cardType = metadataJson.getString("cardType");
                }
            }

            return result;

        } catch (JSONException e) {
            // Any JSONException ends parsing here, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    public enum Status {
        QUEUED("queued"), PROCESSING("processing"), READY("ready"), FAULTY("faulty");

        private final String mValue;

        Status(final String value) {
            this.mValue = value;
        }

        /**
         * Filled in the static block from each constant's server value, giving fromValue a
         * case-sensitive lookup.
         */
        private static Map<String, Status> map = new HashMap<>();
        static {
            for (Status value : Status.values()) {
                map.put(value.mValue, value);
            }
        }

        public String getValue() {
            return mValue;
        }

        public static Status fromValue(String value) {
            // Returns null for a null or unmatched value.
            return map.get(value);
        }
    }

    public enum Type {
        /**
         * Only one type is defined, so fromValue returns null for any type string other than
         * "national-id".
         */
        NATIONAL_ID("national-id", "INE Card", R.drawable.image_document, R.drawable.image_document_unverified_gray);

        private final String mValue;
        private final String mTitle;
        private final int mVerifiedResId;
        private final int mUnverifiedResId;

        Type(final String value, final String title, final int verifiedResId, final int unverifiedResId) {
            this.mValue = value;
            this.mTitle = title;
            this.mVerifiedResId = verifiedResId;
            this.mUnverifiedResId = unverifiedResId;
        }

        private static Map<String, Type> map = new HashMap<>();
        static {
            for (Type value : Type.values()) {
                map.put(value.mValue, value);
            }
        }

        public String getValue() {
            return mValue;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getVerifiedResId() {
            return mVerifiedResId;
        }

        public int getUnverifiedResId() {
            return mUnverifiedResId;
        }

        public static Type fromValue(String value) {
            return map.get(value);
        }
    }
}
