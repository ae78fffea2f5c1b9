package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogManager;
import com.wellato.mobilefabric.util.restclient.CookiesUtil;
import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RestClient, CookiesUtil and JSONHelper against a live HTTP server on 127.0.0.1. */
class RestClientTest {

    private static HttpServer server;
    private static String url;
    /**
     * The handler runs on the server's thread while the test thread reads these, hence volatile;
     * each holds only the latest request.
     */
    private static volatile String method;
    private static volatile String path;
    private static volatile Headers headers;
    private static volatile String body;
    /**
     * Requests handled since the last reset in clearContext.
     */
    private static volatile int hits;

    /**
     * JUnit makes a new test instance per test method by default, so each test gets its own
     * client.
     */
    private final RestClient client = new RestClient();

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 makes the system pick a free port, and the real port is read back into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", RestClientTest::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @AfterEach
    void clearContext() {
        ThreadContext.clearAll();
        // hits goes back to zero after each test so retry counts start fresh.
        hits = 0;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        hits++;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().toString();
        headers = exchange.getRequestHeaders();
        // The request body is read in full before the response is sent.
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Headers out = exchange.getResponseHeaders();
        String text = "{\"name\":\"n\",\"nested\":{\"list\":[1,\"two\"]}}";
        // Unless a path below changes it, the answer is 200 with this small JSON object.
        int status = 200;
        out.add("Content-Type", "application/json");
        switch (exchange.getRequestURI().getPath()) {
        case "/timeout":
            status = 504;
            break;
        case "/redirect":
            status = 302;
            out.add("Location", "/target");
            break;
        case "/elsewhere":
            status = 302;
            // The same server under the host name localhost, so following this redirect leaves the
            // original host.
            out.add("Location", url.replace("127.0.0.1", "localhost") + "/basic");
            break;
        case "/loop":
            status = 302;
            // Points back at itself, so a client that keeps following never stops.
            out.add("Location", url + "/loop");
            break;
        case "/basic":
            // Answers 401 with a Basic challenge until a request carries an Authorization header.
            if (headers.getFirst("Authorization") == null) {
                status = 401;
                out.add("WWW-Authenticate", "Basic realm=\"test\"");
            }
            break;
        case "/cookies":
            out.add("Set-Cookie", "session=abc; Path=/");
            out.add("X-Other", "x");
            break;
        case "/array":
            text = "[{\"a\":1},2]";
            break;
        case "/pdf":
            out.set("Content-Type", "application/pdf");
            text = "%PDF";
            break;
        case "/missing":
            status = 404;
            break;
        case "/empty":
            status = 204;
            text = null;
            break;
        default:
        }
        // A length of -1 tells the server there is no response body, as a 204 needs.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, text == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void getWithQueryParametersBearerTokenAndContextHeaders() {
        // Query values are form-encoded, so the space in a b is sent as +.
        Response response = client.get(url + "/items", Map.of("q", "a b"), "token-1");

        assertEquals(200, response.getStatus());
        assertEquals("GET /items?q=a+b", method + " " + path);
        assertEquals("token-1", headers.getFirst("Authorization"));
        assertEquals("token-1", headers.getFirst("X-Kony-Authorization"));
        String requestId = DiagnosticContext.getRequestId();
        assertFalse(requestId.isEmpty());
        // The request id header is the context id, made by the client when the context had none,
        // followed by a semicolon and a one- or two-digit number.
        assertTrue(headers.getFirst("X-Kony-RequestId").matches(requestId + ";\\d{1,2}"));
        // The override header is sent only when the override key is present in ThreadContext.
        assertNull(headers.getFirst("X-Kony-Log-Level-Override"));

        ThreadContext.put(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, "DEBUG");
        // A list value repeats its key once per element, giving k=1&k=2.
        client.getWithQueryParamsWithMultipleKeysAndWithAdditionalHeaders(url + "/items", Map.of("k", List.of("1", "2")),
                Map.of("X-Extra", "e"));
        assertEquals("/items?k=1&k=2", path);
        assertEquals("e", headers.getFirst("X-Extra"));
        assertEquals("DEBUG", headers.getFirst("X-Kony-Log-Level-Override"));
        // The next call reuses the same id from the context.
        assertTrue(headers.getFirst("X-Kony-RequestId").startsWith(requestId + ";"));
    }

