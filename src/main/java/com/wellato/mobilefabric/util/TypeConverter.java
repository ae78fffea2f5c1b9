/*
 * Converts between strings and UTF-8 bytes, and parses a string into a boxed boolean, byte, char,
 * short, int, long, float or double picked by a target class. The defaulting overload screens out
 * blank input and swallows parse failures, then delegates to the strict overload, which chooses a
 * parser by matching the class against each wrapper and primitive pair.
 */
package com.wellato.mobilefabric.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class TypeConverter {
    private static final Logger LOGGER = Logger.getLogger(TypeConverter.class);

    private TypeConverter() {
	}

	public static String toString(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String data) {
		return data.getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * Null, empty or whitespace-only input returns defaultValue without parsing; e.g. ("12",
	 * int.class, 0) gives 12, while ("abc", Integer.class, 5) logs a warning and gives 5. Only
	 * NumberFormatException is caught.
	 */
	public static Object toType(String valueToConvert, Class<?> classToConvert, Object defaultValue){
        if (StringUtils.isNotBlank(valueToConvert)) {
            try {
                return toType(valueToConvert, classToConvert);
            } catch (NumberFormatException e) {
                LOGGER.warn("Value " + valueToConvert + " is not valid for type " + classToConvert.getSimpleName(), e);
            }
        }

        return defaultValue;
    }
	
	public static Object toType(String valueToConvert, Class<?> classToConvert) throws NumberFormatException {
        // Boolean parsing never fails: any text but "true" in any case yields false. Char keeps
        // only the first character, so "xyz" gives 'x', and a class not listed gets the input
        // string back unchanged.
        if (isAnyClass(classToConvert, Boolean.class, boolean.class)) {
            return Boolean.parseBoolean(valueToConvert);
        } else if (isAnyClass(classToConvert, Byte.class, byte.class)) {
            return Byte.parseByte(valueToConvert);
        } else if (isAnyClass(classToConvert, Character.class, char.class)) {
            return valueToConvert.charAt(0);
        } else if (isAnyClass(classToConvert, Short.class, short.class)) {
            return Short.parseShort(valueToConvert);
        } else if (isAnyClass(classToConvert, Integer.class, int.class)) {
            return Integer.parseInt(valueToConvert);
        } else if (isAnyClass(classToConvert, Long.class, long.class)) {
            return Long.parseLong(valueToConvert);
        } else if (isAnyClass(classToConvert, Float.class, float.class)) {
            return Float.parseFloat(valueToConvert);
        } else if (isAnyClass(classToConvert, Double.class, double.class)) {
            return Double.parseDouble(valueToConvert);
        } else {
            return valueToConvert;
        }
    }
	
	/**
	 * Identity comparison works because each of these built-in types has exactly one Class object.
	 */
	private static boolean isAnyClass(Class<?> classToCheck, Class<?> classToMatch1, Class<?> classToMatch2) {
        return (classToCheck == classToMatch1 || classToCheck == classToMatch2);
    }
}
