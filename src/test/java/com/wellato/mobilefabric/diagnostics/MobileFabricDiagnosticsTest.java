/*
 * Checks that the diagnostics report, parsed as JSON, carries non-empty system figures, a logical
 * processor count at least as high as the physical one, a free-memory figure written as a ratio,
 * and the values of JVM properties that are set, while a property cleared beforehand is left out
 * of the report.
 */
package com.wellato.mobilefabric.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MobileFabricDiagnosticsTest {

    @Test
    void reportHoldsSystemFiguresAndSetJvmProperties() {
        // The property is cleared before collecting so the report can be checked for leaving out
        // unset properties, and the old value is kept so it can be restored.
        String vendorUrl = System.clearProperty("java.vendor.url");
        try {
            JSONObject report = new JSONObject(new MobileFabricDiagnostics().collectDiagnostics());
            for (String key : new String[] { "timestamp", "operatingSystem", "cpu" }) {
                assertFalse(report.getString(key).isEmpty(), key);
            }
            assertTrue(report.getInt("logicalProcessorCount") >= report.getInt("physicalProcessorCount"));
            assertTrue(report.getString("freeMemory").contains("/"));
            assertEquals(System.getProperty("java.version"), report.getString("java.version"));
            assertEquals(System.getProperty("os.name"), report.getString("os.name"));
            assertFalse(report.has("java.vendor.url"));
        } finally {
            // clearProperty returns null when the property was never set, and setProperty refuses
            // a null value, so only a real old value is put back.
            if (vendorUrl != null) {
                System.setProperty("java.vendor.url", vendorUrl);
            }
        }
    }
}
