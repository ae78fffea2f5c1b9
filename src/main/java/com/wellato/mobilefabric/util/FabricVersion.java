package com.wellato.mobilefabric.util;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class FabricVersion {

	private static final Logger LOGGER = Logger.getLogger(FabricVersion.class);

	public static String convertFabricVersion(String fabricVersion) {

		try {
			LOGGER.debug("Input Fabric version: " + fabricVersion);

			String[] fabricVersions = fabricVersion.split("\\.");
			int majorVersion = Integer.parseInt(fabricVersions[0]);
			int servicePackVersion = Integer.parseInt(fabricVersions[1]);
			int fixPackVersion = Integer.parseInt(fabricVersions[2]);
			int hotfixVersionPart = 3;
			String hotfixVersion = fabricVersions[hotfixVersionPart];
			// Each piece ends in a space; the trim at the end removes the last one.
			String versionStr = String.format("V%d ", majorVersion);
			
			
			if (servicePackVersion > 0) {
				versionStr = String.format("%sSP%d ",versionStr, servicePackVersion);
			}
			if (fixPackVersion > 0) {
				versionStr = String.format("%sFP%d ", versionStr,fixPackVersion);
			}
			
			hotfixVersion = extractHotfixVersion(hotfixVersion);
			String[] hotfixVersionParts = hotfixVersion.split("\\ ");
			
			if (!"0".equals(hotfixVersionParts[0])) {
				versionStr = String.format("%sHF%s ", versionStr,hotfixVersion);
			} else {
				if (hotfixVersionParts.length == 2) {
					versionStr = String.format("%s%s ", versionStr,hotfixVersionParts[1]);
				}
			}

			return versionStr.trim();

		} catch (Exception e) {
			LOGGER.warn("Failed to convert the version " + fabricVersion, e);
		}
		return fabricVersion;
	}

	private static String extractHotfixVersion(String hotfixVersion) {
		// The GA check is case-sensitive; after it, the first underscore becomes a space, so
		// "5_GA" goes to "5_", then "5 ", then "5".
		if (StringUtils.endsWith(hotfixVersion, "GA")) {
			hotfixVersion = StringUtils.removeEndIgnoreCase(hotfixVersion, "GA");
		}
		
		if(StringUtils.contains(hotfixVersion, "_")){
			hotfixVersion = hotfixVersion.substring(0, hotfixVersion.indexOf("_")) + " "+ hotfixVersion.substring(hotfixVersion.indexOf("_")+1);
		}

		return hotfixVersion.trim();
	}

	private FabricVersion() {
		// Do nothing
	}
}
