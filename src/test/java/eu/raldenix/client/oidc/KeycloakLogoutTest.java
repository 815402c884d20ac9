/*
 * Tests Keycloak token revocation against a MockWebServer. Before each test the server starts and
 * a service for realm "demo" is built against its root URL. Each test queues canned responses and
 * calls revokeToken blocking or asynchronously, then checks the recorded requests or the reported
 * errors. The server answers requests in the order responses were enqueued, so each test queues
 * one response per call it makes.
 */
package eu.raldenix.client.oidc;

import static org.junit.jupiter.api.Assertions.*;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;
import com.github.scribejava.core.model.OAuthAsyncRequestCallback;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.github.scribejava.core.oauth2.OAuth2Error;
import com.github.scribejava.core.revoke.TokenTypeHint;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Credentials;
import okhttp3.Headers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeycloakLogoutTest {

    /**
     * The 400 body carries the OAuth error code that the tests expect back as
     * OAuth2Error.INVALID_GRANT.
     */
    static final MockResponse NO_CONTENT = new MockResponse(204, Headers.of(), "");
    static final MockResponse INVALID_GRANT = new MockResponse(400, Headers.of(), "{\"error\":\"invalid_grant\"}");

    final MockWebServer server = new MockWebServer();
    OAuth20Service service;

    @BeforeEach
    void start() throws Exception {
        server.start();
        service = new ServiceBuilder("app").apiSecret("secret")
                .build(new KeycloakApi20(server.url("/").toString(), "demo"));
    }

    @AfterEach
    void stop() {
        server.close();
    }

    @Test
    void blockingRevokePostsTheRefreshTokenToTheLogoutEndpoint() throws Exception {
        server.enqueue(NO_CONTENT);
        // A 200 with an empty body must count as success as well as the 204.
        server.enqueue(new MockResponse(200, Headers.of(), ""));
        service.revokeToken("rt1");
        // The body checked below is still refresh_token=rt2, so the ACCESS_TOKEN hint is not sent
        // to the endpoint.
        service.revokeToken("rt2", TokenTypeHint.ACCESS_TOKEN);
        for (String token : new String[] {"rt1", "rt2"}) {
            RecordedRequest request = server.takeRequest();
            assertEquals("POST /auth/realms/demo/protocol/openid-connect/logout", request.getMethod() + " " + request.getTarget());
            // The client id and secret must arrive as HTTP Basic credentials rather than as form
            // fields.
            assertEquals(Credentials.basic("app", "secret"), request.getHeaders().get("Authorization"));
            assertEquals("refresh_token=" + token, request.getBody().utf8());
        }
    }

    @Test
    void otherStatusThrowsTheOAuthError() {
        server.enqueue(INVALID_GRANT);
        OAuth2AccessTokenErrorResponse error = assertThrows(OAuth2AccessTokenErrorResponse.class,
                () -> service.revokeToken("gone"));
        assertEquals(OAuth2Error.INVALID_GRANT, error.getError());
    }

    @Test
    void asyncRevokeReportsTheErrorToCallbackAndFuture() throws Exception {
        server.enqueue(INVALID_GRANT);
        server.enqueue(NO_CONTENT);
        CompletableFuture<Object> failed = new CompletableFuture<>();
        // The async call's future fails with the OAuth error as its cause, and the callback
        // receives that same instance.
        ExecutionException thrown = assertThrows(ExecutionException.class,
                () -> service.revokeToken("gone", into(failed), null).get());
        assertInstanceOf(OAuth2AccessTokenErrorResponse.class, thrown.getCause());
        assertSame(thrown.getCause(), failed.getNow(null));
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The second queued response, the 204, serves this call, so onCompleted records
        // "completed".
        service.revokeToken("live", into(done), null).get();
        assertEquals("completed", done.getNow(null));
        boolean[] closed = {false};
        // The close action sets the flag, so the assertion below proves the converter closes the
        // response even when it throws on a 400.
        Response error = new Response(400, "", Map.of(), InputStream.nullInputStream(), () -> closed[0] = true);
        assertThrows(Exception.class, () -> new KeycloakRevokeResponseConverter((KeycloakOAuth20Service) service).convert(error));
        assertTrue(closed[0]);
    }

    /**
     * Adapts a callback into a future: success completes it with "completed" and failure with the
     * Throwable itself, so tests can tell the two outcomes apart.
     */
    static OAuthAsyncRequestCallback<Void> into(CompletableFuture<Object> result) {
        return new OAuthAsyncRequestCallback<>() {
            public void onCompleted(Void response) {
                result.complete("completed");
            }

            public void onThrowable(Throwable t) {
                result.complete(t);
            }
        };
    }
}
