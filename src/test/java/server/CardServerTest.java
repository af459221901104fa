/*
 * Exercises the in-process card server over real HTTP. Each test starts a fresh server with two
 * accounts, logs both in through the mobile login form, and then calls the JSON and multipart
 * endpoints with the cookie and CSRF headers that login collected. call records the status and
 * Location header of the last response in fields, so assertions read them right after the request
 * they belong to. Results are compared as lists of the sync ids the search endpoints return, so
 * the order in each expected list is part of what is checked.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

public class CardServerTest {
    private CardServer srv;
    /**
     * Header arrays from login, passed as the varargs headers of call and post: Cookie, first
     * cookie, Cookie, second cookie, X-CSRFToken, token.
     */
    private String[] alice, bob;
    /**
     * Every call overwrites status and location, so they hold only the last response.
     */
    private int status;
    private String location;

    @Before
    public void setUp() throws IOException {
        srv = new CardServer();
        srv.start();
        // Both accounts get the last argument "G"; the group test shows that an account with a
        // different value there sees none of their cards.
        srv.addAccount("T1", "alice", "phone1", "G");
        srv.addAccount("T2", "bob", "phone2", "G");
        alice = login("T1");
        bob = login("T2");
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    private String call(String method, String path, String contentType, byte[] body, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(srv.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Redirects are not followed, so a redirect's Location header stays readable, as the
        // authorization step needs.
        c.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            c.addRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body);
        }
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        // Error responses are read from the error stream, which can be null when there is no body,
        // hence the empty-string case.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // Decoding as ISO-8859-1 maps each byte to one char, so binary bodies such as image bytes
        // pass through unchanged and can be turned back into the same bytes.
        return in == null ? "" : new String(in.readAllBytes(), ISO_8859_1);
    }

    private String post(String path, String json, String... headers) throws IOException {
        // Re-encodes the Latin-1 string to its original bytes and decodes them as UTF-8, which
        // gives readable Japanese text in JSON answers.
        return new String(call("POST", path, "application/json", json.getBytes(UTF_8), headers).getBytes(ISO_8859_1), UTF_8);
    }

    private JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Logs in; returns the headers the app then sends: one Cookie header per Set-Cookie value, and X-CSRFToken. */
    private String[] login(String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(srv.getUrl() + "/service/m_login/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile_token=" + token + "&unique_id=02:00:00:00:00:00").getBytes(UTF_8));
        // Two Set-Cookie values are expected, in order; each is sent back whole as its own Cookie
        // header.
        List<String> set = c.getHeaderFields().get("Set-cookie");
        // The regex removes the "csrftoken=" prefix and everything from the first semicolon on, so
        // "csrftoken=abc; Path=/" yields "abc".
        String csrf = set.stream().filter(s -> s.startsWith("csrftoken=")).findFirst().get().replaceAll("csrftoken=|;.*", "");
        return new String[] {"Cookie", set.get(0), "Cookie", set.get(1), "X-CSRFToken", csrf};
    }

    private List<String> ids(String path, String query, String[] who) throws IOException {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : json(post(path, query, who)).getAsJsonArray("syncdatalist")) {
            ids.add(e.getAsJsonObject().get("sync_id").getAsString());
        }
        return ids;
    }

    private byte[] multipart(String sync, String card, String image) {
        // Parts are separated by the boundary XB, which must match the boundary named in the
        // Content-Type that callers pass; the Image part is left out when image is null.
        String b = "--XB\r\nContent-Disposition: form-data; name=\"SyncData\"\r\nContent-Type: application/json\r\n\r\n" + sync
                + "\r\n--XB\r\nContent-Disposition: form-data; name=\"Card\"\r\nContent-Type: application/json\r\n\r\n" + card
                + (image == null ? "" : "\r\n--XB\r\nContent-Disposition: form-data; name=\"Image\"; filename=\"i\"\r\nContent-Type: image/jpeg\r\n\r\n" + image)
                + "\r\n--XB--\r\n";
        return b.getBytes(UTF_8);
    }

    @Test
    public void loginCookiesAndSession() throws IOException {
        call("POST", "/service/m_login/", "application/x-www-form-urlencoded", "mobile_token=NO".getBytes(UTF_8));
        assertEquals(401, status);
        call("GET", "/service/user_status/", null, null);
        assertEquals(401, status);
        call("GET", "/service/user_status/", null, null, "Cookie", "sessionid=forged");
        assertEquals(401, status);
        // Bodies and cards use relaxed JSON with bare keys and single quotes, which the server
        // accepts.
        srv.addCard("T1", "{lname:'A'}");
        // The path with the "/app" prefix answers like the plain one; use_count counts the one
        // card just added, against a max_count of 100.
        JsonObject st = json(call("GET", "/app/service/user_status/", null, null, alice));
        assertEquals("alice", st.get("username").getAsString());
        assertEquals(1, st.get("use_count").getAsInt());
        assertEquals(100, st.get("max_count").getAsInt());
    }

    @Test
    public void mutatingCallsCheckCsrf() throws IOException {
        String id = srv.addCard("T1", "{lname:'A'}");
        String list = "{syncidlist:['" + id + "']}";
        // The two cookies alone are refused with 403, as is the right session with the other
        // account's token; only the matching token passes.
        post("/service/m_log", list, alice[0], alice[1], alice[2], alice[3]);
        assertEquals(403, status);
        post("/service/m_log", list, alice[0], alice[1], alice[2], alice[3], "X-CSRFToken", bob[5]);
        assertEquals(403, status);
        post("/service/m_log", list, alice);
        assertEquals(200, status);
    }

    @Test
    public void cardUploadUpdateImagesDelete() throws IOException {
        // A new card sent with revision 0 is stored as revision 1, with its image as image 1;
        // image 2 does not exist.
        call("POST", "/service/m_card/", "multipart/form-data; boundary=XB",
                multipart("{sync_id:'S1',revision:'0',share_flag:true,correct_request:false}", "{lname:'山田'}", "JPEG1"), alice);
        assertEquals(200, status);
        JsonObject sync = json(post("/service/card_search/", "{searchmode:5,querystring:'S1'}", alice)).getAsJsonArray("syncdatalist").get(0).getAsJsonObject();
        assertEquals("1", sync.get("revision").getAsString());
        assertEquals("JPEG1", call("GET", "/service/card_image/S1/1", null, null, alice));
        call("GET", "/service/card_image/S1/2", null, null, alice);
        assertEquals(404, status);
        // An update that sends revision 1 and no image changes the name, keeps image 1 and raises
        // the revision to 2.
        call("POST", "/service/m_card/S1", "multipart/form-data; boundary=XB", multipart("{revision:'1'}", "{lname:'田中'}", null), alice);
        JsonObject card = json(post("/service/card_list/", "{syncidlist:['S1']}", alice)).getAsJsonArray("cardlist").get(0).getAsJsonObject();
        assertEquals("田中", card.get("lname").getAsString());
        assertEquals(true, card.get("have_image1").getAsBoolean());
        assertEquals("2", json(post("/service/card_search/", "{searchmode:5,querystring:'S1'}", alice)).getAsJsonArray("syncdatalist")
                .get(0).getAsJsonObject().get("revision").getAsString());
        // The other account may not change this card (403), and an unknown sync id gives 404.
        call("POST", "/service/m_card/S1", "multipart/form-data; boundary=XB", multipart("{}", "{}", null), bob);
        assertEquals(403, status);
        call("POST", "/service/m_card/NONE", "multipart/form-data; boundary=XB", multipart("{}", "{}", null), alice);
        assertEquals(404, status);
        call("DELETE", "/service/m_card/S1", null, null, alice);
        assertEquals(0, ids("/service/card_search/", "{searchmode:0,querystring:''}", alice).size());
    }

    @Test
    public void keywordAndKanaRowSearch() throws IOException {
        String yamada = srv.addCard("T1", "{lname:'山田',lnamer:'やまだ',cname:'株式会社サンプル',cnamer:'さんぷる',address1:{email:'taro@Example.jp'}}");
        String sato = srv.addCard("T1", "{lname:'佐藤',lnamer:'サトウ',cname:'Acme',cnamer:'acme'}");
        String smith = srv.addCard("T1", "{lname:'Smith',lnamer:'smith',cnamer:'ヤマト'}");
        // Keyword search matches part of the stored email while ignoring case.
        assertEquals(List.of(yamada), ids("/service/card_search/", "{searchmode:0,target:0,querystring:'example.JP'}", alice));
        // With target 1, the query さ finds the katakana reading サトウ, so katakana counts under its
        // hiragana row. 他 finds the reading smith, which lies outside the kana rows. With target 2
        // the company reading さんぷる is matched instead, and a second target and query narrow the
        // result further.
        assertEquals(List.of(sato), ids("/service/card_search/", "{searchmode:1,target:1,querystring:'さ'}", alice));
        assertEquals(List.of(smith), ids("/service/card_search/", "{searchmode:1,target:1,querystring:'他'}", alice));
        assertEquals(List.of(yamada), ids("/service/card_search/", "{searchmode:1,target:2,querystring:'さ'}", alice));
        assertEquals(List.of(smith), ids("/service/card_search/", "{searchmode:1,target:1,querystring:'他',target2:2,querystring2:'や'}", alice));
        JsonObject count = json(call("GET", "/service/card_count/?share=0", null, null, alice));
        // Name counts put one card each under s (サトウ), y (やまだ) and x (smith); company readings put
        // ヤマト under y and acme under x.
        assertEquals("{\"a\":0,\"k\":0,\"s\":1,\"t\":0,\"n\":0,\"h\":0,\"m\":0,\"y\":1,\"r\":0,\"w\":0,\"x\":1}", count.get("name").toString());
        assertEquals(1, count.getAsJsonObject("company").get("y").getAsInt());
        assertEquals(1, count.getAsJsonObject("company").get("x").getAsInt());
    }

    @Test
    public void groupMembersShareCards() throws IOException {
        String own = srv.addCard("T1", "{lnamer:'あ',group:'Clients'}");
        String shared = srv.addCard("T2", "{lnamer:'い',group:'Partners'}");
        srv.addAccount("T3", "carol", "phone3", "Other");
        srv.addCard("T3", "{lnamer:'う'}");
        // Without sharemode only the account's own cards return. With it, the other member's card
        // follows at index 1, sorted after あ by its reading い and carrying its owner's name, while
        // the third account's card is left out.
        assertEquals(List.of(own), ids("/service/card_search/", "{searchmode:0,target:1,querystring:'',sharemode:false}", alice));
        JsonObject s = json(post("/service/card_search/", "{searchmode:0,target:1,querystring:'',sharemode:true}", alice));
        assertEquals(shared, s.getAsJsonArray("syncdatalist").get(1).getAsJsonObject().get("sync_id").getAsString());
        assertEquals("bob", s.getAsJsonArray("syncdatalist").get(1).getAsJsonObject().get("owner_username").getAsString());
        // Both readings あ and い fall in the a row, so the shared count is 2.
        assertEquals(2, json(call("GET", "/service/card_count/?share=1", null, null, alice)).getAsJsonObject("name").get("a").getAsInt());
        assertEquals("[\"Clients\",\"Partners\"]", json(post("/service/group_list/", "{sharemode:true}", alice)).get("grouplist").toString());
        assertEquals("[\"Clients\"]", json(post("/service/group_list/", "{sharemode:false}", alice)).get("grouplist").toString());
    }

    @Test
    public void advancedSearchMatchStylesAndPhone() throws IOException {
        String a = srv.addCard("T1", "{lname:'山田',fname:'太郎',cname:'Acme Corp',address1:{address1:'東京都',address2:'港区',tel1:'03-1234-5678'}}");
        String b = srv.addCard("T1", "{lname:'田中',fname:'一郎',cname:'Corp One',address2:{tel3:'090 1111 2222'}}");
        // Match style 0 finds 田 anywhere (山田 and 田中), 1 only at the start (田中), 2 only at the end
        // (山田). Style 2 on the company 'corp' matches "Acme Corp" but not "Corp One", ignoring
        // case, and the address filter 港区 gives the same card.
        assertEquals(List.of(a, b), ids("/service/card_search_adv/", "{query_name:'田',matchstyle:0}", alice));
        assertEquals(List.of(b), ids("/service/card_search_adv/", "{query_name:'田',matchstyle:1}", alice));
        assertEquals(List.of(a), ids("/service/card_search_adv/", "{query_name:'田',matchstyle:2}", alice));
        assertEquals(List.of(a), ids("/service/card_search_adv/", "{query_cname:'corp',matchstyle:2,query_address:'港区'}", alice));
        // A number written with a leading +81 in place of 0 finds the stored 03-1234-5678, and
        // spaces or hyphens in stored numbers do not block a match; an unmatched query gives an
        // empty list.
        assertEquals(List.of(a), ids("/service/card_search_adv/", "{query_tel:'+81312345678',resultcount:1}", alice));
        assertEquals(List.of(b), ids("/service/card_search_adv/", "{query_tel:'09011112222',resultcount:1}", alice));
        assertEquals(List.of(), ids("/service/card_search_adv/", "{query_tel:'unknown'}", alice));
    }

    @Test
    public void orderingPagingAndLastViewed() throws IOException {
        String c = srv.addCard("T1", "{lnamer:'か',cnamer:'あ'}");
        String a = srv.addCard("T1", "{lnamer:'あ',cnamer:'う'}");
        String b = srv.addCard("T1", "{lnamer:'い',cnamer:'い'}");
        // Target 1 orders by last-name reading (あ, い, か gives a, b, c) and target 2 by company
        // reading (c, b, a). With resultorder 1 the order becomes c, b, a; offset 1 skips c and
        // count 2 keeps b, a.
        assertEquals(List.of(a, b, c), ids("/service/card_search/", "{searchmode:0,target:1,querystring:''}", alice));
        assertEquals(List.of(c, b, a), ids("/service/card_search/", "{searchmode:0,target:2,querystring:''}", alice));
        assertEquals(List.of(b, a), ids("/service/card_search/", "{searchmode:0,target:1,querystring:'',resultorder:1,resultoffset:1,resultcount:2}", alice));
        // After b and then c are logged as viewed, searchmode 2 lists only those two, c before b.
        post("/service/m_log", "{syncidlist:['" + b + "']}", alice);
        post("/service/m_log", "{syncidlist:['" + c + "']}", alice);
        assertEquals(List.of(c, b), ids("/service/card_search/", "{searchmode:2,resultorder:1,resultoffset:0,resultcount:100}", alice));
    }

    @Test
    public void planLimitsAndCorrectionRequests() throws IOException {
        srv.setPlan("T1", 2, 2, 1, 0);
        String id = srv.addCard("T1", "{lname:'A'}");
        // Two correction requests on the same card both answer 200, yet use_correct_service counts
        // 1 and the card's correct_status is 1.
        call("POST", "/service/m_card/" + id, "multipart/form-data; boundary=XB", multipart("{correct_request:true}", "{}", null), alice);
        call("POST", "/service/m_card/" + id, "multipart/form-data; boundary=XB", multipart("{correct_request:true}", "{}", null), alice);
        assertEquals(200, status);
        assertEquals(1, json(call("GET", "/service/user_status/", null, null, alice)).get("use_correct_service").getAsInt());
        assertEquals(1, json(post("/service/card_search/", "{searchmode:5,querystring:'" + id + "'}", alice))
                .getAsJsonArray("syncdatalist").get(0).getAsJsonObject().get("correct_status").getAsInt());
        // With the plan set above, a new card asking for correction is refused with 412, and after
        // one more card is seeded, even a plain upload gets 412.
        call("POST", "/service/m_card/", "multipart/form-data; boundary=XB", multipart("{correct_request:true}", "{}", null), alice);
        assertEquals(412, status);
        srv.addCard("T1", "{}");
        call("POST", "/service/m_card/", "multipart/form-data; boundary=XB", multipart("{}", "{}", null), alice);
        assertEquals(412, status);
    }

    @Test
    public void recordsBelongToVisibleCards() throws IOException {
        // The card belongs to the second account; the first can attach a record to it because both
        // share a group, and the owner then reads the record back. Records for an unknown card,
        // and listing them, give 404.
        String id = srv.addCard("T2", "{lname:'B'}");
        JsonObject sync = json(post("/service/m_cardrecord/", "{cardrecord:{sync_id:'R1',card_sync_id:'" + id + "',record_subject:'Met'},syncdata:{sync_id:'R1'}}", alice));
        assertEquals("R1", sync.get("sync_id").getAsString());
        assertEquals("Met", json(call("GET", "/service/cardrecord_list/" + id, null, null, bob)).getAsJsonArray("cardrecordlist")
                .get(0).getAsJsonObject().get("record_subject").getAsString());
        post("/service/m_cardrecord/", "{cardrecord:{card_sync_id:'NONE'}}", alice);
        assertEquals(404, status);
        call("GET", "/service/cardrecord_list/NONE", null, null, alice);
        assertEquals(404, status);
    }

    @Test
    public void quickStartNeedsIssuedTokenThenTermsAndNeverAcceptsTheKey() throws IOException {
        String req = "{provider:'google',uniqueId:'u',licenseKey:'LICENSE_KEY_PLACEHOLDER',idToken:'";
        // An idToken that the sign-in never issued is refused with 401. The id returned by the
        // sign-in is accepted, with resultCode 3 when the terms are not accepted and 4 when they
        // are.
        post("/service/quick_start/", req + "12345',termOfService:true}");
        assertEquals(401, status);
        String googleId = json(new String(call("POST", "/google/signin", "application/x-www-form-urlencoded", "email=a@example.com".getBytes(UTF_8))
                .getBytes(ISO_8859_1), UTF_8)).get("id").getAsString();
        assertEquals(3, json(post("/service/quick_start/", req + googleId + "',termOfService:false}")).get("resultCode").getAsInt());
        assertEquals(4, json(post("/service/quick_start/", req + googleId + "',termOfService:true}")).get("resultCode").getAsInt());
        call("GET", "/yahoo/authorization?client_id=c&redirect_uri=app%3A%2F%2Fcb&nonce=N&state=s&login_hint=y%40example.com", null, null);
        // The authorization answer is a redirect whose fragment carries access_token and id_token;
        // the regexes pull each value out.
        String fragment = location.substring(location.indexOf('#') + 1);
        String access = fragment.replaceAll(".*access_token=([^&]*).*", "$1"), idToken = fragment.replaceAll(".*id_token=([^&]*).*", "$1");
        String yahoo = "{provider:'yahoo',idToken:'" + idToken + "',nonce:'N',termOfService:true,accessToken:'";
        // This login has to send the access token issued along with the id token: another value
        // gives 401, and the issued one gives resultCode 4.
        post("/service/quick_start/", yahoo + "other'}");
        assertEquals(401, status);
        assertEquals(4, json(post("/service/quick_start/", yahoo + access + "'}")).get("resultCode").getAsInt());
    }

    @Test
    public void groupMemberLoginUsesOneTimeIdOnce() throws IOException {
        // The one-time id is tied to the second account's token: the first use returns that token
        // with resultCode 1, and a second use gives 9.
        srv.addOneTimeId("OT1", "T2");
        JsonObject r = json(post("/service/group_member_login/", "{oneTimeId:'OT1',uniqueId:'u',modelName:'m'}"));
        assertEquals(1, r.get("resultCode").getAsInt());
        assertEquals("T2", r.get("mobileToken").getAsString());
        assertEquals(9, json(post("/service/group_member_login/", "{oneTimeId:'OT1'}")).get("resultCode").getAsInt());
    }

    @Test
    public void ocrFillsFieldsFromTesseractText() throws IOException {
        String[] lines = {"Example Trading Co., Ltd.", "Taro Yamada", "Tel 03-1234-5678  Fax 03-1234-5679", "Mobile 090-1111-2222", "taro@example.com"};
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Draws the five lines in black 32-point text on a white 1000 by 420 image, 70 pixels
        // apart from a first baseline at 60, so the last baseline is at 340, and encodes the image
        // as JPEG.
        try {
            BufferedImage img = new BufferedImage(1000, 420, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 1000, 420);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 32));
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 40, 60 + i * 70);
            }
            ImageIO.write(img, "jpg", jpeg);
        } catch (Error e) {
            // Where AWT drawing fails with an Error, Assume skips the test instead of failing it.
            Assume.assumeNoException("no headless AWT here", e);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The form has a language part and the image part; no login headers are sent with this
        // request.
        body.write("--XB\r\nContent-Disposition: form-data; name=\"language\"\r\n\r\n2\r\n--XB\r\nContent-Disposition: form-data; name=\"Image\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(UTF_8));
        body.write(jpeg.toByteArray());
        body.write("\r\n--XB--\r\n".getBytes(UTF_8));
        JsonObject o = json(call("POST", "/service/card_ocr/", "multipart/form-data; boundary=XB", body.toByteArray()));
        // The expected fields follow the drawn lines: the company from the first line, the name
        // split into first and last, and each number by its label (Tel, Fax, Mobile).
        assertEquals("{\"rotate\":0,\"company\":\"Example Trading Co., Ltd.\",\"phone_A\":\"03-1234-5678\",\"fax_A\":\"03-1234-5679\","
                + "\"cellPhone_A\":\"090-1111-2222\",\"email_A\":\"taro@example.com\",\"fullName\":\"Taro Yamada\",\"firstName\":\"Taro\",\"lastName\":\"Yamada\"}", o.toString());
    }
}
