/*
 * Reports whether a data source's database product name contains either of two markers, ignoring
 * case.
 */
package com.wellato.mobilefabric.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

public final class DBUtils {

	public static boolean isDb2Database(DataSource dataSource) {
		if (dataSource != null) {
			// The connection is closed on exit; a null source, or any SQLException, even one from
			// getConnection, yields false.
			try(Connection connection = dataSource.getConnection();) {
				String productName = connection.getMetaData().getDatabaseProductName();
				return StringUtils.containsIgnoreCase(productName, "DB2") || StringUtils.containsIgnoreCase(productName, "IBM"); 
			}catch (SQLException e) {
				return false;
			}
		}
		return false;
	}
	
	private DBUtils() {
		// Do nothing
	}
}
