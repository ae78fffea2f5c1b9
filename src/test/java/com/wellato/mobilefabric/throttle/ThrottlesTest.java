/*
 * Tests throttles that count calls per identifier in one-minute windows: a fixed limit whose clock
 * is read from a test field, a throttle with no limit, and one whose limit is looked up per
 * identifier. A call over the limit throws ThrottleException with a formatted message, and counts
 * start over in the next minute.
 */
package com.wellato.mobilefabric.throttle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ThrottlesTest {

    private static final long MINUTE = 60_000L;
    /**
     * Five seconds into minute 1000, so the window start shown in the message is exactly 1000
     * minutes after the epoch.
     */
    private static long now = 1_000 * MINUTE + 5_000;

    @Test
    void fixedLimitPerIdentifierAndMinute() throws Exception {
        Throttle<String> throttle = new FixedLimitThrottle<String>(Throttles.IP_EXCEPTION_MESSAGE_FORMAT, 2) {
            @Override
            protected long getCurrentTimeInMillis() {
                return now;
            }
        };
        throttle.check("tenant/app/10.0.0.1");
        throttle.check("tenant/app/10.0.0.1");
        throttle.check("other");
        ThrottleException e = assertThrows(ThrottleException.class, () -> throttle.check("tenant/app/10.0.0.1"));
        // The message names the last segment of the identifier as the address and prints the
        // window start, not the call time, in the default time zone.
        assertEquals("Rate Limit per IP has been exceeded by the address 10.0.0.1 at "
                + new SimpleDateFormat("MMM dd yyyy HH:mm").format(new Date(1_000 * MINUTE))
                + ". Please contact your administrator for more details.", e.getMessage());
        // The refused third call is not counted: that identifier stays at 2, and other has 1.
        assertEquals(Map.of("tenant/app/10.0.0.1", 2, "other", 1), throttle.getCountsPerMinuteByIdentifier());

        // One minute later the count starts over, so two more calls pass before the third is
        // refused.
        now += MINUTE;
        throttle.check("tenant/app/10.0.0.1");
        throttle.check("tenant/app/10.0.0.1");
        assertThrows(ThrottleException.class, () -> throttle.check("tenant/app/10.0.0.1"));
    }

    @Test
    void noLimitAndVariableLimit() throws Exception {
        Throttle<String> none = Throttles.newNoLimit();
        for (int i = 0; i < 100; i++) {
            none.check("a");
        }
        AtomicInteger asked = new AtomicInteger();
        Throttle<String> variable = Throttles.newVariableLimit(Throttles.APP_EXCEPTION_MESSAGE_FORMAT,
                id -> {
                    asked.incrementAndGet();
                    // app has a limit of 1, and any other identifier gets null, meaning no limit
                    // is set.
                    return id.equals("app") ? 1 : null;
                });
        variable.check("app");
        assertThrows(ThrottleException.class, () -> variable.check("app"));
        // An identifier without a limit is refused with this message rather than let through.
        assertEquals("Throttle limit not set", assertThrows(ThrottleException.class, () -> variable.check("x")).getMessage());
        // The limit is asked for on each check, three checks in all, so nothing is cached between
        // calls.
        assertEquals(3, asked.get());
    }
}
