/*
 * Exercises HttpClient against a local CardServer that is started before and stopped after every
 * test, with one account whose mobile token is token1. The tests cover a plain GET, a form POST
 * that logs in and returns session and CSRF cookies, and a rejected token. They also check that a
 * failed request clears the client's previous response, so no result leaks from an earlier call on
 * the same client.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CardServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private CardServer server;

    @Before
    public void setUp() throws Exception {
        server = new CardServer();
        // The first argument is the token that the login tests send as mobile_token; the remaining
        // account fields are not read by any test here.
        server.addAccount("token1", "user", "phone", "group");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void get() {
        HttpClient client = new HttpClient();
        client.get(server.getUrl() + "/service/ping/", null, null);
        assertEquals(200, client.getResponseCode());
        assertEquals("running", client.getResponseBody().trim());
    }

    @Test
    public void post() {
        QueryMap form = new QueryMap();
        form.put("mobile_token", "token1");
        form.put("unique_id", "device1");
        HttpClient client = new HttpClient();
        client.post(server.getUrl() + "/service/m_login/", form, null);
        assertEquals(200, client.getResponseCode());
        String cookies = "";
        // Header names are matched without regard to case; if several keys match, the last one
        // wins, and both cookies are expected in that one value.
        for (String key : client.getResponseHeaders().keySet()) {
            if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
                cookies = client.getResponseHeaders().get(key);
            }
        }
        assertTrue(cookies, cookies.contains("sessionid=") && cookies.contains("csrftoken="));

        // The same form with a token the server does not know must be refused with 401.
        form.put("mobile_token", "unknown");
        client.post(server.getUrl() + "/service/m_login/", form, null);
        assertEquals(401, client.getResponseCode());
    }

    @Test
    public void failedGetReadsAsNoResponse() {
        HttpClient client = new HttpClient();
        // The successful call first fills in the response, so the zero code and empty body below
        // prove the failed call reset it rather than keeping the old values.
        client.get(server.getUrl() + "/service/ping/", null, null);
        client.get("no-such-scheme://" + server.getUrl(), null, null);
        assertEquals(0, client.getResponseCode());
        assertEquals("", client.getResponseBody());
    }

    @Test
    public void postWithoutQueryReadsAsNoResponse() {
        QueryMap form = new QueryMap();
        form.put("mobile_token", "token1");
        form.put("unique_id", "device1");
        HttpClient client = new HttpClient();
        client.post(server.getUrl() + "/service/m_login/", form, null);
        // A null form is expected to read as no response at all, with code 0 and no headers, even
        // though the previous POST succeeded.
        client.post(server.getUrl() + "/service/m_login/", null, null);
        assertEquals(0, client.getResponseCode());
        assertTrue(client.getResponseHeaders().isEmpty());
    }
}
