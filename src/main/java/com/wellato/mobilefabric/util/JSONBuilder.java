package com.wellato.mobilefabric.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * Builds JSON Object
 * 
 * 
 */
public final class JSONBuilder implements JSONAware {

    /**
     * LinkedHashMap keeps keys in the order they were added. Re-adding a key replaces its value
     * but keeps its original position.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * Create a new instance of {@link JSONBuilder}
     */
    public static JSONBuilder create() {
        return new JSONBuilder();
    }

    /**
     * Create and add in JSON map an object to the
     * 
     * @param propertyName
     * @param propertyValue
     * @return JSONBuilder object
     */
    public static JSONBuilder createWith(String propertyName, Object propertyValue) {
        return create().add(propertyName, propertyValue);
    }

    /**
     * Utility method to create builder and add 2 key value pairs
     * 
     * @param propertyName1
     * @param propertyValue1
     * @param propertyName2
     * @param propertyValue2
     */
    public static JSONBuilder createWith(String propertyName1, Object propertyValue1,
        String propertyName2, Object propertyValue2) {
        return createWith(propertyName1, propertyValue1).add(propertyName2, propertyValue2);
    }

    /**
     * Converts object to JSON string
     * 
     * @param element
     * @return String
     */
    public static String toJSONString(Object element) {
        return JSONValue.toJSONString(element);
    }

    private JSONBuilder() {
        // private constructor to prevent instantiation
    }

    /**
     * Add key and value to the JSON
     * 
     * @param key
     * @param value
     */
    public JSONBuilder add(String key, Object value) {
        // Null values are skipped, so the key is omitted rather than written as null. Adding null
        // for an existing key leaves the earlier value in place.
        if (value != null) {
            this.map.put(key, value);
        }
        return this;
    }

    /**
     * Adds key and value to the JSON
     * 
     * @param key
     * @param values
     * @return JSONBuilder
     */
    public JSONBuilder addList(String key, Object... values) {
        // With no values this adds an empty list; the key is still written.
        return add(key, Arrays.asList(values));
    }

    /**
     * Returns the live backing map: changes to it alter later JSON output.
     */
    public Map<String, Object> asMap() {
        return map;
    }

    @Override
    public String toString() {
        // toString yields the JSON text, so string concatenation produces JSON.
        return toJSONString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.json.simple.JSONAware#toJSONString()
     */
    @Override
    public String toJSONString() {
        return JSONValue.toJSONString(map);
    }
}
