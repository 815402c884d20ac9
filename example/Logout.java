/*
 * Builds a ScribeJava OAuth 2.0 service for one Keycloak realm from the command-line arguments,
 * then revokes each refresh token given after the first four and prints one result line per token.
 */
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;
import eu.raldenix.client.oidc.KeycloakApi20;

/**
 * Logs refresh tokens out of a Keycloak realm.
 * Arguments: BASE_URL REALM CLIENT_ID CLIENT_SECRET REFRESH_TOKEN...
 */
public class Logout {

    public static void main(String[] args) throws Exception {
        OAuth20Service service = new ServiceBuilder(args[2]).apiSecret(args[3])
                .build(new KeycloakApi20(args[0], args[1]));
        // A failed revocation is printed and the loop continues, so one bad token does not stop
        // the rest.
        for (int i = 4; i < args.length; i++) {
            try {
                service.revokeToken(args[i]);
                System.out.println(args[i] + ": logged out");
            } catch (Exception e) {
                System.out.println(args[i] + ": " + e.getMessage());
            }
        }
    }
}
