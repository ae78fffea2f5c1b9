package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JSON Object helper.
 * 
 * 
 */
public class JSONReaderObject extends HashMap<String, Object> {

    private static final long serialVersionUID = -1862039316965749508L;

    /**
     * Parses JSON string and returns the value as JSONReaderObject.
     * 
     * @param json
     * 
     * @return {@link JSONReaderObject}
     * 
     * @throws MobileFabricRuntimeException
     */
    public static JSONReaderObject parse(String json) throws MobileFabricRuntimeException {
        // The top-level JSON must be an object; an array fails the cast.
        return (JSONReaderObject) JSONReader.parse(json);
    }

    /**
     * Returns String property
     * 
     * @param property
     * 
     * @return String
     */
    public String getString(String property) {
        // Returns null for a missing key. A non-string value throws ClassCastException.
        return (String) get(property);
    }

    /**
     * Returns boolean property
     * 
     * @param property
     * 
     * @return boolean
     */
    public boolean getBoolean(String property) {
        // Unlike getString, a missing key throws ClassCastException because null is not a Boolean.
        return JSONReader.toBoolean(get(property));
    }

    /**
     * Returns int property
     * 
     * @param property
     * 
     * @return int
     */
    public int getInt(String property) {
        // A missing key throws ClassCastException; decimal values are truncated.
        return JSONReader.toInt(get(property));
    }

    /**
     * Returns JSONReaderObject property
     * 
     * @param property
     * 
     * @return {@link JSONReaderObject}
     */
    public JSONReaderObject getObject(String property) {
        // Returns null for a missing key.
        return (JSONReaderObject) get(property);
    }

    /**
     * Returns JSONReaderArray property
     * 
     * @param property
     * @return {@link JSONReaderArray}
     */
    public JSONReaderArray getArray(String property) {
        return (JSONReaderArray) get(property);
    }

    @Override
    public String toString() {
        // HashMap has no order, so the key order in the output can differ from the parsed input.
        return new JSONObject(this).toString();
    }
}
