// A stand-in for a Keycloak server, not Keycloak itself: on 127.0.0.1 it serves only a realm's
// OpenID Connect logout endpoint, for trying the library here.
// Start: java stubs/KeycloakStandIn.java PORT CLIENT_ID CLIENT_SECRET REFRESH_TOKEN...
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KeycloakStandIn {

    public static void main(String[] args) throws Exception {
        String credentials = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(UTF_8));
        // Tokens are a fixed in-memory list, each accepted once; Keycloak instead validates the
        // refresh token it issued.
        Set<String> live = ConcurrentHashMap.newKeySet();
        live.addAll(List.of(args).subList(3, args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            int status = 204;
            String error = null;
            // Any path ending in the logout suffix is accepted whatever its realm, unlike
            // Keycloak, which serves only existing realms.
            if (!exchange.getRequestURI().getPath().endsWith("/protocol/openid-connect/logout")) {
                status = 404;
            } else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                error = "unauthorized_client";
            } else if (!body.startsWith("refresh_token=")
                    || !live.remove(URLDecoder.decode(body.substring(14).split("&")[0], UTF_8))) {
                status = 400;
                error = "invalid_grant";
            }
            byte[] json = error == null ? new byte[0] : ("{\"error\":\"" + error + "\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(status, json.length == 0 ? -1 : json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
    }
}
