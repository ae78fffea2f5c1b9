/*
 * Tests static HTTP helpers: status classes, URL joining, the downloadable content-type check,
 * reading or making the request id, picking an auth token from headers, an OAuth value or a
 * cookie, and finding the client address from forwarding headers before the socket. Headers are
 * built as MultivaluedMaps and the servlet request is a Mockito mock.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.jupiter.api.Test;

class HttpUtilTest {

    /**
     * Takes names and values in alternating order, so the argument count must be even.
     */
    private static MultivaluedMap<String, String> map(String... namesAndValues) {
        MultivaluedMap<String, String> map = new MultivaluedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    @Test
    void statusAndUrlHelpers() {
        // 204 counts as success while a 302 redirect does not, and 500 counts as an error.
        assertTrue(HttpUtil.isSuccess(204, "call"));
        assertFalse(HttpUtil.isSuccess(302, "call"));
        assertTrue(HttpUtil.isError(500, "call"));
        assertEquals("http://h/base/api/x", HttpUtil.joinUrl("http://h/base//", "/api/x"));
        // Parameters after the media type do not matter: PDF counts as downloadable and JSON does
        // not.
        assertTrue(HttpUtil.isDownloadable("application/pdf; charset=UTF-8"));
        assertFalse(HttpUtil.isDownloadable("application/json"));
    }

    @Test
    void requestIdIsReadOrMadeAndWrittenBack() {
        assertEquals("r1", HttpUtil.getKonyRequestId(map("X-Kony-RequestId", "r1")));
        // An empty id counts as missing: a new 36-character id is made and written back into the
        // same headers.
        MultivaluedMap<String, String> headers = map("X-Kony-RequestId", "");
        String made = HttpUtil.getKonyRequestId(headers);
        assertEquals(36, made.length());
        assertEquals(made, headers.getFirst("X-Kony-RequestId"));
    }

    @Test
    void authTokenFromHeadersOAuthOrCookies() {
        // The custom authorization header wins over Authorization unless it is empty.
        assertEquals("k", HttpUtil.getAuthToken(map("Authorization", "a", "X-Kony-Authorization", "k")));
        assertEquals("a", HttpUtil.getAuthToken(map("Authorization", "a", "X-Kony-Authorization", "")));
        // An OAuth header yields the quoted oauth_token value; without such a value the header is
        // returned whole.
        assertEquals("abc", HttpUtil.getAuthToken(map("Authorization", "OAuth oauth_token=\"abc\", oauth_version=\"1.0\"")));
        assertEquals("OAuth other", HttpUtil.getAuthToken(map("Authorization", "OAuth other")));
        assertNull(HttpUtil.getAuthToken(map()));
        // claims_token from the second map or from a cookie is used only when the headers carry no
        // token.
        assertEquals("c1", HttpUtil.getAuthToken(map(), map("claims_token", "c1")));
        assertEquals("h", HttpUtil.getAuthToken(map("Authorization", "h"), map("claims_token", "c1")));
        assertEquals("c2", HttpUtil.getAuthToken(map(), Map.of("claims_token", new Cookie("claims_token", "c2"))));
        assertNull(HttpUtil.getAuthToken(map(), Map.<String, Cookie>of()));
    }

    @Test
    void remoteAddressFromForwardingHeadersThenSocket() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRemoteAddr()).thenReturn("10.0.0.9");
        assertEquals("10.0.0.9", HttpUtil.getRemoteAddress(request));
        // A header value of unknown is skipped, and from a comma list only the first address is
        // taken.
        when(request.getHeader("X-Forwarded-For")).thenReturn("unknown");
        when(request.getHeader("Proxy-Client-IP")).thenReturn("1.2.3.4, 5.6.7.8");
        assertEquals("1.2.3.4", HttpUtil.getRemoteAddress(request));
        // X-Forwarded-For is checked before Proxy-Client-IP, and a space-separated list also
        // yields its first entry.
        when(request.getHeader("X-Forwarded-For")).thenReturn("9.9.9.9 8.8.8.8");
        assertEquals("9.9.9.9", HttpUtil.getRemoteAddress(request));
    }
}
