/*
 * Holds one process-wide composite configuration behind static methods that forward to a private
 * holder. Sources stack in the order they are added, and a lookup returns the value from the first
 * source that has the key. Load higher-priority files first, or use
 * ConfigurationHelper.insertAtStart. Delimiter parsing is off on the composite and on loaded
 * files, so a comma-separated value is read as one string rather than a list.
 */
package com.wellato.mobilefabric.config;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

public final class SystemConfig {
  /**
   * Created when the class is initialised; every static method below shares this single instance.
   */
  private static final SystemConfigHolder CONFIG_HOLDER = new SystemConfigHolder();

  public static void addPropertiesConfiguration(final String fileName) throws MobileFabricRuntimeException {
    try {
      PropertiesConfiguration propertiesConfig = new PropertiesConfiguration();
      propertiesConfig.setDelimiterParsingDisabled(true);
      propertiesConfig.load(fileName);
      addConfiguration(propertiesConfig);
      return;
    } catch (Exception ex) {
      throw new MobileFabricRuntimeException("Error while loading properties file: " + fileName, ex);
    }
  }

  public static void addPropertiesConfiguration(final String filePath, final String fileName) throws MobileFabricRuntimeException {
    try {
      PropertiesConfiguration propertiesConfig = new PropertiesConfiguration();
      propertiesConfig.setDelimiterParsingDisabled(true);
      // Path and name are joined with no separator, so filePath must end with one, e.g.
      // "/opt/app/conf/" plus "app.properties".
      propertiesConfig.load(new File(filePath + fileName));
      addConfiguration(propertiesConfig);
      return;
    } catch (Exception ex) {
      throw new MobileFabricRuntimeException("Error while loading properties file: " + filePath + fileName, ex);
    }
  }

  public static void addSystemConfiguration() {
    // Adds the JVM system properties as one more source, behind every source already added.
    SystemConfiguration systemConfig = new SystemConfiguration();
    addConfiguration(systemConfig);
  }

  public static void addConfiguration(final Configuration config) {
    CONFIG_HOLDER.addConfiguration(config);
  }

  /**
   * Returns null when no source has the key, because the composite is not set to throw on missing
   * keys.
   */
  public static String getPropertyAsString(final String key) {
    return CONFIG_HOLDER.getPropertyAsString(key);
  }

  public static String getPropertyAsString(final String key, final String defaultValue) {
    return CONFIG_HOLDER.getPropertyAsString(key, defaultValue);
  }

  /**
   * Without a default, a missing key makes the Commons getInt call throw NoSuchElementException
   * rather than return zero; getPropertyAsLong without a default behaves the same way.
   */
  public static int getPropertyAsInt(final String key) {
    return CONFIG_HOLDER.getPropertyAsInt(key);
  }

  public static int getPropertyAsInt(final String key, final int defaultValue) {
    return CONFIG_HOLDER.getPropertyAsInt(key, defaultValue);
  }

  public static long getPropertyAsLong(final String key) {
    return CONFIG_HOLDER.getPropertyAsLong(key);
  }

  public static long getPropertyAsLong(final String key, final long defaultValue) {
    return CONFIG_HOLDER.getPropertyAsLong(key, defaultValue);
  }

  public static boolean getPropertyAsBoolean(final String key) {
    return CONFIG_HOLDER.getPropertyAsBoolean(key);
  }

  public static Object getProperty(final String key) {
    return CONFIG_HOLDER.getProperty(key);
  }

  public static Iterator<String> getKeys() {
    return CONFIG_HOLDER.getKeys();
  }

  public static void setProperty(final String key, final Object value) {
    CONFIG_HOLDER.setProperty(key, value);
  }

  public static void clearProperty(final String key) {
    CONFIG_HOLDER.clearProperty(key);
  }

  /**
   * Clearing the composite drops every added source as well as runtime values, so files and system
   * properties must be added again afterwards.
   */
  public static void clearProperties() {
    CONFIG_HOLDER.clearProperties();
  }

  public static String getPropertiesAsString() {
    return CONFIG_HOLDER.getPropertiesAsString();
  }

  private static class SystemConfigHolder {
    private final CompositeConfiguration configuration = new CompositeConfiguration();

    SystemConfigHolder() {
      configuration.setDelimiterParsingDisabled(true);
    }

    void addConfiguration(final Configuration config) {
      configuration.addConfiguration(config);
    }

    String getPropertyAsString(final String key) {
      return configuration.getString(key);
    }

    String getPropertyAsString(final String key, final String defaultValue) {
      return configuration.getString(key, defaultValue);
    }

    int getPropertyAsInt(final String key) {
      return configuration.getInt(key);
    }

    int getPropertyAsInt(final String key, final int defaultValue) {
      return configuration.getInt(key, defaultValue);
    }

    long getPropertyAsLong(final String key) {
      return configuration.getLong(key);
    }

    long getPropertyAsLong(final String key, final long defaultValue) {
      return configuration.getLong(key, defaultValue);
    }

    boolean getPropertyAsBoolean(final String key) {
      // A missing key reads as false here instead of throwing.
      return configuration.getBoolean(key, false);
    }

    Object getProperty(final String key) {
      return configuration.getProperty(key);
    }

    Iterator<String> getKeys() {
      return configuration.getKeys();
    }

    void setProperty(final String key, final Object value) {
      configuration.setProperty(key, value);
    }

    void clearProperty(final String key) {
      // A null key is ignored instead of being passed to the composite.
      if (key == null) {
        return;
      }
      configuration.clearProperty(key);
    }

    void clearProperties() {
      configuration.clear();
    }

    String getPropertiesAsString() {
      Iterator<String> keys = configuration.getKeys();
      StringBuilder sb = new StringBuilder();
      // The flag puts ", " only between entries, giving e.g. "a=1, b=2" with nothing trailing. An
      // empty configuration yields "".
      boolean separator = false;
      while (keys.hasNext()) {
        if (separator) {
          sb.append(", ");
        }
        String key = keys.next();
        sb.append(key + "=" + configuration.getString(key));
        separator = true;
      }
      return sb.toString();
    }
  }

  /**
   * Private constructor, because the class is used only through its static methods.
   */
  private SystemConfig() {

  }
}
