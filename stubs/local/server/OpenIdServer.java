/* Stand-in for the sign-in server: an OpenID Connect issuer (Keycloak-like realm) that the app reaches through
 * AppAuth (pl.torvitec.auth). Its issuer URL, returned by start(), goes into the app's "openIdIssuer" setting.
 * AppAuth only talks https and only accepts an https issuer, so this one serves HTTPS with a self-signed
 * certificate for 127.0.0.1 (made once per JVM with the JDK's keytool); start() makes this JVM's
 * HttpsURLConnection trust it (on top of the usual CAs).
 * - The authorization endpoint is where a browser would show the sign-in page: it answers at once with a
 *   302 to redirect_uri?code=..&state=.. for the user set by signInAs(..), or with error=access_denied
 *   when no user is set. redirectFrom(url) makes that request as a browser would and returns the redirect.
 * - Token endpoint: authorization_code (with PKCE check) and refresh_token grants; ID tokens are HS256 JWTs.
 * - userinfo (sub, name, email, preferred_username), end session (302 to post_logout_redirect_uri, ends the
 *   session's tokens), an empty JWKS, and a plain account page at the root.
 * - userIdFor(token) tells the other stand-ins whose access token it is (null: not issued here or no longer
 *   valid). */
package local.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Serves an in-memory OpenID Connect provider over HTTPS: handle routes realm paths to the
 * discovery, authorize, token, userinfo and end-session handlers, which share three maps keyed by
 * random tokens. authorize stores a Grant under a one-time code for the user set by signInAs.
 * token consumes that code, or looks up a refresh token, and records a Token expiring after
 * ACCESS_TOKEN_SECONDS under a fresh access token. userIdFor and userInfo accept only unexpired
 * entries of that map, and endSession removes a session's refresh and access tokens by its sid.
 * create makes the server with a certificate generated once per JVM and installs a client trust
 * for it, so start must run before the app's HTTPS calls or redirectFrom can reach it.
 */
public class OpenIdServer extends LocalServer {

    private static final String REALM = "/realms/test";
    private static final String OIDC = REALM + "/protocol/openid-connect";
    private static final long ACCESS_TOKEN_SECONDS = 300;
    private static KeyStore keyStore;

    private record User(String id, String name, String email) {
    }

    /** What a sign-in produced: a code waiting for its token request, then a session with its tokens. */
    private record Grant(String sessionId, User user, String clientId, String redirectUri, String nonce,
                         String challenge, String challengeMethod, String scope) {
    }

    private record Token(String sessionId, User user, long expiresAt) {
    }

    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private volatile User user;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();

    public OpenIdServer() {
        random.nextBytes(secret);
    }

    /** The user who signs in when the app opens the sign-in page. */
    public OpenIdServer signInAs(String userId, String name, String email) {
        user = new User(userId, name, email);
        return this;
    }

    /** The user id of a valid access token issued here, or null. */
    public String userIdFor(String accessToken) {
        Token token = accessToken == null ? null : accessTokens.get(accessToken);
        return token != null && token.expiresAt() > System.currentTimeMillis() ? token.user().id() : null;
    }

    public boolean validAccessToken(String accessToken) {
        return userIdFor(accessToken) != null;
    }

    /** Returns the issuer URL (https://127.0.0.1:PORT/realms/test), the value of the app's "openIdIssuer". */
    @Override
    public synchronized String start(LocalServer... alongside) {
        super.start(alongside);
        return issuer();
    }

    public String issuer() {
        return "https://127.0.0.1:" + port() + REALM;
    }

    /**
     * Does what the browser does with the app's authorization (or end-session) request URL: returns the URL
     * this server redirects it to (the app's redirect URI with code and state, or with an error).
     */
    public String redirectFrom(String requestUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            if (connection.getResponseCode() != 302) {
                throw new IOException("No redirect: HTTP " + connection.getResponseCode());
            }
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected HttpServer create(InetSocketAddress address) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
        return server;
    }

