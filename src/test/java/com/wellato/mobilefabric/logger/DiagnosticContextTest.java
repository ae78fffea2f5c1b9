/*
 * Tests the per-thread logging context that DiagnosticContext keeps in log4j's ThreadContext:
 * filling it from a servlet request, joining custom fields and a stage name into one combined
 * entry, refusing blank or reserved keys and values, and handing chosen entries to a worker thread
 * through AsyncLoggerContext. Requests are Mockito mocks, so every getter that is not stubbed
 * returns null. ThreadContext is cleared after each test because its map and stack belong to the
 * thread and would otherwise carry over to the next test run on it.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DiagnosticContextTest {

    @AfterEach
    void clearContext() {
        ThreadContext.clearAll();
    }

    @Test
    void addFromRequestPrefersTheAttributeOverTheHeader() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getAttribute("requestID")).thenReturn("attr-id");
        when(request.getHeader("X-Kony-RequestId")).thenReturn("header-id");
        when(request.getHeader("X-Kony-Device-SessionId")).thenReturn("device-1");

        // The request id comes from the requestID attribute while the header also holds a
        // different value, which shows the attribute is read first.
        DiagnosticContext.addFromRequest(request);

        assertEquals("attr-id", DiagnosticContext.getRequestId());
        assertEquals("device-1", DiagnosticContext.getDeviceSessionId());
        // The device session from the header is copied into a request attribute for later readers
        // of the request.
        verify(request).setAttribute("deviceSessionID", "device-1");
        // The id already came from the attribute, so no requestID attribute is written back.
        verify(request, never()).setAttribute(eq("requestID"), any());
    }

    @Test
    void addFromBlankRequestMakesARequestIdAndLeavesOutTheDeviceSession() {
        HttpServletRequest request = mock(HttpServletRequest.class);

        DiagnosticContext.addFromRequest(request);

        String requestId = DiagnosticContext.getRequestId();
        // Round-tripping through UUID.fromString checks that the made id is a canonical UUID
        // string, since fromString throws on malformed text and the printed form must equal the
        // original.
        assertEquals(requestId, UUID.fromString(requestId).toString());
        // A made id is stored on the request so later readers of the same request get the same id.
        verify(request).setAttribute("requestID", requestId);
        // With no device session header nothing is put under that key, yet the getter returns an
        // empty string rather than null.
        assertFalse(ThreadContext.containsKey("X-Kony-Device-SessionId"));
        assertEquals("", DiagnosticContext.getDeviceSessionId());
    }

    @Test
    void customFieldsStageAndRemove() {
        DiagnosticContext.addCustomFields("a", "1");
        DiagnosticContext.setStageName("auth");
        DiagnosticContext.setStageName("exec");
        // The second setStageName replaces the first stage instead of adding another pair, and
        // pairs are written as key=value joined by commas in the order they were added.
        assertEquals("a=1,stage=exec", ThreadContext.get("CustomFields"));
        DiagnosticContext.addCustomFields("b", null);
        DiagnosticContext.removeStageName();
        // A null value is kept and printed as the word null, and removeStageName drops only the
        // stage pair.
        assertEquals("a=1,b=null", ThreadContext.get("CustomFields"));
        assertNull(ThreadContext.get("stage"));
        // The combined entry's own name is refused as a custom key, as is a blank key; the named
        // setters refuse empty or null values.
        assertThrows(IllegalArgumentException.class, () -> DiagnosticContext.addCustomFields("CustomFields", "x"));
        assertThrows(IllegalArgumentException.class, () -> DiagnosticContext.addCustomFields(" ", "x"));
        assertThrows(IllegalArgumentException.class, () -> DiagnosticContext.setStageName(""));
        assertThrows(IllegalArgumentException.class, () -> DiagnosticContext.setRequestId(""));
        assertThrows(IllegalArgumentException.class, () -> DiagnosticContext.setDeviceSessionId((String) null));
        DiagnosticContext.setDeviceSessionId("d");
        // remove takes out the ids and the combined custom-field entry, leaving nothing in the
        // map.
        DiagnosticContext.remove();
        assertTrue(ThreadContext.isEmpty());
    }

    @Test
    void asyncLoggerContextHandsTheContextToAnotherThread() throws Exception {
        DiagnosticContext.setRequestId("r1");
        DiagnosticContext.setDeviceSessionId("d1");
        ThreadContext.push("ndc-top");
        ThreadContext.put("lvl", "DEBUG");
        ThreadContext.put("other", "not copied");
        // create takes the names of extra keys to carry; the request and device ids are carried
        // without being named, while an unnamed key such as other is not.
        AsyncLoggerContext context = AsyncLoggerContext.create("lvl");
        String[] seen = new String[2];

        // The worker starts with an empty context; apply installs the captured entries and stack
        // on it, and clear takes them off again.
        Thread worker = new Thread(() -> {
            context.apply();
            seen[0] = ThreadContext.getImmutableContext() + " " + ThreadContext.peek();
            context.clear();
            seen[1] = ThreadContext.getImmutableContext() + " " + ThreadContext.getDepth();
        });
        worker.start();
        // join waits for the worker, which also makes its writes to seen visible to this thread.
        worker.join();

        // The captured stack top must arrive too, since peek on the worker prints ndc-top after
        // the map.
        assertTrue(seen[0].contains("X-Kony-RequestId=r1") && seen[0].contains("X-Kony-Device-SessionId=d1")
                && seen[0].contains("lvl=DEBUG") && seen[0].endsWith(" ndc-top"), seen[0]);
        assertFalse(seen[0].contains("other"));
        // After clear both are empty: the map prints as {} and the stack depth is 0.
        assertEquals("{} 0", seen[1]);
    }
}
