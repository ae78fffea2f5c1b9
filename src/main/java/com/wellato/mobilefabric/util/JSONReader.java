package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON Reader class that parses into {@link JSONReaderObject} and {@link JSONReaderArray} containers.
 * 
 * 
 */
public final class JSONReader {

    /**
     * Parse the JSON string and return JSON Object
     * 
     * @param json
     * 
     * @return JSON Object
     * 
     * @throws MobileFabricRuntimeException
     */
    public static Object parse(String json) throws MobileFabricRuntimeException {
        try {
            JSONParser parser = new JSONParser();
            // A new parser per call means no parser state is shared between calls. The factory
            // makes nested objects and arrays JSONReaderObject and JSONReaderArray, which the
            // getObject and getArray casts depend on.
            return parser.parse(json, new CustomContainerFactory());
        } catch (ParseException ex) {
            // The checked ParseException is wrapped in the unchecked runtime exception.
            throw new MobileFabricRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Only a Boolean passes: null or the string "true" throws ClassCastException.
     */
    public static boolean toBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (boolean) obj;
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * json-simple parses integers as Long and decimals as Double, hence the Number check. Decimals
     * are truncated (3.9 gives 3).
     */
    public static int toInt(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else {
            throw new ClassCastException();
        }
    }

    private JSONReader() {
        // Private constructor to prevent instantiation
    }

    /**
     * Custom Container Factory for JSON Object and Array.
     * 
     *
     */
    private static class CustomContainerFactory implements ContainerFactory {
        @Override
        public Map createObjectContainer() {
            return new JSONReaderObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JSONReaderArray();
        }
    }
}
