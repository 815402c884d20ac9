/*
 * Describes one Keycloak realm to ScribeJava. It keeps the realm URL built from a base URL and
 * realm name, and it points token revocation at that realm's OpenID Connect logout endpoint.
 * Service creation is handed to KeycloakOAuth20Service, with this API passed in.
 */
package eu.raldenix.client.oidc;

import com.github.scribejava.apis.KeycloakApi;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ScribeJava API of one Keycloak realm; its services revoke tokens through the realm's OpenID
 * Connect logout endpoint.
 */
public class KeycloakApi20 extends KeycloakApi {

    final Logger logger = LoggerFactory.getLogger(KeycloakApi20.class);

    private final String realmUrl;

    public KeycloakApi20(String baseUrl, String realm) {
        // composeBaseUrlWithRealm comes from ScribeJava's KeycloakApi; in the test, the server
        // root and realm "demo" become a URL whose path ends in /auth/realms/demo.
        this(composeBaseUrlWithRealm(baseUrl, realm));
    }

    private KeycloakApi20(String realmUrl) {
        super(realmUrl);
        this.realmUrl = realmUrl;
    }

    @Override
    public String getRevokeTokenEndpoint() {
        // For the test's realm this gives /auth/realms/demo/protocol/openid-connect/logout, the
        // exact POST target the test asserts.
        return realmUrl + "/protocol/openid-connect/logout";
    }

    @Override
    public OAuth20Service createService(String apiKey, String apiSecret, String callback, String defaultScope,
            String responseType, OutputStream debugStream, String userAgent, HttpClientConfig httpClientConfig,
            HttpClient httpClient) {
        // Every service built from this API is a KeycloakOAuth20Service, which is why the test can
        // cast its service to that type.
        return new KeycloakOAuth20Service(this, this, apiKey, apiSecret, callback, defaultScope, responseType,
                debugStream, userAgent, httpClientConfig, httpClient);
    }
}
