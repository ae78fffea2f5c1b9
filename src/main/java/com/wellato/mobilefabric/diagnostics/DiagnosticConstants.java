/*
 * Holds the fixed list of standard JVM system property names that go into the diagnostics report,
 * exposed as one unmodifiable list from a class that cannot be instantiated.
 */
package com.wellato.mobilefabric.diagnostics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants used by {@link MobileFabricDiagnostics}.
 */
public final class DiagnosticConstants {

  /**
   * The standard JVM properties included in the diagnostics report.
   */
  private static final List<String> SYSTEM_JAVA_PROPERTIES = Collections.unmodifiableList(Arrays.asList(
      "java.version", "java.vendor", "java.vendor.url", "java.home", "java.vm.specification.version",
      "java.vm.specification.vendor", "java.vm.specification.name", "java.vm.version", "java.vm.vendor",
      "java.vm.name", "java.specification.version", "java.specification.vendor", "java.specification.name",
      "java.class.version", "java.class.path", "java.library.path", "java.io.tmpdir", "os.name", "os.arch",
      "os.version", "file.separator", "path.separator", "line.separator", "user.name", "user.home",
      "user.dir", "file.encoding", "user.timezone"));

  /**
   * Returns the same shared list on every call, so a caller that tries to add or remove names gets
   * UnsupportedOperationException instead of changing the report for everyone.
   */
  public static List<String> getSystemJavaPropertyConstantsAsList() {
    return SYSTEM_JAVA_PROPERTIES;
  }

  /**
   * Private so the class only serves as a holder of static members.
   */
  private DiagnosticConstants() {
  }
}
