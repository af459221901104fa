// Stands in for the outside sign-in services the app talks to: Google sign-in, Google OAuth token
// endpoint and Google Contacts; Yahoo YConnect (authorization page, userinfo, keys); Microsoft
// sign-in (authorize page, keys) and the card service's web quick-start pages for Microsoft
// (/settings/Microsoft, Settings.html). Served by CardServer under the base URL the app gets as the
// system property thebcm.standins. Id tokens are RS256 JWTs signed with a key made on first use; only
// tokens issued here verify in quick_start.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.CardServer.*;

class SignInStandIns {
    /** A signed-in user of one provider. */
    static class Identity {
        String provider, sub, email, nonce, accessToken;
    }

    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private final CardServer server;
    private KeyPair key;
    /** Issued tokens by kind: "google:" user id, "code:", "refresh:", "access:", "id:" (JWT), "web:" (cookie msuser). */
    private final Map<String, Identity> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> contacts = new HashMap<>();

    SignInStandIns(CardServer server) {
        this.server = server;
    }

    void addContact(String accountEmail, String name, String email) {
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("name", name);
        c.addProperty("email", email);
        contacts.computeIfAbsent(accountEmail, k -> new ArrayList<>()).add(c);
    }

    /** POST /service/quick_start/: the id token must be one issued here (HTTP 401 otherwise), then the quick-start rule. */
    JsonObject quickStart(JsonObject q) {
        String provider = str(q, "provider");
        Identity i = tokens.get((provider.equals("google") ? "google:" : "id:") + str(q, "idToken"));
        if (i == null || !i.provider.equals(provider) || provider.equals("yahoo") && !str(q, "accessToken").equals(i.accessToken)
                || !str(q, "nonce").isEmpty() && !str(q, "nonce").equals(i.nonce)) {
            throw new Reply(401);
        }
        return quickStartResult(q.has("termOfService") && q.get("termOfService").getAsBoolean());
    }