    @Override
    protected void mount(HttpServer server) {
        server.createContext("/", guarded(this::handle));
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case REALM + "/.well-known/openid-configuration" -> discovery(exchange);
            case OIDC + "/auth" -> authorize(exchange);
            case OIDC + "/token" -> token(exchange);
            case OIDC + "/userinfo" -> userInfo(exchange);
            case OIDC + "/logout" -> endSession(exchange);
            case OIDC + "/certs" -> send(exchange, 200, Map.of("keys", List.of()));
            case "/", REALM + "/account" -> sendText(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>Account console</body></html>");
            default -> error(exchange, 404, "not_found");
        }
    }

    private void discovery(HttpExchange exchange) throws IOException {
        String issuer = issuer();
        ObjectNode doc = MAPPER.createObjectNode()
                .put("issuer", issuer)
                .put("authorization_endpoint", issuer + "/protocol/openid-connect/auth")
                .put("token_endpoint", issuer + "/protocol/openid-connect/token")
                .put("userinfo_endpoint", issuer + "/protocol/openid-connect/userinfo")
                .put("end_session_endpoint", issuer + "/protocol/openid-connect/logout")
                .put("jwks_uri", issuer + "/protocol/openid-connect/certs");
        doc.putPOJO("response_types_supported", List.of("code"));
        doc.putPOJO("subject_types_supported", List.of("public"));
        doc.putPOJO("id_token_signing_alg_values_supported", List.of("HS256"));
        doc.putPOJO("scopes_supported", List.of("openid", "profile", "email", "offline_access"));
        doc.putPOJO("grant_types_supported", List.of("authorization_code", "refresh_token"));
        doc.putPOJO("code_challenge_methods_supported", List.of("plain", "S256"));
        doc.putPOJO("token_endpoint_auth_methods_supported", List.of("none"));
        send(exchange, 200, doc);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String redirectUri = q.get("redirect_uri");
        // Any client_id and any redirect_uri are accepted here, whereas an OpenID Connect provider
        // only redirects to a URI registered for a known client.
        if (redirectUri == null || q.get("client_id") == null) {
            error(exchange, 400, "invalid_request");
            return;
        }
        String state = q.containsKey("state") ? "&state=" + enc(q.get("state")) : "";
        String separator = redirectUri.contains("?") ? "&" : "?";
        User current = user;
        if (!"code".equals(q.get("response_type"))) {
            redirect(exchange, redirectUri + separator + "error=unsupported_response_type" + state);
        } else if (current == null) {
            redirect(exchange, redirectUri + separator + "error=access_denied" + state);
        } else {
            String code = newToken();
            codes.put(code, new Grant(UUID.randomUUID().toString(), current, q.get("client_id"), redirectUri,
                    q.get("nonce"), q.get("code_challenge"), q.getOrDefault("code_challenge_method", "plain"), q.get("scope")));
            redirect(exchange, redirectUri + separator + "code=" + code + state);
        }
    }

