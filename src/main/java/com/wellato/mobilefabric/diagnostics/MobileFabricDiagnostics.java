/*
 * Builds a one-shot JSON snapshot of the host, read through the OSHI library: time, operating
 * system, CPU, processor counts and memory. It adds the Java system properties named in
 * DiagnosticConstants. Each call queries the hardware afresh and returns the result as a JSON
 * string.
 */
package com.wellato.mobilefabric.diagnostics;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

public class MobileFabricDiagnostics {

  public String collectDiagnostics() {
    final Map<String, Object> diagnosticMap = new LinkedHashMap<>();

    final SystemInfo systemInfo = new SystemInfo();
    final OperatingSystem operatingSystem = systemInfo.getOperatingSystem();
    final HardwareAbstractionLayer hardwareAbstractionLayer = systemInfo.getHardware();

    diagnosticMap.put("timestamp", new Timestamp(new Date().getTime()));
    diagnosticMap.put("operatingSystem", operatingSystem.toString());
    diagnosticMap.put("cpu", hardwareAbstractionLayer.getProcessor().toString());
    diagnosticMap.put("physicalProcessorCount",
        hardwareAbstractionLayer.getProcessor().getPhysicalProcessorCount());
    diagnosticMap.put("logicalProcessorCount",
        hardwareAbstractionLayer.getProcessor().getLogicalProcessorCount());
    // Written as available over total, each scaled by FormatUtil to a readable byte unit.
    diagnosticMap.put("freeMemory",
        FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getAvailable()) + "/" + FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getTotal()));

    // Each property name becomes its own key, so a name equal to an earlier key such as "cpu"
    // would overwrite that entry.
    for (final String property : DiagnosticConstants.getSystemJavaPropertyConstantsAsList()) {
      diagnosticMap.put(property, System.getProperty(property));
    }

    return new JSONObject(diagnosticMap).toString();
  }
}
