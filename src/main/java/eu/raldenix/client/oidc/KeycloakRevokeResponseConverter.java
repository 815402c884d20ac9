/*
 * Turns a finished asynchronous revoke response into a Void result by reusing the service's status
 * check, so failed revocations surface as exceptions.
 */
package eu.raldenix.client.oidc;

import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;

import java.io.IOException;

class KeycloakRevokeResponseConverter implements OAuthRequest.ResponseConverter<Void> {

    final KeycloakOAuth20Service service;

    KeycloakRevokeResponseConverter(KeycloakOAuth20Service service) {
        this.service = service;
    }

    @Override
    public Void convert(Response response) throws IOException {
        // The response is closed whether the check passes and null is returned or the check
        // throws.
        try (response) {
            service.checkForErrorRevokeToken(response);
        }
        return null;
    }
}