    @Test
    void postPutDeleteAndFormBodies() {
        client.post(url + "/items", "{\"a\":1}", "t");
        // A string body is sent as application/json.
        assertEquals("POST {\"a\":1} application/json", method + " " + body + " " + headers.getFirst("Content-Type"));
        client.put(url + "/items/1", "{\"b\":2}", "t");
        assertEquals("PUT {\"b\":2}", method + " " + body);
        client.delete(url + "/items/1", "{\"c\":3}", "t");
        assertEquals("DELETE {\"c\":3}", method + " " + body);
        // The builder form needs execute; the delete goes out as a POST carrying DELETE in the
        // method override header.
        client.deleteViaPostWithURL(url + "/items/1").execute();
        assertEquals("POST DELETE", method + " " + headers.getFirst(RestClient.X_HTTP_METHOD_OVERRIDE));
        client.postEntity(url + "/form", HttpEntityBuilder.urlEncodedFormEntity("a", "1", "b", "x y"));
        // Form fields are URL-encoded in the given order, with the space in x y sent as +.
        assertEquals("a=1&b=x+y", body);
        assertTrue(headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    void retriesOnlyOnTimeout() {
        // A 504 is retried until three tries are used and the last 504 is returned, while a 200 is
        // returned after one try.
        assertEquals(504, client.getWithURL(url + "/timeout").withTriesForTimeout(3).execute().getStatus());
        assertEquals(3, hits);
        hits = 0;
        assertEquals(200, client.getWithURL(url + "/items").withTriesForTimeout(3).execute().getStatus());
        assertEquals(1, hits);
    }

    @Test
    void redirectsAndBasicAuth() {
        // The redirect is followed, so the last request the server saw was for /target.
        assertEquals(200, client.postNoAuth(url + "/redirect", "{}").getStatus());
        assertEquals("/target", path);
        // With redirects turned off the 302 is returned as it came.
        Response notFollowed = client.getWithURL(url + "/redirect").withRedirectsEnabled(false).execute();
        assertEquals(302, notFollowed.getStatus());
        assertEquals(200, client.postBasicAuth(url + "/basic", "{}", "user", "pass").getStatus());
        // The credentials arrive as Basic with user:pass in base64.
        assertEquals("Basic dXNlcjpwYXNz", headers.getFirst("Authorization"));
        // After the redirect to another host the credentials are not sent, so the last request had
        // no Authorization and the answer is 401.
        assertEquals(401, client.postBasicAuth(url + "/elsewhere", "{}", "user", "pass").getStatus());
        assertNull(headers.getFirst("Authorization"));
        // The endless loop ends in a 500 response whose entity text mentions redirects, not an
        // exception.
        Response loop = client.postNoAuth(url + "/loop", "{}");
        assertEquals(500, loop.getStatus());
        assertTrue(((String) loop.getEntity()).contains("redirects"), (String) loop.getEntity());
    }

    @Test
    void cookiesHeadersDownloadsAndFailures() throws Exception {
        Response cookies = client.getNoAuth(url + "/cookies", null, true);
        // This call returns only Set-Cookie, rewritten with Version=1 and HttpOnly and without
        // Path, and leaves out other headers such as X-Other.
        assertEquals(List.of("session=abc;Version=1;HttpOnly"), cookies.getHeaders().get("Set-Cookie"));
        assertNull(cookies.getHeaders().get("X-Other"));
        assertEquals(Map.of("session", "abc"), CookiesUtil.fetchCookiesFromResponse(cookies));
        Response.ResponseBuilder builder = Response.ok();
        CookiesUtil.copyCookiesToResponseBuilder(builder, cookies);
        assertEquals(cookies.getHeaders().get("Set-Cookie"), builder.build().getHeaders().get("Set-Cookie"));
        // withHeadersInResponse(true) passes every header through unchanged.
        Response all = client.getWithURL(url + "/cookies").withHeadersInResponse(true).execute();
        assertEquals("x", all.getHeaderString("X-Other"));
        assertEquals("session=abc; Path=/", all.getHeaderString("Set-Cookie"));

        // A PDF content type gives the body as a byte array instead of text.
        assertArrayEquals("%PDF".getBytes(StandardCharsets.UTF_8), (byte[]) client.get(url + "/pdf").getEntity());

        int closedPort;
        // A server socket is opened and closed at once to get a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Response refused = client.get("http://127.0.0.1:" + closedPort + "/x");
        // A refused connection becomes a 500 response carrying the error text rather than an
        // exception.
        assertEquals(500, refused.getStatus());
        assertTrue(((String) refused.getEntity()).contains("refused"), (String) refused.getEntity());
    }

    @Test
    void jsonHelperReadsResponseBodies() {
        JSONReaderObject object = JSONHelper.getJsonObjectFromResponseBody(client.get(url + "/items"));
        assertEquals("two", object.getObject("nested").getArray("list").getString(1));
        assertEquals(2, JSONHelper.getJsonArrayFromResponseBody(client.get(url + "/array")).size());
        // A 204 with no body gives an empty object.
        assertTrue(JSONHelper.getJsonObjectFromResponseBody(client.get(url + "/empty")).isEmpty());
        // A 404 becomes MobileFabricRuntimeException with the message Entity not found and status
        // 500, not 404.
        MobileFabricRuntimeException notFound = assertThrows(MobileFabricRuntimeException.class,
                () -> JSONHelper.getJsonObjectFromResponseBody(client.get(url + "/missing")));
        assertEquals("Entity not found", notFound.getMessage());
        assertEquals(500, notFound.getHttpStatusCode());
        // A null response also throws with status 500.
        assertEquals(500, assertThrows(MobileFabricRuntimeException.class,
                () -> JSONHelper.getJsonArrayFromResponseBody(null)).getHttpStatusCode());
    }
}