    void handle(HttpExchange ex, String[] p, byte[] body) throws IOException, GeneralSecurityException {
        String path = String.join("/", p);
        Map<String, String> q = query(ex);
        switch (path) {
            // The e-mail posted in the form is taken as signed in at once, with no password or
            // consent step, unlike Google sign-in, which authenticates the account before it
            // returns an id token and code.
            case "google/signin": {
                Identity i = identity("google", form(body).get("email"), null);
                tokens.put("google:" + i.sub, i);
                String code = newId();
                tokens.put("code:" + code, i);
                JsonObject r = new JsonObject();
                r.addProperty("id", i.sub);
                r.addProperty("email", i.email);
                r.addProperty("displayName", i.email.replaceFirst("@.*", ""));
                r.addProperty("idToken", idToken(i, "google"));
                r.addProperty("serverAuthCode", code);
                json(ex, r);
                return;
            }
            case "google/token": {
                Map<String, String> f = form(body);
                boolean byCode = "authorization_code".equals(f.get("grant_type"));
                Identity i = byCode ? tokens.remove("code:" + f.get("code")) : tokens.get("refresh:" + f.get("refresh_token"));
                if (i == null) {
                    throw new Reply(400);
                }
                JsonObject r = new JsonObject();
                if (byCode) {
                    String refresh = newId();
                    tokens.put("refresh:" + refresh, i);
                    r.addProperty("refresh_token", refresh);
                }
                r.addProperty("access_token", accessToken(i));
                r.addProperty("expires_in", 3600);
                json(ex, r);
                return;
            }
            case "google/contacts": {
                Identity i = tokens.get("access:" + q.get("access_token"));
                if (i == null) {
                    throw new Reply(401);
                }
                List<JsonObject> all = contacts.getOrDefault(i.email, List.of());
                int start = Integer.parseInt(q.getOrDefault("start-index", "1")), perPage = 25;
                JsonObject r = new JsonObject();
                r.addProperty("totalResults", all.size());
                r.addProperty("startIndex", start);
                r.addProperty("itemsPerPage", perPage);
                r.add("entries", GSON.toJsonTree(all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + perPage, all.size()))));
                json(ex, r);
                return;
            }
            case "yahoo/authorization":
            case "common/oauth2/v2.0/authorize": // the app's Microsoft path (MicrosoftIdTokenActivity), same as below
            case "microsoft/authorize": {
                String provider = p[0].equals("common") ? "microsoft" : p[0];
                if (q.get("login_hint") == null) {
                    signInPage(ex, provider, path, q);
                    return;
                }
                // Any login_hint signs that e-mail in directly, and response_type and
                // response_mode are ignored: the reply always goes in the redirect fragment with
                // an id token, plus an access token and code for Yahoo. The real providers make
                // the user sign in and return only the response types requested.
                Identity i = identity(provider, q.get("login_hint"), q.get("nonce"));
                StringBuilder to = new StringBuilder(q.get("redirect_uri")).append('#');
                if (provider.equals("yahoo")) {
                    i.accessToken = accessToken(i);
                    // This code is never stored, and no Yahoo token endpoint is served here, so it
                    // cannot be exchanged for tokens as a YConnect authorization code can.
                    to.append("access_token=").append(i.accessToken).append("&token_type=Bearer&expires_in=3600&code=").append(newId()).append('&');
                }
                to.append("id_token=").append(idToken(i, q.get("client_id")));
                if (q.get("state") != null) {
                    to.append("&state=").append(URLEncoder.encode(q.get("state"), UTF_8));
                }
                redirect(ex, to.toString());
                return;
            }
            case "yahoo/userinfo": {
                String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
                Identity i = tokens.get("access:" + auth.replaceFirst("^Bearer ", ""));
                if (i == null) {
                    throw new Reply(401);
                }
                JsonObject r = new JsonObject();
                r.addProperty("sub", i.sub);
                r.addProperty("email", i.email);
                r.addProperty("name", i.email.replaceFirst("@.*", ""));
                json(ex, r);
                return;
            }
            case "yahoo/jwks":
            case "microsoft/jwks": {
                // Only the one key made on first use by this instance is published, under the kid
                // standin, so a new instance of this class gives a new key; the providers publish
                // their own key sets instead.
                RSAPublicKey pub = (RSAPublicKey) key().getPublic();
                JsonObject k = new JsonObject();
                k.addProperty("kty", "RSA");
                k.addProperty("kid", "standin");
                k.addProperty("alg", "RS256");
                k.addProperty("use", "sig");
                k.addProperty("n", B64.encodeToString(unsigned(pub.getModulus())));
                k.addProperty("e", B64.encodeToString(unsigned(pub.getPublicExponent())));
                JsonArray keys = new JsonArray();
                keys.add(k);
                JsonObject r = new JsonObject();
                r.add("keys", keys);
                json(ex, r);
                return;
            }
            case "settings/Microsoft": {
                if (q.get("login_hint") == null) {
                    signInPage(ex, "microsoft", path, q);
                    return;
                }
                String cookie = newId();
                tokens.put("web:" + cookie, identity("microsoft", q.get("login_hint"), null));
                ex.getResponseHeaders().add("Set-Cookie", "msuser=" + cookie + "; Path=/settings");
                redirect(ex, "Settings.html");
                return;
            }
            case "settings/Settings.html": {
                Identity i = tokens.get("web:" + cookies(ex).get("msuser"));
                if (i == null) {
                    redirect(ex, "SessionTimeOut.html");
                    return;
                }
                html(ex, "<p>Signed in as " + esc(i.email) + "</p>"
                        + "<label><input type=\"checkbox\" id=\"tos\"> I agree to the terms of service</label> "
                        + "<button id=\"go\" disabled onclick=\"go()\">Start</button><script>\n"
                        + "var args;\n"
                        + "window.startQuickly = function(u, m) { args = {uniqueId: u, modelName: m};"
                        + " document.getElementById('go').disabled = false; };\n"
                        + "function go() { if (!document.getElementById('tos').checked) { alert('Agree to the terms first.'); return; }"
                        + " args.termOfService = true;"
                        + " var x = new XMLHttpRequest(); x.open('POST', 'quick_start');"
                        + " x.setRequestHeader('Content-Type', 'application/json');\n"
                        + " x.onload = function() { if (x.status != 200) { location.href = 'app-callback://error?status=' + x.status; return; }"
                        + " var r = JSON.parse(x.responseText); location.href = 'app-callback://success?resultCode=' + r.resultCode"
                        + " + '&mobileToken=' + encodeURIComponent(r.mobileToken || ''); };\n"
                        + " x.send(JSON.stringify(args)); }\n</script>");
                return;
            }
            case "settings/SessionTimeOut.html":
                html(ex, "<p>The session has timed out.</p>");
                return;
            case "settings/quick_start":
                if (tokens.get("web:" + cookies(ex).get("msuser")) == null) {
                    throw new Reply(401);
                }
                json(ex, quickStartResult(obj(body).has("termOfService") && obj(body).get("termOfService").getAsBoolean()));
                return;
        }
        throw new Reply(404);
    }

    /** One user per provider and e-mail, with a stable subject id. */
    private Identity identity(String provider, String email, String nonce) {
        if (email == null || email.isEmpty()) {
            throw new Reply(400);
        }
        Identity i = new Identity();
        i.provider = provider;
        i.email = email;
        i.nonce = nonce;
        i.sub = UUID.nameUUIDFromBytes((provider + ":" + email).getBytes(UTF_8)).toString();
        return i;
    }

    private String accessToken(Identity i) {
        String t = newId();
        tokens.put("access:" + t, i);
        return t;
    }

    private String idToken(Identity i, String audience) throws GeneralSecurityException {
        JsonObject h = new JsonObject(), c = new JsonObject();
        h.addProperty("alg", "RS256");
        h.addProperty("typ", "JWT");
        h.addProperty("kid", "standin");
        long now = System.currentTimeMillis() / 1000;
        c.addProperty("iss", server.getUrl() + "/" + i.provider);
        c.addProperty("sub", i.sub);
        c.addProperty("aud", audience);
        c.addProperty("nonce", i.nonce);
        c.addProperty("email", i.email);
        c.addProperty("iat", now);
        c.addProperty("exp", now + 3600);
        if (i.accessToken != null) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(i.accessToken.getBytes(UTF_8));
            c.addProperty("at_hash", B64.encodeToString(Arrays.copyOf(hash, 16)));
        }
        String signed = B64.encodeToString(h.toString().getBytes(UTF_8)) + "." + B64.encodeToString(GSON.toJson(c).getBytes(UTF_8));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key().getPrivate());
        s.update(signed.getBytes(UTF_8));
        String jwt = signed + "." + B64.encodeToString(s.sign());
        tokens.put("id:" + jwt, i);
        return jwt;
    }

    /** The signing key, made on first use. */
    private KeyPair key() throws GeneralSecurityException {
        if (key == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            key = g.generateKeyPair();
        }
        return key;
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** A sign-in form that sends the same parameters back with login_hint (the e-mail). */
    private static void signInPage(HttpExchange ex, String provider, String path, Map<String, String> q) throws IOException {
        StringBuilder b = new StringBuilder("<h3>Sign in (" + provider + " stand-in)</h3><form method=\"get\" action=\"/" + path + "\">");
        q.forEach((k, v) -> b.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">"));
        html(ex, b.append("<input name=\"login_hint\" placeholder=\"e-mail\"> <button>Sign in</button></form>").toString());
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void html(HttpExchange ex, String bodyHtml) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + bodyHtml + "</body></html>").getBytes(UTF_8));
    }

    private static String esc(String s) {
        return Objects.toString(s, "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
