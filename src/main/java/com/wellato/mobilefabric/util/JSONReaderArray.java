/*
 * Holds the elements of a parsed JSON array, built by JSONReader's container factory; the index
 * getters cast strings, nested objects and arrays directly and convert booleans and numbers
 * through JSONReader, which throws ClassCastException on a type mismatch.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.ArrayList;

/**
 * JSON Array helper
 * 
 * 
 */
public class JSONReaderArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1271024017865841498L;

    /**
     * Parses the JSON String
     * 
     * @param json
     * 
     * @return JSONReaderArray
     */
    public static JSONReaderArray parse(String json) throws MobileFabricRuntimeException {
        // Throws ClassCastException when the top-level JSON value is an object rather than an
        // array.
        return (JSONReaderArray) JSONReader.parse(json);
    }

    public String getString(int index) {
        return (String) get(index);
    }

    public boolean getBoolean(int index) {
        return JSONReader.toBoolean(get(index));
    }

    public int getInt(int index) {
        // Number.intValue truncates, so 3.9 yields 3.
        return JSONReader.toInt(get(index));
    }

    public JSONReaderObject getObject(int index) {
        return (JSONReaderObject) get(index);
    }

    public JSONReaderArray getArray(int index) {
        return (JSONReaderArray) get(index);
    }
}
