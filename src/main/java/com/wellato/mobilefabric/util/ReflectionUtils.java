package com.wellato.mobilefabric.util;

import java.lang.reflect.Field;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility functions for reflection
 */
public final class ReflectionUtils {
	
	private static final Logger LOGGER = Logger.getLogger(ReflectionUtils.class);
    /**
     * Returns all the fields of the type specified by the Field
     * 
     * @param nameOfClass the fully qualified name of the class.
     * @return all Fields in a class including private.
     */
    public static Field[] getAllFields(String nameOfClass) {
        // Stays null, not an empty array, when the name is blank, the class cannot be found, or
        // access is denied.
        Field[] toReturn = null;
        if (StringUtils.isNotBlank(nameOfClass)) {
            try {
                // Class.forName initializes the class, so its static initializers run here.
                Class<?> toAnalyze = Class.forName(nameOfClass);
                // Get all the fields, this doesn't include
                // fields of the life super(parent) classes
                toReturn = toAnalyze.getDeclaredFields();
            } catch (SecurityException e) {
            	LOGGER.warn("Error in ReflectionUtils.getAllFields", e);
            } catch (ClassNotFoundException e) {
            	LOGGER.warn("Error in ReflectionUtils.getAllFields", e);
            }
        }
        return toReturn;
    }

    /**
     * Creates an instance of {@code className} or logs a warning and returns null
     * 
     * @param className the binary name of the class
     * @return the newly instantiated object of type {@code className}
     */
    public static <T> T newInstanceQuietly(String className) {
        try {
            // className must not be null; Class.forName would throw NullPointerException, which is
            // not caught.
            Class<?> clazz = Class.forName(className);
            return newInstanceQuietly(clazz);
        } catch (ClassNotFoundException cnfe) {
        	LOGGER.warn("Error while loading class: " + className, cnfe);
        	return null;
        }
    }

    /**
     * Creates an instance of {@code className} using the given {@code classLoader} or logs a warning and returns null
     * 
     * @param classLoader the loader of {@code className}
     * @param className
     * @return the newly instantiated object of type {@code className}
     */
    public static <T> T newInstanceQuietly(ClassLoader classLoader,String className) {
        try {
            // Unlike Class.forName, loadClass does not initialize the class; initialization
            // happens when the instance is created.
            Class<?> clazz = classLoader.loadClass(className);
            return newInstanceQuietly(clazz);
        } catch (ClassNotFoundException cnfe) {
        	LOGGER.warn("Error while loading class: " + className, cnfe);
        	return null;
        }
    }
    
    /**
     * Creates an instance of {@code clazz} or logs a warning and returns null
     * @param clazz
     * @return the newly instantiated object of type {@code className}
     */
    @SuppressWarnings("unchecked")
	public static <T> T newInstanceQuietly(Class<?> clazz) {
    	T instance = null;
        try {
            // Requires an accessible no-argument constructor. The cast is unchecked, so a type
            // mismatch surfaces as ClassCastException where the caller assigns the result.
            instance = (T) clazz.newInstance();
        } catch (InstantiationException ie) {
            LOGGER.warn("Error while instantiating class: " + clazz, ie);
        } catch (IllegalAccessException iae) {
        	LOGGER.warn("Error while instantiating class: " + clazz, iae);
        }
        // Null when instantiation failed.
        return instance;
    }

    private ReflectionUtils() {
        // private constructor to prevent instantiation
    }
}
