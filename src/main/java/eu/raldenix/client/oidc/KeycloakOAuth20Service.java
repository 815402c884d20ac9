/*
 * Sends a token revocation to the API's revoke endpoint as a POST that carries the token in a
 * refresh_token parameter, which serves as logout. Both revokeToken variants build their request
 * through createRevokeTokenRequest. The blocking variant checks the response status inline. The
 * asynchronous variant hands the response to KeycloakRevokeResponseConverter, which calls back
 * into checkForErrorRevokeToken. Endpoint and status logging go through the logger held by
 * keycloakApi20.
 */
package eu.raldenix.client.oidc;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.model.OAuthAsyncRequestCallback;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.github.scribejava.core.revoke.TokenTypeHint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class KeycloakOAuth20Service extends OAuth20Service {

    final KeycloakApi20 keycloakApi20;

    KeycloakOAuth20Service(KeycloakApi20 keycloakApi20, DefaultApi20 api,
            String apiKey, String apiSecret, String callback,
            String defaultScope, String responseType,
            OutputStream debugStream, String userAgent, HttpClientConfig config,
            HttpClient httpClient) {
        super(api, apiKey, apiSecret, callback, defaultScope, responseType, debugStream, userAgent, config, httpClient);
        // Within this code it is used only for its logger, here and in the converter.
        this.keycloakApi20 = keycloakApi20;
    }

    protected OAuthRequest createRevokeTokenRequest(final String tokenToRevoke,
            final TokenTypeHint tokenTypeHint) {
        final String endpoint = getApi().getRevokeTokenEndpoint();
        keycloakApi20.logger.debug("Logout endpoint = {}", endpoint);
        final OAuthRequest request = new OAuthRequest(Verb.POST, endpoint);
        // Credentials are attached by the client authentication the API is configured with, so
        // they may go in a header or among the body parameters.
        getApi().getClientAuthentication().addClientAuthentication(request, getApiKey(), getApiSecret());
        // the logout endpoint takes the token as a refresh_token parameter
        request.addParameter("refresh_token", tokenToRevoke);
        logRequestWithParams("revoke token", request);
        return request;
    }

    public Future<Void> revokeToken(String tokenToRevoke, OAuthAsyncRequestCallback<Void> callback, TokenTypeHint tokenTypeHint) {
        final OAuthRequest request = createRevokeTokenRequest(tokenToRevoke, tokenTypeHint);
        // The converter closes the response and applies the same status check as the blocking
        // variant, so errors surface through the returned Future.
        return execute(request, callback, new KeycloakRevokeResponseConverter(this));
    }

    @Override
    public void revokeToken(String tokenToRevoke, TokenTypeHint tokenTypeHint) throws IOException, InterruptedException, ExecutionException {
        final OAuthRequest request = createRevokeTokenRequest(tokenToRevoke, tokenTypeHint);
        // The try-with-resources block closes the response even when the status check throws.
        try (Response response = execute(request)) {
            checkForErrorRevokeToken(response);
        }
    }

    final void checkForErrorRevokeToken(Response response) throws IOException {
        keycloakApi20.logger.debug("Logout response status code = {}", response.getCode());
        // Only 200 and 204 count as success. A 400, for example, goes to generateError, which
        // builds an error from the response body and throws it.
        if (response.getCode() != 200 && response.getCode() != 204) {
            OAuth2AccessTokenJsonExtractor.instance().generateError(response);
        }
    }

}
