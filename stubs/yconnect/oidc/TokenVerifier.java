// Stand-in for the Yahoo! JAPAN YConnect SDK's id token check (RS256 JWT against the provider's JWKS).
package yconnect.oidc;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import yconnect.api.ApiException;

/**
 * Checks an id token: RS256 signature with a key from the JWKS, then the claims iss, aud, nonce,
 * exp and (with an access token) at_hash. With the system property thebcm.standins set, the keys
 * come from thebcm.standins + "/yahoo/jwks" and the expected issuer is thebcm.standins + "/yahoo";
 * otherwise jwksUri and the given issuer are used.
 */
public class TokenVerifier {
    private static final int B64 = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * @return true when the signature is valid and every claim matches, false when the signature
     * does not verify
     * @throws TokenException      the token is not a JWT signed with RS256
     * @throws ValidationException a claim does not match
     * @throws ApiException        the keys could not be fetched
     */
    public static boolean verify(String clientId, String accessToken, String idToken, String nonce,
                                 String issuer, String jwksUri)
            throws ApiException, TokenException, ValidationException {
        String base = System.getProperty("thebcm.standins");
        if (base != null) {
            issuer = base + "/yahoo";
            jwksUri = base + "/yahoo/jwks";
        }

        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3) {
            throw new TokenException("not a signed JWT");
        }
        JSONObject header;
        JSONObject claims;
        byte[] signature;
        try {
            header = new JSONObject(new String(Base64.decode(parts[0], B64), StandardCharsets.UTF_8));
            claims = new JSONObject(new String(Base64.decode(parts[1], B64), StandardCharsets.UTF_8));
            signature = Base64.decode(parts[2], B64);
        } catch (IllegalArgumentException | JSONException e) {
            throw new TokenException("malformed JWT: " + e.getMessage());
        }
        if (!"RS256".equals(header.optString("alg"))) {
            throw new TokenException("unsupported alg " + header.optString("alg"));
        }

        PublicKey key = findKey(jwksUri, header.optString("kid", null));
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!s.verify(signature)) {
                return false;
            }
        } catch (GeneralSecurityException e) {
            throw new TokenException("signature check failed: " + e.getMessage());
        }

        if (!claims.optString("iss").equals(issuer)) {
            throw new ValidationException("iss " + claims.optString("iss"));
        }
        if (!audienceContains(claims, clientId)) {
            throw new ValidationException("aud does not contain the client id");
        }
        if (nonce != null && !nonce.equals(claims.optString("nonce", null))) {
            throw new ValidationException("nonce does not match");
        }
        if (claims.optLong("exp", 0) * 1000 <= System.currentTimeMillis()) {
            throw new ValidationException("expired");
        }
        if (accessToken != null && claims.has("at_hash")) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.US_ASCII));
                String expected = Base64.encodeToString(Arrays.copyOf(hash, hash.length / 2), B64);
                if (!expected.equals(claims.optString("at_hash"))) {
                    throw new ValidationException("at_hash does not match");
                }
            } catch (GeneralSecurityException e) {
                throw new TokenException(e.getMessage());
            }
        }
        return true;
    }

    private static boolean audienceContains(JSONObject claims, String clientId) {
        JSONArray list = claims.optJSONArray("aud");
        if (list == null) {
            return claims.optString("aud").equals(clientId);
        }
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    /** The RSA key with the given kid (or the first RSA key when the token names none). */
    private static PublicKey findKey(String jwksUri, String kid) throws ApiException, TokenException {
        JSONArray keys;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(jwksUri).openConnection();
            try {
                int status = c.getResponseCode();
                if (status != 200) {
                    throw new ApiException("JWKS HTTP " + status);
                }
                keys = new JSONObject(UserInfoRequest.read(c.getInputStream())).getJSONArray("keys");
            } finally {
                c.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new ApiException("JWKS failed: " + e);
        }
        for (int i = 0; i < keys.length(); i++) {
            JSONObject k = keys.optJSONObject(i);
            if (k == null || !"RSA".equals(k.optString("kty")) || kid != null && !kid.equals(k.optString("kid"))) {
                continue;
            }
            try {
                BigInteger n = new BigInteger(1, Base64.decode(k.getString("n"), B64));
                BigInteger e = new BigInteger(1, Base64.decode(k.getString("e"), B64));
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            } catch (JSONException | IllegalArgumentException | GeneralSecurityException ex) {
                throw new TokenException("bad key " + k.optString("kid") + ": " + ex.getMessage());
            }
        }
        throw new TokenException("no key " + kid);
    }
}
