/*
 * Tests logging as started by LoggerUtility.initializeLog4j on an XML file: a dynamic filter on
 * the whole configuration, file appenders read back from target/test-logs, and MFJDBC appenders
 * writing into an in-memory H2 table. Setup runs once for the class: it creates the table, logs
 * one event so log4j is already running, records log4j status errors into a buffer, then
 * initializes and keeps the configuration that results. Tests then log through named loggers and
 * check the files, the table rows or the filter results, clearing ThreadContext after each.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.status.StatusConsoleListener;
import org.apache.logging.log4j.status.StatusLogger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Logging started as a user does: LoggerUtility.initializeLog4j on src/test/resources/logging-app.xml. */
class LoggerUtilityTest {

    /**
     * Kept open for the whole class and used to read back the rows the JDBC appenders write.
     */
    private static Connection db;
    /**
     * The configuration in force after initializeLog4j, used to look up appenders and filters by
     * name.
     */
    private static Configuration config;
    /**
     * Receives log4j status messages at ERROR level so a test can check what log4j reported while
     * building appenders.
     */
    private static final ByteArrayOutputStream STATUS = new ByteArrayOutputStream();

    @BeforeAll
    static void startLogging() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, so
        // appender connections opened later reach the same table.
        db = DriverManager.getConnection("jdbc:h2:mem:logs;DB_CLOSE_DELAY=-1");
        try (Statement st = db.createStatement()) {
            // The table the JDBC appenders write into; the tests tell rows apart by the LOGGER
            // column.
            st.execute("CREATE TABLE APP_LOGS (LOG_LEVEL VARCHAR(10), MESSAGE VARCHAR(200), LOGGER VARCHAR(50), EVENT_DATE TIMESTAMP)");
        }
        // log4j is already in use before the call, as in a running service
        LogManager.getLogger("before").error("default configuration");
        // Registered before initializing so errors raised while the configuration is built are
        // captured.
        StatusLogger.getLogger().registerListener(new StatusConsoleListener(Level.ERROR, new PrintStream(STATUS, true)));
        // The arguments are the XML path, the ThreadContext key the dynamic filter reads, and the
        // name the docker layout prints in brackets as [demo].
        LoggerUtility.initializeLog4j("src/test/resources/logging-app.xml", "dynKey", "demo");
        config = LoggerContext.getContext(false).getConfiguration();
    }

    @AfterEach
    void clearContext() {
        ThreadContext.clearAll();
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/test-logs", name)), StandardCharsets.UTF_8);
    }

    /**
     * Each row becomes level, message and whether a timestamp was stored, for example WARN first
     * row true.
     */
    private static List<String> rows(String logger) throws Exception {
        try (Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("SELECT LOG_LEVEL, MESSAGE, EVENT_DATE FROM APP_LOGS WHERE LOGGER = '" + logger + "'")) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString(1) + " " + rs.getString(2) + " " + (rs.getTimestamp(3) != null));
            }
            return rows;
        }
    }

    @Test
    void startUpAppliesTheFileAndTheDynamicFilter() throws Exception {
        // The dynamic filter sits on the configuration as a whole, keyed by the name passed to
        // initializeLog4j.
        assertTrue(config.getFilter() instanceof DynamicLogFilter);
        assertEquals("dynKey", ((DynamicLogFilter) config.getFilter()).getKey());
        Logger logger = LogManager.getLogger("app");
        logger.info("info shown");
        // With nothing under the filter key, this DEBUG event is not written.
        logger.debug("debug hidden");
        // DEBUG under the filter key lets this thread's DEBUG events through to the file.
        ThreadContext.put("dynKey", "DEBUG");
        logger.debug("debug for this request");
        String log = read("plain.log");
        assertTrue(log.contains("INFO app info shown"));
        assertFalse(log.contains("debug hidden"));
        assertTrue(log.contains("DEBUG app debug for this request"));
    }

    @Test
    void missingFileLeavesLoggingUsable() throws Exception {
        // A path that does not exist raises no exception, and events still reach plain.log
        // afterwards.
        LoggerUtility.initializeLog4j("no/such/file.xml", "dynKey", "demo");
        LogManager.getLogger("app").warn("still logging");
        assertTrue(read("plain.log").contains("WARN app still logging"));
    }

    @Test
    void fabricDockerPatternLayoutFromXml() throws Exception {
        ThreadContext.put("X-Kony-RequestId", "req-1");
        ThreadContext.put("X-Kony-Device-SessionId", "dev-1");
        DiagnosticContext.addCustomFields("tenant", "t1");
        LogManager.getLogger("layout").info("a secret value");
        // Expected line: ISO timestamp, [app name], level right-aligned in five characters,
        // [request id], [device session], [custom fields], [thread], [logger:method:line], then
        // the message and a line break; matches covers the whole file, so it must hold only this
        // line.
        assertTrue(read("docker.log").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\S* \\[demo\\]:\\[ INFO\\]:\\[req-1\\]:\\[dev-1\\]:"
                + "\\[tenant=t1\\]:\\[main\\]:\\[layout:fabricDockerPatternLayoutFromXml:\\d+\\]:a secret value\\R"), read("docker.log"));
        // custom.log holds a header line, then the message with secret written as *** and the
        // custom fields after a bar; carriage returns are removed so the check also holds with
        // Windows line endings.
        assertEquals("[head]\na *** value|tenant=t1\n", read("custom.log").replace("\r", ""));
        // A layout made by createDefaultLayout outside any configuration, given an event with no
        // context, prints the app name as null and ends with the platform line separator.
        String line = FabricDockerPatternLayout.createDefaultLayout().toSerializable(Log4jLogEvent.newBuilder()
                .setLevel(Level.WARN).setMessage(new SimpleMessage("no config")).build());
        assertTrue(line.contains(" [null]:[ WARN]:") && line.endsWith(":no config" + System.lineSeparator()), line);
    }

    @Test
    void mfJdbcAppenderWritesOneRowPerEvent() throws Exception {
        LogManager.getLogger("db").warn("first row");
        LogManager.getLogger("db").error("second row");
        // Each event is written as its own row with its level, message and a stored timestamp.
        assertEquals(List.of("WARN first row true", "ERROR second row true"), rows("db"));
    }

    @Test
    void bufferedMfJdbcAppenderWritesWhenFullOrStopped() throws Exception {
        Logger logger = LogManager.getLogger("dbBuffered");
        // The buffered appender waits until two events are queued: the first gives no rows, the
        // second writes both, and the third waits again.
        logger.info("one");
        assertEquals(0, rows("dbBuffered").size());
        logger.info("two");
        assertEquals(2, rows("dbBuffered").size());
        logger.info("three");
        assertEquals(2, rows("dbBuffered").size());
        // Stopping the appender writes the event still held, giving three rows.
        config.getAppender("dbBuffered").stop();
        assertEquals(3, rows("dbBuffered").size());
    }

    @Test
    void mfJdbcWithoutColumnsIsNotBuilt() {
        assertNotNull(config.getAppender("db"));
        // An MFJDBC element without columns yields no appender, and log4j reports the null result
        // through the status listener registered in setup.
        assertNull(config.getAppender("noColumns"));
        assertTrue(STATUS.toString().contains("Null object returned for MFJDBC in Appenders"), STATUS.toString());
    }

    @Test
    void dynamicLogFilterFromXmlAcceptsAtOrAboveTheContextLevel() {
        // The filter on logger dyn in the XML reads its own key, xmlKey, not the global one.
        DynamicLogFilter filter = (DynamicLogFilter) config.getLoggerConfig("dyn").getFilter();
        assertEquals("xmlKey", filter.getKey());
        Log4jLogEvent.Builder event = Log4jLogEvent.newBuilder().setMessage(new SimpleMessage("m"));
        // With no level under the key the filter answers NEUTRAL, leaving the decision to the rest
        // of the configuration.
        assertEquals(Result.NEUTRAL, filter.filter(event.setLevel(Level.ERROR).build()));
        ThreadContext.put("xmlKey", "INFO");
        // With INFO under the key, events at INFO or more severe are ACCEPTed and less severe ones
        // stay NEUTRAL.
        assertEquals(Result.ACCEPT, filter.filter(event.setLevel(Level.WARN).build()));
        assertEquals(Result.ACCEPT, filter.filter(event.setLevel(Level.INFO).build()));
        assertEquals(Result.NEUTRAL, filter.filter(event.setLevel(Level.DEBUG).build()));
        ThreadContext.put("xmlKey", "OFF");
        // OFF under the key accepts nothing, not even FATAL.
        assertEquals(Result.NEUTRAL, filter.filter(event.setLevel(Level.FATAL).build()));
    }
}
