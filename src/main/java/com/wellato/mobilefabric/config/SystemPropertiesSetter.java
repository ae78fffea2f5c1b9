/*
 * Copies values from the shared SystemConfig into JVM system properties, either for every
 * configured key or for a given list, optionally under a name prefix. The IfAbsent variants keep
 * any system property that is already set, for instance one passed with -D, so such values win
 * over configured ones.
 */
package com.wellato.mobilefabric.config;

import java.util.Iterator;
import java.util.List;

public final class SystemPropertiesSetter {

  public static void setSystemProperties() {
    Iterator<String> keys = SystemConfig.getKeys();
    while (keys.hasNext()) {
      String key = keys.next();
      setSystemProperty(key);
    }
  }

  public static void setSystemProperties(final String keyPrefix) {
    Iterator<String> keys = SystemConfig.getKeys();
    while (keys.hasNext()) {
      String key = keys.next();
      setSystemProperty(key, keyPrefix);
    }
  }

  public static void setSystemProperties(final List<String> keys) {
    for (String key : keys) {
      setSystemProperty(key);
    }
  }

  public static void setSystemProperties(final List<String> keys, final String keyPrefix) {
    for (String key : keys) {
      setSystemProperty(key, keyPrefix);
    }
  }

  public static void setSystemProperty(final String key) {
    // System.setProperty rejects a null value, so a listed key that SystemConfig lacks makes this
    // throw a NullPointerException.
    System.setProperty(key, SystemConfig.getPropertyAsString(key));
  }

  public static void setSystemProperty(final String key, final String keyPrefix) {
    // The prefix goes only on the system property name, and the value is still looked up by the
    // bare key. For example, key "db.url" with prefix "app." sets "app.db.url".
    System.setProperty(keyPrefix + key, SystemConfig.getPropertyAsString(key));
  }

  public static void setSystemPropertiesIfAbsent() {
    Iterator<String> keys = SystemConfig.getKeys();
    while (keys.hasNext()) {
      String key = keys.next();
      setSystemPropertyIfAbsent(key);
    }
  }

  public static void setSystemPropertiesIfAbsent(final String keyPrefix) {
    Iterator<String> keys = SystemConfig.getKeys();
    while (keys.hasNext()) {
      String key = keys.next();
      setSystemPropertyIfAbsent(key, keyPrefix);
    }
  }

  public static void setSystemPropertyIfAbsent(final String key) {
    if (isSytemPropertyPresent(key)) {
      return;
    }
    System.setProperty(key, SystemConfig.getPropertyAsString(key));
  }

  public static void setSystemPropertyIfAbsent(final String key, final String keyPrefix) {
    String finalKey = keyPrefix + key;
    // Presence is checked on the prefixed name, so an existing "app.db.url" is kept even when
    // "db.url" holds a different value.
    if (isSytemPropertyPresent(finalKey)) {
      return;
    }
    System.setProperty(finalKey, SystemConfig.getPropertyAsString(key));
  }

  /**
   * An empty-string value counts as present; only an unset property is absent.
   */
  private static boolean isSytemPropertyPresent(final String key) {
    String propValue = System.getProperty(key);
    return propValue != null;
  }

  private SystemPropertiesSetter() {
  }
}
