/*
 * Builds Apache Commons configuration layers. One helper reorders a composite so that a new source
 * is looked up first. The other turns a database table's key and value columns into a map-backed
 * configuration. Both are static utilities with no shared state.
 */
package com.wellato.mobilefabric.config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.log4j.Logger;

public final class ConfigurationHelper {
  private static final Logger LOGGER = Logger.getLogger(ConfigurationHelper.class);

  public static void insertAtStart(
      final CompositeConfiguration compositeConfig, final AbstractConfiguration configToAdd) {
    int configSize = compositeConfig.getNumberOfConfigurations();
    List<Configuration> tempList = new ArrayList<>(configSize);
    // Take out every configuration except the trailing in-memory one, add the new one, then re-add the rest
    for (int i = 1; i < configSize; i++) {
      Configuration aConf = compositeConfig.getConfiguration(0);
      tempList.add(aConf);
      compositeConfig.removeConfiguration(aConf);
    }
    compositeConfig.addConfiguration(configToAdd);
    tempList.forEach(c -> compositeConfig.addConfiguration(c));
  }

  public static AbstractConfiguration getCachedDatabaseConfiguration(
      final Connection connection,
      final String tableName,
      final String keyColumn,
      final String valueColumn) {
    String stmtStr = String.format("SELECT %s, %s FROM %s", keyColumn, valueColumn, tableName);
    Map<String, Object> map = new HashMap<>();
    // The connection stays open for the caller; only the statement and result set are closed here.
    // A key found in several rows keeps the last row's value. On an SQL error the rows read so
    // far, possibly none, are still returned.
    try (Statement stmt = connection.createStatement()) {
      try (ResultSet rs = stmt.executeQuery(stmtStr)) {
        while (rs.next()) {
          map.put(rs.getString(keyColumn), rs.getObject(valueColumn));
        }
      }
    } catch (SQLException sqlException) {
      LOGGER.error("Failed to read properties from table: " + tableName, sqlException);
    }
    return new MapConfiguration(map);
  }

  private ConfigurationHelper() {
  }
}
