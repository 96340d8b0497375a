/*
 * Holds one OCR field of an identity document, parsed from JSON and read as a raw value, a parsed
 * Date or display text. fromJson needs string id and label values and returns null without them;
 * value, verified and required are optional, and type is always set to STRING.
 */
package com.lannenex.mati_kyc_sdk.models;

import com.lannenex.mati_kyc_sdk.utils.DateFormatter;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRField implements Serializable {

    private enum Type {
        STRING, DATE
    }

    private String id;
    private String label;
    private String value;
    private boolean verified;
    private boolean required;
    private String location;
    /**
     * Stores an ordinal of the private Type enum; getValue compares it with the DATE ordinal to
     * decide whether to parse.
     */
    private int type;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        if (type == Type.DATE.ordinal()) {
            try {
                // If parsing throws ParseException, the raw string falls through and is returned
                // instead of a Date.
                return DateFormatter.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getStringValue() {
        Object value = getValue();
        if (value instanceof String) {
            return ((String) value);
        } else if (value instanceof Date) {
            return DateFormatter.formatShort((Date) value);
        }
        // Reached when value is null, for example when the JSON had no string value, so callers
        // get an empty string.
        return "";
    }

    public boolean isRequired() {
        return required;
    }

    public static OCRField fromJson(JSONObject jsonObject) {
        try {
            OCRField result = new OCRField();

            if (jsonObject.has("id") && (jsonObject.get("id") instanceof String)) {
                result.id = jsonObject.getString("id");
            }
            if (result.id == null) {
                return null;
            }

            if (jsonObject.has("label") && (jsonObject.get("label") instanceof String)) {
                result.label = jsonObject.getString("label");
            }
            if (result.label == null) {
                return null;
            }

            if (jsonObject.has("value") && (jsonObject.get("value") instanceof String)) {
                result.value = jsonObject.getString("value");
            }

            if (jsonObject.has("verified") && (jsonObject.get("verified") instanceof Boolean)) {
                result.verified = jsonObject.getBoolean("verified");
            }

            if (jsonObject.has("required") && (jsonObject.get("required") instanceof Boolean)) {
                result.required = jsonObject.getBoolean("required");
            }

            // Set to STRING for every field parsed here, so getValue returns the raw string for
            // these fields.
            result.type = Type.STRING.ordinal();

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
