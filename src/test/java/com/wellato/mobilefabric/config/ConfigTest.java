/*
 * Checks the layered configuration helpers: SystemConfig reading properties files and JVM
 * properties, SystemPropertiesSetter copying values into JVM properties, and ConfigurationHelper
 * putting a layer first in a composite and taking a snapshot of a database table. SystemConfig and
 * System properties are process-wide state, so each test is followed by a reset of both.
 */
package com.wellato.mobilefabric.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.MapConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigTest {

    /**
     * Every key a test may write as a JVM property, both bare and with the pre. prefix, so restore
     * can clear them all.
     */
    private static final List<String> KEYS = List.of("db.hosts", "port", "big", "flag", "shared", "only.other");

    /**
     * Runs after every test because SystemConfig and System properties are static and shared by
     * all tests in the JVM.
     */
    @AfterEach
    void restore() {
        SystemConfig.clearProperties();
        for (String key : KEYS) {
            System.clearProperty(key);
            System.clearProperty("pre." + key);
        }
    }

    @Test
    void layeredSystemConfig() {
        SystemConfig.addPropertiesConfiguration("config/app.properties");
        SystemConfig.addPropertiesConfiguration("src/test/resources/config/", "other.properties");
        System.setProperty("only.other", "from-jvm");
        SystemConfig.addSystemConfiguration();

        // Earlier sources take precedence: only.other resolves to x from the file added before the
        // JVM layer, not to from-jvm.
        assertEquals("from-app", SystemConfig.getPropertyAsString("shared"));
        assertEquals("x", SystemConfig.getPropertyAsString("only.other"));
        // A comma-separated value comes back whole from both getters rather than split into parts.
        assertEquals("a,b,c", SystemConfig.getPropertyAsString("db.hosts"));
        assertEquals("a,b,c", SystemConfig.getProperty("db.hosts"));
        assertEquals(8080, SystemConfig.getPropertyAsInt("port"));
        // Typed getters with a default return that default for a missing key. Those without one
        // throw NoSuchElementException, while the boolean getter gives false.
        assertEquals(5, SystemConfig.getPropertyAsInt("missing", 5));
        assertEquals(9000000000L, SystemConfig.getPropertyAsLong("big"));
        assertEquals(7L, SystemConfig.getPropertyAsLong("missing", 7L));
        assertThrows(NoSuchElementException.class, () -> SystemConfig.getPropertyAsInt("missing"));
        assertThrows(NoSuchElementException.class, () -> SystemConfig.getPropertyAsLong("missing"));
        assertTrue(SystemConfig.getPropertyAsBoolean("flag"));
        assertFalse(SystemConfig.getPropertyAsBoolean("missing"));
        assertEquals("d", SystemConfig.getPropertyAsString("missing", "d"));

        SystemConfig.setProperty("added", "v");
        assertEquals("v", SystemConfig.getPropertyAsString("added"));
        // A null key is accepted without an exception.
        SystemConfig.clearProperty(null);
        SystemConfig.clearProperty("added");
        assertNull(SystemConfig.getPropertyAsString("added"));
        // The dump joins entries as key=value followed by a comma and a space.
        assertTrue(SystemConfig.getPropertiesAsString().contains("port=8080, "));

        // A properties file that cannot be found raises MobileFabricRuntimeException, in both the
        // single-path form and the directory-plus-name form.
        assertThrows(MobileFabricRuntimeException.class, () -> SystemConfig.addPropertiesConfiguration("config/none.properties"));
        assertThrows(MobileFabricRuntimeException.class, () -> SystemConfig.addPropertiesConfiguration("config/", "none.properties"));
        SystemConfig.clearProperties();
        assertEquals("", SystemConfig.getPropertiesAsString());
    }

    @Test
    void systemPropertiesSetterCopiesIntoJvmProperties() {
        SystemConfig.addPropertiesConfiguration("config/app.properties");
        // Only the listed keys are copied, so flag stays unset in the JVM.
        SystemPropertiesSetter.setSystemProperties(List.of("port"));
        assertEquals("8080", System.getProperty("port"));
        assertNull(System.getProperty("flag"));
        // The prefix overload copies every key with the prefix prepended, so db.hosts becomes
        // pre.db.hosts.
        SystemPropertiesSetter.setSystemProperties("pre.");
        assertEquals("a,b,c", System.getProperty("pre.db.hosts"));
        System.setProperty("shared", "jvm");
        System.setProperty("pre.port", "1");
        // The IfAbsent forms keep JVM values that are already present: shared stays jvm and
        // pre.port stays 1, while the missing flag is filled with true.
        SystemPropertiesSetter.setSystemPropertiesIfAbsent();
        SystemPropertiesSetter.setSystemPropertiesIfAbsent("pre.");
        assertEquals("jvm", System.getProperty("shared"));
        assertEquals("true", System.getProperty("flag"));
        assertEquals("1", System.getProperty("pre.port"));
        System.setProperty("shared", "jvm");
        // The plain form overwrites existing JVM values, so shared goes back to from-app.
        SystemPropertiesSetter.setSystemProperties();
        assertEquals("from-app", System.getProperty("shared"));
    }

    @Test
    void configurationHelper() throws Exception {
        CompositeConfiguration composite = new CompositeConfiguration();
        composite.addConfiguration(new MapConfiguration(Map.of("k", "a")));
        composite.addConfiguration(new MapConfiguration(Map.of("k", "b", "only", "b")));
        MapConfiguration first = new MapConfiguration(Map.of("k", "new"));
        // insertAtStart puts the new layer at index 0, so it wins the lookup for k, while keys it
        // lacks, such as only, still fall through to later layers.
        ConfigurationHelper.insertAtStart(composite, first);
        assertSame(first, composite.getConfiguration(0));
        assertEquals("new", composite.getString("k"));
        assertEquals("b", composite.getString("only"));

        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:settings")) {
            try (Statement st = connection.createStatement()) {
                st.execute("CREATE TABLE SETTINGS (K VARCHAR(20), V VARCHAR(20))");
                st.execute("INSERT INTO SETTINGS VALUES ('a', '1'), ('b', '2')");
            }
            // The cached configuration is a snapshot: the update made afterwards does not change
            // it. A table that does not exist yields an empty configuration rather than an error.
            AbstractConfiguration cached = ConfigurationHelper.getCachedDatabaseConfiguration(connection, "SETTINGS", "K", "V");
            try (Statement st = connection.createStatement()) {
                st.execute("UPDATE SETTINGS SET V = '9'");
            }
            assertEquals("1", cached.getString("a"));
            assertEquals("2", cached.getString("b"));
            assertTrue(ConfigurationHelper.getCachedDatabaseConfiguration(connection, "NO_TABLE", "K", "V").isEmpty());
        }
    }
}
