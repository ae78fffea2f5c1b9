/*
 * Unit tests for the shared utility classes, with one test method per utility. Each method calls
 * the utility with ordinary input and then with boundary input, such as empty arrays, blank
 * strings, unknown class names, null arguments or failing connections, and asserts the documented
 * outcome. The tests share no state. The priority test restores the caller's thread priority in a
 * finally block, and the database test builds its own in-memory or mocked data source.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void gzipRoundTripAndErrors() {
        byte[] data = "hello hello hello".getBytes(StandardCharsets.UTF_8);
        byte[] compressed = CompressDecompressUtil.compress(data);
        assertFalse(Arrays.equals(data, compressed));
        assertArrayEquals(data, CompressDecompressUtil.decompress(compressed));
        // An empty input yields null rather than an empty gzip stream.
        assertNull(CompressDecompressUtil.compress(new byte[0]));
        assertNull(CompressDecompressUtil.decompress(null));
        // The raw bytes carry no gzip header, so decompression fails and is reported as the
        // project's runtime exception.
        assertThrows(MobileFabricRuntimeException.class, () -> CompressDecompressUtil.decompress(data));
    }

    /**
     * Fails its first `failures` attempts and then returns "done", and records each tries-left
     * count that the base class passes to shouldRetry.
     */
    static class Command extends RetryCommand<String> {
        final List<Integer> triesLeft = new ArrayList<>();
        final int failures;
        int performed;

        Command(int maxTries, int failures) {
            super("cmd", maxTries, 0);
            this.failures = failures;
        }

        @Override
        protected String perform() throws Exception {
            // The counter is incremented before the comparison, so with failures = 2, attempts 1
            // and 2 throw and attempt 3 succeeds.
            if (++performed <= failures) {
                throw new IllegalStateException("fail " + performed);
            }
            return "done";
        }

        @Override
        protected boolean shouldRetry(Exception e, int numberOfTriesLeft) {
            triesLeft.add(numberOfTriesLeft);
            return super.shouldRetry(e, numberOfTriesLeft);
        }
    }

    @Test
    void retryCommand() {
        Command succeeds = new Command(5, 2);
        assertEquals("done", succeeds.performWithRetry());
        // With five tries, the failures on attempts 1 and 2 report 4 and then 3 tries left, and
        // attempt 3 succeeds without another shouldRetry call.
        assertEquals(List.of(4, 3), succeeds.triesLeft);

        Command fails = new Command(3, 10);
        MobileFabricRuntimeException e = assertThrows(MobileFabricRuntimeException.class, fails::performWithRetry);
        // Once all three tries fail, the thrown exception wraps the last failure, so its cause
        // carries the message from attempt 3.
        assertEquals("fail 3", e.getCause().getMessage());
        assertEquals(3, fails.performed);

        Command declines = new Command(5, 10) {
            @Override
            protected boolean shouldRetry(Exception e, int numberOfTriesLeft) {
                return false;
            }
        };
        assertThrows(MobileFabricRuntimeException.class, declines::performWithRetry);
        // When shouldRetry returns false, performWithRetry stops after the first attempt even
        // though tries remain.
        assertEquals(1, declines.performed);
    }

    @Test
    void fabricVersionText() {
        // The four numeric parts map in order to the V, SP, FP and HF labels.
        assertEquals("V8 SP4 FP2 HF5", FabricVersion.convertFabricVersion("8.4.2.5"));
        // Zero parts are omitted and a trailing GA is dropped.
        assertEquals("V9", FabricVersion.convertFabricVersion("9.0.0.0GA"));
        assertEquals("V9 HF12", FabricVersion.convertFabricVersion("9.0.0.12GA"));
        // A suffix after an underscore is appended as its own word.
        assertEquals("V8 RC1", FabricVersion.convertFabricVersion("8.0.0.0_RC1"));
        assertEquals("V9 SP2 HF3 beta", FabricVersion.convertFabricVersion("9.2.0.3_beta"));
        // Input that is not four dot-separated numbers comes back unchanged, as both this case and
        // the three-part one show.
        assertEquals("9.x", FabricVersion.convertFabricVersion("9.x"));
        assertEquals("9.1.0", FabricVersion.convertFabricVersion("9.1.0"));
    }

    @Test
    void typeConverter() {
        assertEquals(true, TypeConverter.toType("TRUE", boolean.class));
        // Any text other than a case-insensitive "true" converts to false instead of failing.
        assertEquals(false, TypeConverter.toType("yes", Boolean.class));
        assertEquals((byte) 7, TypeConverter.toType("7", byte.class));
        // For a character target, only the first character of the text is used.
        assertEquals('a', TypeConverter.toType("abc", Character.class));
        assertEquals((short) 3, TypeConverter.toType("3", short.class));
        assertEquals(42, TypeConverter.toType("42", Integer.class));
        assertEquals(5L, TypeConverter.toType("5", long.class));
        assertEquals(1.5f, TypeConverter.toType("1.5", Float.class));
        assertEquals(2.5d, TypeConverter.toType("2.5", double.class));
        assertEquals("s", TypeConverter.toType("s", String.class));
        // In the three-argument form, blank or unparsable text yields the supplied default.
        assertEquals(9, TypeConverter.toType(" ", int.class, 9));
        assertEquals(9, TypeConverter.toType("x1", int.class, 9));
        // Without a default, the parse failure propagates to the caller.
        assertThrows(NumberFormatException.class, () -> TypeConverter.toType("x1", int.class));
        assertEquals("é", TypeConverter.toString(TypeConverter.toBytes("é")));
        // The conversion is UTF-8, where "é" is the two bytes C3 A9.
        assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9 }, TypeConverter.toBytes("é"));
    }

    /**
     * Two fields with different access, so the field count shows that private and package-private
     * fields are both included.
     */
    public static class Bean {
        private int a;
        String b;
    }

    @Test
    void reflectionUtils() {
        assertEquals(2, ReflectionUtils.getAllFields(Bean.class.getName()).length);
        // Unknown or blank class names give null rather than an exception.
        assertNull(ReflectionUtils.getAllFields("no.such.Type"));
        assertNull(ReflectionUtils.getAllFields(" "));
        assertTrue(ReflectionUtils.<Object>newInstanceQuietly(Bean.class.getName()) instanceof Bean);
        assertTrue(ReflectionUtils.<Object>newInstanceQuietly(getClass().getClassLoader(), Bean.class.getName()) instanceof Bean);
        assertTrue(ReflectionUtils.<Object>newInstanceQuietly(Bean.class) instanceof Bean);
        assertNull(ReflectionUtils.newInstanceQuietly("no.such.Type"));
        assertNull(ReflectionUtils.newInstanceQuietly(getClass().getClassLoader(), "no.such.Type"));
        // Integer has no no-argument constructor, so instantiating it quietly returns null.
        assertNull(ReflectionUtils.newInstanceQuietly(Integer.class));
    }

    @Test
    void equalsHelperAndOptionals() {
        Object o = new Object();
        // The three-state result is true or false when identity, null or a class mismatch already
        // decides equality, and null when a field comparison is still needed.
        assertTrue(EqualsHelper.preCheckEquals(o, o));
        assertTrue(EqualsHelper.preCheckEquals(null, null));
        assertFalse(EqualsHelper.preCheckEquals(o, null));
        assertFalse(EqualsHelper.preCheckEquals("a", 1));
        assertNull(EqualsHelper.preCheckEquals("a", "b"));
        // The boolean argument gates the result, and the remaining arguments are compared as
        // consecutive pairs.
        assertTrue(EqualsHelper.checkEquals(true, "a", "a", 1, 1));
        assertFalse(EqualsHelper.checkEquals(true, "a", "a", 1, 2));
        assertFalse(EqualsHelper.checkEquals(false, "a", "a"));
        // A single trailing value has no partner, so the call is rejected.
        assertThrows(IllegalArgumentException.class, () -> EqualsHelper.checkEquals(true, "a"));
        assertEquals(EqualsHelper.buildHashCode("a", 1), EqualsHelper.buildHashCode("a", 1));
        // The hash depends on argument order, so swapped values give a different hash.
        assertFalse(EqualsHelper.buildHashCode("a", 1) == EqualsHelper.buildHashCode(1, "a"));

        // ofStringEmpty treats only the empty string as absent, while ofStringBlank also treats
        // whitespace and null as absent and keeps the original untrimmed text.
        assertEquals(Optional.of(" "), Optionals.ofStringEmpty(" "));
        assertEquals(Optional.empty(), Optionals.ofStringEmpty(""));
        assertEquals(Optional.empty(), Optionals.ofStringBlank(" \t"));
        assertEquals(Optional.of(" a "), Optionals.ofStringBlank(" a "));
        assertEquals(Optional.empty(), Optionals.ofStringBlank(null));
    }

    @Test
    void namedThreadFactory() throws Exception {
        // The caller runs at maximum priority to show that created threads do not inherit the
        // caller's priority.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try {
            NamedThreadFactory factory = new NamedThreadFactory("worker-");
            Thread first = factory.newThread(() -> { });
            Thread second = factory.newThread(() -> { });
            // Each factory numbers its threads from 1, appending the number to the prefix.
            assertEquals("worker-1 worker-2", first.getName() + " " + second.getName());
            assertTrue(first.isDaemon());
            assertEquals(Thread.NORM_PRIORITY, first.getPriority());
            // The second constructor argument set to true produces non-daemon threads, where the
            // default is daemon threads.
            assertFalse(new NamedThreadFactory("user-", true).newThread(() -> { }).isDaemon());
        } finally {
            // Reset the priority so later tests on this thread do not run at maximum priority.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
    }

    @Test
    void db2Check() throws Exception {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:db2check");
        // An in-memory H2 source reports a product name that is not DB2, and a null source returns
        // false.
        assertFalse(DBUtils.isDb2Database(h2));
        assertFalse(DBUtils.isDb2Database(null));
        DataSource db2 = mock(DataSource.class, RETURNS_DEEP_STUBS);
        // Deep stubs let the whole chain from connection to metadata to product name be stubbed in
        // one call.
        when(db2.getConnection().getMetaData().getDatabaseProductName()).thenReturn("DB2/LINUXX8664");
        assertTrue(DBUtils.isDb2Database(db2));
        DataSource broken = mock(DataSource.class);
        when(broken.getConnection()).thenThrow(new SQLException("down"));
        // A connection failure is absorbed and reported as false instead of propagating the
        // SQLException.
        assertFalse(DBUtils.isDb2Database(broken));
    }
}