    private void token(HttpExchange exchange) throws Exception {
        Map<String, String> form = query(body(exchange));
        String clientId = form.get("client_id");
        Grant grant;
        String nonce = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            // Codes never expire in this stub, whereas OAuth 2.0 expects authorization codes to be
            // short-lived.
            grant = codes.remove(form.getOrDefault("code", ""));
            if (grant == null || !grant.clientId().equals(clientId)
                    || !grant.redirectUri().equals(form.get("redirect_uri"))
                    || !pkceMatches(grant, form.get("code_verifier"))) {
                error(exchange, 400, "invalid_grant");
                return;
            }
            nonce = grant.nonce();
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            grant = refreshTokens.get(form.getOrDefault("refresh_token", ""));
            if (grant == null || !grant.clientId().equals(clientId)) {
                error(exchange, 400, "invalid_grant");
                return;
            }
        } else {
            error(exchange, 400, "unsupported_grant_type");
            return;
        }
        String refreshToken = form.get("refresh_token");
        if (refreshToken == null) {
            refreshToken = newToken();
            refreshTokens.put(refreshToken, grant);
        }
        String accessToken = newToken();
        long now = System.currentTimeMillis();
        accessTokens.put(accessToken, new Token(grant.sessionId(), grant.user(), now + ACCESS_TOKEN_SECONDS * 1000));
        ObjectNode response = MAPPER.createObjectNode()
                .put("access_token", accessToken)
                .put("token_type", "Bearer")
                .put("expires_in", ACCESS_TOKEN_SECONDS)
                .put("refresh_token", refreshToken)
                .put("id_token", idToken(grant, nonce, now / 1000));
        if (grant.scope() != null) {
            response.put("scope", grant.scope());
        }
        send(exchange, 200, response);
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String token = bearer(exchange);
        Token info = token == null || userIdFor(token) == null ? null : accessTokens.get(token);
        if (info == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            error(exchange, 401, "invalid_token");
            return;
        }
        User u = info.user();
        send(exchange, 200, MAPPER.createObjectNode().put("sub", u.id()).put("name", u.name())
                .put("email", u.email()).put("preferred_username", u.email() != null ? u.email() : u.id()));
    }

    /** Ends the session named by id_token_hint: its refresh token and access tokens stop working. */
    private void endSession(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            q.putAll(query(body(exchange)));
        }
        String hint = q.get("id_token_hint");
        if (hint != null) {
            String[] parts = hint.split("\\.");
            if (parts.length >= 2) {
                // The hint's payload is read for sid without checking its signature or issuer,
                // whereas a provider must validate that it issued the hint before ending a
                // session.
                String sid = MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1])).path("sid").asText(null);
                if (sid != null) {
                    refreshTokens.values().removeIf(g -> g.sessionId().equals(sid));
                    accessTokens.values().removeIf(t -> t.sessionId().equals(sid));
                }
            }
        }
        String target = q.get("post_logout_redirect_uri");
        if (target == null) {
            sendText(exchange, 200, "text/html; charset=utf-8", "<html><body>Signed out</body></html>");
        } else {
            String state = q.containsKey("state") ? (target.contains("?") ? "&" : "?") + "state=" + enc(q.get("state")) : "";
            redirect(exchange, target + state);
        }
    }

    private String idToken(Grant grant, String nonce, long nowSeconds) throws Exception {
        ObjectNode claims = MAPPER.createObjectNode()
                .put("iss", issuer())
                .put("sub", grant.user().id())
                .put("aud", grant.clientId())
                .put("azp", grant.clientId())
                .put("exp", nowSeconds + ACCESS_TOKEN_SECONDS)
                .put("iat", nowSeconds)
                .put("sid", grant.sessionId())
                .put("name", grant.user().name())
                .put("email", grant.user().email());
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(MAPPER.writeValueAsBytes(claims));
        // The signing key is a random per-instance secret that is never published (certs returns
        // no keys), whereas OpenID Connect keys HS256 ID tokens with the client's secret, so a
        // client cannot verify these signatures.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean pkceMatches(Grant grant, String verifier) throws Exception {
        if (grant.challenge() == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        String computed = "S256".equals(grant.challengeMethod())
                ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))
                : verifier;
        return computed.equals(grant.challenge());
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Server side: the self-signed key; client side: trusts it besides the JVM's usual CAs. */
    private static synchronized SSLContext tls(boolean server) throws IOException {
        try {
            if (keyStore == null) {
                keyStore = selfSignedKeyStore();
            }
            // The JVM's first TLS provider: under Robolectric that is Conscrypt, and once it is installed
            // the JDK's own TLS classes no longer initialise.
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, "changeit".toCharArray());
                context.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                defaults.init((KeyStore) null);
                KeyStore trusted = KeyStore.getInstance("PKCS12");
                trusted.load(null, null);
                trusted.setCertificateEntry("local-openid", keyStore.getCertificate("local"));
                int i = 0;
                for (X509Certificate ca : ((X509TrustManager) defaults.getTrustManagers()[0]).getAcceptedIssuers()) {
                    trusted.setCertificateEntry("ca" + i++, ca);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                context.init(null, tmf.getTrustManagers(), null);
            }
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static KeyStore selfSignedKeyStore() throws Exception {
        File dir = Files.createTempDirectory("local-openid").toFile();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, "changeit".toCharArray());
        }
        file.delete();
        dir.delete();
        return store;
    }
}
