// Stands in for the outside card cloud server that the app's api.request classes call (paths
// /service/..., with or without the /app prefix of the debug host), and serves the stand-ins for
// the outside sign-in services (see SignInStandIns). In memory, JDK HttpServer + Gson, bound to
// 127.0.0.1. Accounts, versions, maintenance, notices and one-time ids are setup input (the public
// methods below); cards, images, records and views come in through the API calls themselves.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Imitates the card cloud API in memory over loopback HTTP. handle runs each exchange under the
 * server's lock, and route strips the optional /app prefix and sends every path that is not
 * /service/<call> to SignInStandIns. /service calls pass three gates: ping and announce answer
 * always, a second group answers only outside maintenance, and the rest need a sessionid cookie,
 * plus X-CSRFToken for m_ calls. Handlers read and change the shared maps of accounts, sessions,
 * cards and one-time ids, then write JSON or text, or throw Reply, which handle turns into that
 * status with body {}. Setup methods lock the same monitor, and nothing is served until start is
 * called.
 */
public class CardServer {
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * kanaRow returns ROWS.charAt(i) for the i-th range of its table and 'x' otherwise; cardCount
     * uses these letters as the keys it fills in.
     */
    private static final String ROWS = "akstnhmyrwx";

    /** An account; the Gson names are those of the app's UserStatus. */
    static class Account {
        String username, mobile_name, group_name;
        /**
         * Gson serializes the fields under these exact names. user_status recomputes use_count,
         * and putCard raises use_correct_service.
         */
        int max_count = 100, use_count, share_count = 100, correct_service = 5, use_correct_service, correct_target;
    }

    /** A stored card: Card and SyncData JSON as the app sent them, plus what the server tracks. */
    static class StoredCard {
        Account owner;
        JsonObject card, sync;
        /**
         * These hold values of the server's clock counter, not times; viewed stays 0 until an
         * m_log call, and search mode 2 keeps only cards with viewed > 0.
         */
        long modified, viewed;
        /**
         * Keys are "image/1", "thumbnail/1", "image/2" and "thumbnail/2"; card_image and
         * card_thumbnail build the same key from the path's side segment.
         */
        final Map<String, byte[]> images = new HashMap<>();
        final List<JsonObject> records = new ArrayList<>();
    }

    static class Session {
        Account account;
        /**
         * Sent to the client as the csrftoken cookie; each m_ call must echo it in X-CSRFToken.
         */
        String csrf;
    }

    /** SearchParam of the app (GroupParam is read with it: sharemode). */
    static class Search {
        /**
         * Boxed so that a field missing from the body stays null; search and answer read null as
         * mode 0, offset 0 and no limit.
         */
        Integer searchmode, target, target2, resultoffset, resultcount, resultorder;
        String querystring, querystring2;
        Boolean sharemode;
    }

    /** The fields of the app's SearchParamAdv that it sets (detail search and phone lookup). */
    static class AdvSearch {
        String query_name, query_cname, query_group, query_address, query_tel;
        /**
         * Gson runs the default constructor, so resultcount 100 and sharemode true hold when the
         * body leaves them out.
         */
        int matchstyle, resultoffset, resultcount = 100, resultorder;
        boolean sharemode = true;
    }

    /** Ends a call with this HTTP status and body {}. */
    static class Reply extends RuntimeException {
        final int status;

        Reply(int status) {
            // Suppression and stack trace are turned off because Reply only carries a status to
            // handle.
            super(null, null, false, false);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Keyed by the sessionid cookie value. Entries are only ever added, so every session lasts as
     * long as the server.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Insertion order is kept, and stream sorting is stable, so cards with equal sort keys come
     * back in the order they were first stored.
     */
    private final Map<String, StoredCard> cards = new LinkedHashMap<>();
    /**
     * One-time id to mobile token; group_member_login removes the entry, so each id works once.
     */
    private final Map<String, String> oneTimeIds = new HashMap<>();
    private final JsonArray preAnnounces = new JsonArray(), notices = new JsonArray();
    private final SignInStandIns standIns = new SignInStandIns(this);
    private String latestVersion = "0", announce = "";
    private boolean maintenance;
    /**
     * A logical counter that each card write and each m_log view increments, so modified and
     * viewed stay strictly ordered even within one second, unlike the now() strings.
     */
    private long clock;

    public CardServer() throws IOException {
        this(0);
    }

    public CardServer(int port) throws IOException {
        // Port 0 lets the system choose a free port, which getUrl reads back; backlog 0 uses the
        // system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context takes every path, and route does the dispatching itself.
        http.createContext("/", this::handle);
    }

    /** Start command: java server.CardServer PORT [MOBILE_TOKEN ...] (each token gets an account). */
    public static void main(String[] args) throws IOException {
        // Tokens become accounts user1, user2 and so on in argument order, all with an empty
        // group, so no two of them share cards.
        CardServer server = new CardServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            server.addAccount(args[i], "user" + i, "mobile" + i, "");
        }
        server.start();
        System.out.println("card server at " + server.getUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- setup input ----

    /** An account on the free plan (max_count 100 < 1000). Accounts with the same group name share cards. */
    public synchronized void addAccount(String mobileToken, String username, String mobileName, String groupName) {
        // A second call with the same token replaces the Account object; cards and sessions bound
        // to the old object stay with it, because ownership is compared by identity.
        Account a = new Account();
        a.username = username;
        a.mobile_name = mobileName;
        a.group_name = groupName;
        accounts.put(mobileToken, a);
    }

    /** Plan data of an account (a paid plan has maxCount >= 1000); only tests call this. */
    public synchronized void setPlan(String mobileToken, int maxCount, int shareCount, int correctService, int correctTarget) {
        // The token must already be registered through addAccount; an unknown token leaves a null
        // here.
        Account a = accounts.get(mobileToken);
        a.max_count = maxCount;
        a.share_count = shareCount;
        a.correct_service = correctService;
        a.correct_target = correctTarget;
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized void setMaintenance(boolean on, String announceText) {
        // While on, every /service call except ping and announce answers 503.
        maintenance = on;
        announce = announceText;
    }

    public synchronized void addPreAnnounce(String title, String date, String message, String url) {
        preAnnounces.add(notice(title, date, message, url));
    }

    public synchronized void addNotice(String title, String date, String message, String url) {
        notices.add(notice(title, date, message, url));
    }

    /** A one-time id that a group administrator has bound to the account of mobileToken. */
    public synchronized void addOneTimeId(String oneTimeId, String mobileToken) {
        // Calling again with the same id rebinds it to the newer token.
        oneTimeIds.put(oneTimeId, mobileToken);
    }

    /** A contact of the Google account accountEmail, for the Google Contacts stand-in. */
    public synchronized void addGoogleContact(String accountEmail, String name, String email) {
        standIns.addContact(accountEmail, name, email);
    }

    /** Adds a card as m_card would (SyncData like the app's createForNewCard); returns its sync id. */
    public synchronized String addCard(String mobileToken, String cardJson) {
        // Builds SyncData as the app would send it for a new card; putCard then adds the id,
        // revision, dates and correct_status and overwrites this revision "0" with "1".
        JsonObject sync = new JsonObject();
        sync.addProperty("revision", "0");
        sync.addProperty("share_flag", true);
        sync.addProperty("correct_request", false);
        Map<String, byte[]> parts = new HashMap<>();
        parts.put("SyncData", sync.toString().getBytes(UTF_8));
        parts.put("Card", cardJson.getBytes(UTF_8));
        // A null id selects the create path: the card's own sync_id is used if set, and a taken id
        // gives 409.
        return putCard(accounts.get(mobileToken), null, parts);
    }

    /** Stores a JPEG as side 1 (front) or 2 (back) of a card, image and thumbnail, as m_card's image parts would. */
    public synchronized void setImage(String syncId, int side, byte[] jpeg) {
        StoredCard c = cards.get(syncId);
        // The same bytes serve as image and thumbnail. The have_image flag is set here directly
        // because putCard does not run.
        c.images.put("image/" + side, jpeg);
        c.images.put("thumbnail/" + side, jpeg);
        c.card.addProperty("have_image" + side, true);
    }

    /** Adds a record (CardRecord JSON with card_sync_id) as m_cardrecord would; returns its sync id. */
    public synchronized String addRecord(String mobileToken, String recordJson) {
        JsonObject all = new JsonObject();
        // Wraps the record as an m_cardrecord body {"cardrecord": ...} so putRecord reads it the
        // same way.
        all.add("cardrecord", obj(recordJson.getBytes(UTF_8)));
        return str(putRecord(accounts.get(mobileToken), all), "sync_id");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        // Closes the exchange on every path, including after an error reply.
        try (ex) {
            try {
                // One lock covers routing and every setup method, so requests and setup run one at
                // a time and the plain maps need no other guard.
                synchronized (this) {
                    route(ex, ex.getRequestBody().readAllBytes());
                }
            } catch (Reply r) {
                send(ex, r.status, "application/json", "{}".getBytes(UTF_8));
            } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                send(ex, 400, "application/json", "{}".getBytes(UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "application/json", "{}".getBytes(UTF_8));
            }
        }
    }

    private void route(HttpExchange ex, byte[] body) throws Exception {
        // Example: "/app/service/card_image/ab12/1/" becomes "service/card_image/ab12/1", then
        // ["service", "card_image", "ab12", "1"], where p[2] is the card id and p[3] the side.
        String[] p = ex.getRequestURI().getPath().replaceFirst("^/app/", "/").replaceAll("^/+|/+$", "").split("/");
        if (!p[0].equals("service") || p.length < 2) {
            standIns.handle(ex, p, body);
            return;
        }
        String call = p[1];
        String id = p.length > 2 ? p[2] : null;
        switch (call) {
            // These two answer even during maintenance, so the app can learn the state and the
            // message.
            case "ping": text(ex, maintenance ? "maintenance" : "running"); return;
            case "announce": text(ex, announce); return;
        }
        if (maintenance) {
            throw new Reply(503);
        }
        switch (call) {
            case "require_version": text(ex, latestVersion); return;
            // Read without login: the app sends these two with no cookies.
            case "pre_announce": json(ex, preAnnounces); return;
            case "notice": json(ex, notices); return;
            case "m_login": login(ex, form(body)); return;
            case "quick_start": json(ex, standIns.quickStart(obj(body))); return;
            case "group_member_login": groupMemberLogin(ex, obj(body)); return;
            // Needs no session. A missing language part reads as the empty string.
            case "card_ocr": {
                Map<String, byte[]> parts = multipart(ex, body);
                json(ex, Ocr.read(parts.get("Image"), new String(parts.getOrDefault("language", new byte[0]), UTF_8).trim()));
                return;
            }
        }
        // With no sessionid cookie the lookup key is null, which finds nothing and gives 401.
        Session s = sessions.get(cookies(ex).get("sessionid"));
        if (s == null) {
            throw new Reply(401);
        }
        // Only the m_ calls (the writes) check the token; a missing header compares unequal and
        // gives 403.
        if (call.startsWith("m_") && !s.csrf.equals(ex.getRequestHeaders().getFirst("X-CSRFToken"))) {
            throw new Reply(403);
        }
        Account a = s.account;
        switch (call) {
            case "user_status":
                // Counted on each request from the cards owned by this Account object, so deletes
                // are reflected at once.
                a.use_count = (int) cards.values().stream().filter(c -> c.owner == a).count();
                json(ex, a);
                return;
            // Shared cards are included only for the exact query share=1.
            case "card_count": cardCount(ex, a, "1".equals(query(ex).get("share"))); return;
            case "card_search": search(ex, a, GSON.fromJson(str(body), Search.class)); return;
            case "card_search_adv": advSearch(ex, a, GSON.fromJson(str(body), AdvSearch.class)); return;
            case "card_list": cardList(ex, a, obj(body)); return;
            case "card_image":
            case "card_thumbnail": {
                // substring(5) turns "card_image" into "image" and "card_thumbnail" into
                // "thumbnail". Without a side segment the key is "image/", which is never stored,
                // so the call ends in 404; visible has already given 404 for an unknown or hidden
                // card.
                byte[] image = visible(a, id).images.get(call.substring(5) + "/" + (p.length > 3 ? p[3] : ""));
                if (image == null) {
                    throw new Reply(404);
                }
                send(ex, 200, "image/jpeg", image);
                return;
            }
            case "m_card":
                // DELETE needs ownership, so a group member gets 403 on a shared card, and the
                // card's images and records go with it. Any other method creates the card when the
                // path has no id and updates it otherwise.
                if (ex.getRequestMethod().equals("DELETE")) {
                    own(a, id);
                    cards.remove(id);
                } else {
                    putCard(a, id, multipart(ex, body));
                }
                json(ex, new JsonObject());
                return;
            case "cardrecord_list": {
                JsonObject list = new JsonObject();
                // Lists all records of the card, whoever added them.
                list.add("cardrecordlist", GSON.toJsonTree(visible(a, id).records));
                json(ex, list);
                return;
            }
            case "m_cardrecord": json(ex, putRecord(a, obj(body))); return;
            case "m_log":
                // Each id must be visible, or the loop stops with 404; ids handled before that
                // stay marked as viewed, since nothing is rolled back.
                for (JsonElement e : obj(body).getAsJsonArray("syncidlist")) {
                    StoredCard c = visible(a, e.getAsString());
                    // The clock value orders mode 2 searches; the app sees view_datetime.
                    c.viewed = ++clock;
                    c.sync.addProperty("view_datetime", now());
                }
                json(ex, new JsonObject());
                return;
            // The id is not reserved, so putCard still answers 409 if it is already taken.
            case "sync_id": text(ex, newId()); return;
            case "group_list": {
                // The body is read as Search only for sharemode; when it is absent or false, only
                // the account's own cards count.
                boolean share = Boolean.TRUE.equals(GSON.fromJson(str(body), Search.class).sharemode);
                JsonObject list = new JsonObject();
                // The TreeSet sorts the group names and drops duplicates; cards with no group give
                // "" and are left out.
                list.add("grouplist", GSON.toJsonTree(cards(a, share).stream().map(c -> str(c.card, "group"))
                        .filter(g -> !g.isEmpty()).collect(Collectors.toCollection(TreeSet::new))));
                json(ex, list);
                return;
            }
        }
        throw new Reply(404);
    }

    // ---- calls ----

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        // Reads mobile_token from a form-encoded body. Each login opens a new session and leaves
        // the earlier ones valid.
        Account a = accounts.get(form.get("mobile_token"));
        if (a == null) {
            throw new Reply(401);
        }
        Session s = new Session();
        s.account = a;
        s.csrf = newId();
        String id = newId();
        sessions.put(id, s);
        // sessionid is what route looks up; csrftoken is the value the app echoes back on m_
        // calls.
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + id + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + s.csrf + "; Path=/");
        json(ex, new JsonObject());
    }

    /** Quick-start rule shared by the app's call and the web quick start: terms first, then the licence key, which is never accepted. */
    static JsonObject quickStartResult(boolean termOfService) {
        JsonObject r = new JsonObject();
        // Only the termOfService flag picks the code; no licence key is read at all.
        r.addProperty("resultCode", termOfService ? 4 : 3);
        return r;
    }

    private void groupMemberLogin(HttpExchange ex, JsonObject req) throws IOException {
        // remove makes the id single use: an unknown or reused id gets code 9 and no token.
        String token = oneTimeIds.remove(str(req, "oneTimeId"));
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", token == null ? 9 : 1);
        r.addProperty("mobileToken", token);
        json(ex, r);
    }

    private void cardCount(HttpExchange ex, Account a, boolean share) throws IOException {
        JsonObject name = new JsonObject(), company = new JsonObject();
        // Every row starts at 0, so rows without cards still appear; kanaRow only returns letters
        // of ROWS, so the get calls below always find a key.
        for (char row : ROWS.toCharArray()) {
            name.addProperty(String.valueOf(row), 0);
            company.addProperty(String.valueOf(row), 0);
        }
        for (StoredCard c : cards(a, share)) {
            // Names are counted by the family-name reading and companies by the company reading; a
            // missing reading counts under x.
            String n = String.valueOf(kanaRow(str(c.card, "lnamer"))), k = String.valueOf(kanaRow(str(c.card, "cnamer")));
            name.addProperty(n, name.get(n).getAsInt() + 1);
            company.addProperty(k, company.get(k).getAsInt() + 1);
        }
        JsonObject count = new JsonObject();
        count.add("name", name);
        count.add("company", company);
        json(ex, count);
    }

    private void search(HttpExchange ex, Account a, Search q) throws IOException {
        int mode = q.searchmode == null ? 0 : q.searchmode;
        String qs = q.querystring == null ? "" : normal(q.querystring);
        Predicate<StoredCard> match;
        // Mode 1 with target2 requires both: the row of the family-name reading must equal that of
        // querystring, and the row of the company reading that of querystring2. For example, a
        // querystring starting with "カ" gives the same row as one starting with "か".
        if (mode == 1 && q.target2 != null) {
            match = c -> kanaRow(str(c.card, "lnamer")) == kanaRow(q.querystring)
                    && kanaRow(str(c.card, "cnamer")) == kanaRow(q.querystring2);
        } else if (mode == 1) {
            // target 2 compares the company reading; any other target compares the family-name
            // reading.
            String field = Integer.valueOf(2).equals(q.target) ? "cnamer" : "lnamer";
            match = c -> kanaRow(str(c.card, field)) == kanaRow(q.querystring);
        } else if (mode == 2) {
            match = c -> c.viewed > 0;
        } else if (mode == 5) {
            // Mode 5 finds one card by sync id and forces share below, so a group member's shared
            // card is found too.
            match = c -> str(c.card, "sync_id").equals(q.querystring);
        } else {
            // Free text: any string value anywhere in the Card JSON, nested objects included, must
            // contain the query after both sides are normalized; an empty query matches every
            // card.
            match = c -> qs.isEmpty() || texts(c.card).stream().anyMatch(t -> normal(t).contains(qs));
        }
        boolean share = mode == 5 || Boolean.TRUE.equals(q.sharemode);
        // Mode 2 ignores target and orders by the view counter.
        Comparator<StoredCard> order = mode == 2 ? Comparator.comparingLong(c -> c.viewed) : order(q.target);
        answer(ex, a, cards(a, share).stream().filter(match), order, q.resultorder, q.resultoffset, q.resultcount);
    }

    private void advSearch(HttpExchange ex, Account a, AdvSearch q) throws IOException {
        int st = q.matchstyle;
        // A null query field applies no filter; all non-null fields must match together.
        Predicate<StoredCard> match = c -> {
            JsonObject k = c.card;
            List<String> address = new ArrayList<>(), tel = new ArrayList<>();
            for (String side : new String[] {"address1", "address2"}) {
                // address1 and address2 are objects on the card; if one is missing or not an
                // object, it counts as empty, and its fields read as "".
                JsonObject ad = k.has(side) && k.get(side).isJsonObject() ? k.getAsJsonObject(side) : new JsonObject();
                StringBuilder all = new StringBuilder();
                for (String f : new String[] {"address1", "address2", "address3", "address4"}) {
                    address.add(str(ad, f));
                    all.append(str(ad, f));
                }
                // The four lines are also tested joined, so a query that spans two lines can
                // match: lines "Tokyo" and "Chiyoda" give "TokyoChiyoda".
                address.add(all.toString());
                // Every field of the address whose name starts with tel is reduced to digits.
                ad.keySet().stream().filter(f -> f.startsWith("tel")).forEach(f -> tel.add(digits(str(ad, f))));
            }
            // Kanji names and readings are tested alone and also as family name joined with given
            // name.
            return matches(q.query_name, st, str(k, "lname"), str(k, "fname"), str(k, "lnamer"), str(k, "fnamer"),
                    str(k, "lname") + str(k, "fname"), str(k, "lnamer") + str(k, "fnamer"))
                    && matches(q.query_cname, st, str(k, "cname"), str(k, "cnamer"))
                    && matches(q.query_group, st, str(k, "group"))
                    && matches(q.query_address, st, address.toArray(new String[0]))
                    && (q.query_tel == null || !digits(q.query_tel).isEmpty()
                        && matches(digits(q.query_tel), st, tel.stream().filter(t -> !t.isEmpty()).toArray(String[]::new)));
        };
        // Results are sorted by name reading, as order(1) does.
        answer(ex, a, cards(a, q.sharemode).stream().filter(match), order(1), q.resultorder, q.resultoffset, q.resultcount);
    }

    private void answer(HttpExchange ex, Account a, java.util.stream.Stream<StoredCard> found, Comparator<StoredCard> order,
                        Integer resultorder, Integer offset, Integer count) throws IOException {
        JsonArray list = new JsonArray();
        // resultorder 1 reverses the order; offset and count apply after sorting. For example, 25
        // matches with offset 20 and count 10 give the last 5. The list holds SyncData, not Card,
        // and the app fetches cards through card_list.
        found.sorted(Integer.valueOf(1).equals(resultorder) ? order.reversed() : order)
                .skip(offset == null ? 0 : offset).limit(count == null ? Long.MAX_VALUE : count)
                .forEach(c -> list.add(syncFor(a, c)));
        JsonObject r = new JsonObject();
        r.add("syncdatalist", list);
        json(ex, r);
    }

    private void cardList(HttpExchange ex, Account a, JsonObject ids) throws IOException {
        JsonArray list = new JsonArray();
        // Unknown or hidden ids are skipped without an error, unlike in visible; the list keeps
        // the request order.
        for (JsonElement e : ids.getAsJsonArray("syncidlist")) {
            StoredCard c = cards.get(e.getAsString());
            if (c != null && canSee(a, c)) {
                list.add(c.card);
            }
        }
        JsonObject r = new JsonObject();
        r.add("cardlist", list);
        json(ex, r);
    }

    /** m_card create (id null) or update: stores Card and SyncData, images by side (Image/Thumbnail 1, Image2/Thumbnail2 2), counts a correction request. */
    private String putCard(Account a, String id, Map<String, byte[]> parts) {
        // A missing SyncData or Card part reaches obj(null) and gives 400.
        JsonObject sync = obj(parts.get("SyncData")), card = obj(parts.get("Card"));
        // Updating needs ownership; creating starts with an empty StoredCard.
        StoredCard c = id == null ? new StoredCard() : own(a, id);
        if (id == null) {
            // The id is taken from SyncData's sync_id, then from Card's sync_id, and otherwise a
            // new one is made.
            id = !str(sync, "sync_id").isEmpty() ? str(sync, "sync_id") : !str(card, "sync_id").isEmpty() ? str(card, "sync_id") : newId();
            if (cards.containsKey(id)) {
                throw new Reply(409);
            }
            // The plan limit counts owned cards and applies only when creating; updates are never
            // refused by it.
            if (cards.values().stream().filter(k -> k.owner == a).count() >= a.max_count) {
                throw new Reply(412);
            }
        }
        boolean wasRequested = c.sync != null && c.sync.get("correct_status").getAsInt() == 1;
        // Only a change from not requested to requested uses up a correction; repeating the
        // request while one is pending costs nothing. With correct_service 5 and 5 already used,
        // the call ends in 412 before anything is stored.
        boolean request = sync.has("correct_request") && sync.get("correct_request").getAsBoolean() && !wasRequested;
        if (request && a.use_correct_service >= a.correct_service) {
            throw new Reply(412);
        }
        if (request) {
            a.use_correct_service++;
        }
        // Once set, correct_status stays 1, since every later update ORs it with wasRequested.
        sync.addProperty("correct_status", request || wasRequested ? 1 : 0);
        sync.addProperty("sync_id", id);
        // The revision counts writes: a stored "3" becomes "4", and a new card starts at "1".
        sync.addProperty("revision", String.valueOf(c.sync == null ? 1 : Integer.parseInt(str(c.sync, "revision")) + 1));
        sync.addProperty("delete_flag", false);
        sync.addProperty("modify_datetime", now());
        // An update keeps the earlier view time.
        sync.addProperty("view_datetime", c.sync == null ? now() : str(c.sync, "view_datetime"));
        // share_flag stays as it was when an update leaves it out; new cards default to shared.
        if (!sync.has("share_flag")) {
            sync.addProperty("share_flag", c.sync == null || c.sync.get("share_flag").getAsBoolean());
        }
        // Fields the server derives are dropped here; syncFor adds owner_username to each answer.
        sync.remove("userCorrect");
        sync.remove("owner_username");
        for (String[] part : new String[][] {{"Image", "image/1"}, {"Thumbnail", "thumbnail/1"}, {"Image2", "image/2"}, {"Thumbnail2", "thumbnail/2"}}) {
            byte[] data = parts.get(part[0]);
            // A missing or empty image part leaves any stored image of that side as it was.
            if (data != null && data.length > 0) {
                c.images.put(part[1], data);
            }
        }
        card.addProperty("sync_id", id);
        // The have_image flags follow the stored images, not what the client sent.
        card.addProperty("have_image1", c.images.containsKey("image/1"));
        card.addProperty("have_image2", c.images.containsKey("image/2"));
        c.owner = a;
        c.card = card;
        c.sync = sync;
        c.modified = ++clock;
        // Putting an existing key back does not move it in the LinkedHashMap's order.
        cards.put(id, c);
        return id;
    }

    /** m_cardrecord: adds (or replaces, same sync id) a record of a card the account can see. */
    private JsonObject putRecord(Account a, JsonObject all) {
        JsonObject record = all.getAsJsonObject("cardrecord");
        // Adding a record requires the card to be visible (404 otherwise), so group members can
        // add records to shared cards.
        StoredCard c = visible(a, str(record, "card_sync_id"));
        String id = str(record, "sync_id").isEmpty() ? newId() : str(record, "sync_id");
        record.addProperty("sync_id", id);
        int revision = 1;
        for (int i = 0; i < c.records.size(); i++) {
            if (str(c.records.get(i), "sync_id").equals(id)) {
                // The new revision is one more than that of the record it replaces.
                revision = Integer.parseInt(str(c.records.remove(i), "revision")) + 1;
            }
        }
        record.addProperty("revision", String.valueOf(revision));
        c.records.add(record);
        JsonObject sync = new JsonObject();
        sync.addProperty("sync_id", id);
        sync.addProperty("revision", String.valueOf(revision));
        sync.addProperty("delete_flag", false);
        sync.addProperty("modify_datetime", now());
        sync.addProperty("share_flag", false);
        return sync;
    }

    // ---- cards an account sees ----

    /** Own cards; with share also the shared cards of other accounts in the same group. */
    private List<StoredCard> cards(Account a, boolean share) {
        // With share false, only the account's own cards are returned.
        return cards.values().stream().filter(c -> c.owner == a || share && canSee(a, c)).collect(Collectors.toList());
    }

    private static boolean canSee(Account a, StoredCard c) {
        // Another account's card is visible only if its share_flag is true and both accounts have
        // the same non-empty group name; an empty group shares nothing.
        return c.owner == a || c.sync.get("share_flag").getAsBoolean() && a.group_name != null
                && !a.group_name.isEmpty() && a.group_name.equals(c.owner.group_name);
    }

    private StoredCard visible(Account a, String id) {
        StoredCard c = cards.get(id);
        if (c == null || !canSee(a, c)) {
            throw new Reply(404);
        }
        return c;
    }

    private StoredCard own(Account a, String id) {
        StoredCard c = visible(a, id);
        // A card that is visible but not owned gives 403; one that is not visible has already
        // given 404.
        if (c.owner != a) {
            throw new Reply(403);
        }
        return c;
    }

    private static JsonObject syncFor(Account a, StoredCard c) {
        // The copy keeps owner_username out of the stored SyncData.
        JsonObject s = c.sync.deepCopy();
        // Every card names its owner: the app tells own from shared cards by comparing it with its user name.
        s.addProperty("owner_username", c.owner.username);
        return s;
    }

    /** target 1: name reading (then name), 2: company reading first, else last modified. */
    private static Comparator<StoredCard> order(Integer target) {
        if (target != null && (target == 1 || target == 2)) {
            // For target 2 the key is the company reading, a tab, then the name reading, a tab and
            // the name; target 1 leaves out the company part. The tabs end each field, so a
            // shorter field sorts ahead of a longer one with the same prefix.
            return Comparator.comparing(c -> (target == 2 ? normal(str(c.card, "cnamer")) + "\t" : "")
                    + normal(str(c.card, "lnamer") + str(c.card, "fnamer") + "\t" + str(c.card, "lname") + str(c.card, "fname")));
        }
        // Every other target, null included, sorts by the modified counter, oldest first.
        return Comparator.comparingLong(c -> c.modified);
    }

    // ---- matching ----

    /** Kana row (a k s t n h m y r w) of the first character of a reading, hiragana or katakana; x otherwise. */
    static char kanaRow(String reading) {
        if (reading == null || reading.isEmpty()) {
            return 'x';
        }
        // normal folds katakana into hiragana first, so the table only needs hiragana ranges. Each
        // range runs from starts[i] up to, but not including, starts[i + 1].
        char c = normal(reading).charAt(0);
        int[] starts = {0x3041, 0x304B, 0x3055, 0x305F, 0x306A, 0x306F, 0x307E, 0x3083, 0x3089, 0x308E, 0x3094};
        for (int i = 0; i < 10; i++) {
            if (c >= starts[i] && c < starts[i + 1]) {
                return ROWS.charAt(i);
            }
        }
        return 'x';
    }

    /** Lower case, katakana as hiragana. */
    static String normal(String s) {
        StringBuilder b = new StringBuilder(s.toLowerCase());
        for (int i = 0; i < b.length(); i++) {
            if (b.charAt(i) >= 0x30A1 && b.charAt(i) <= 0x30F6) {
                // Characters in this range move down by 0x60 onto their hiragana form; all other
                // characters stay as they are.
                b.setCharAt(i, (char) (b.charAt(i) - 0x60));
            }
        }
        return b.toString();
    }

    /** matchstyle 0 partial, 1 prefix, 2 suffix; a null query matches everything. */
    static boolean matches(String query, int style, String... values) {
        if (query == null) {
            return true;
        }
        String q = normal(query);
        for (String v : values) {
            String n = normal(v);
            // Any style other than 1 or 2 is treated as partial; an empty values list never
            // matches.
            if (style == 1 ? n.startsWith(q) : style == 2 ? n.endsWith(q) : n.contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** The digits of a phone number, +81 written as the domestic 0. */
    static String digits(String tel) {
        String d = tel.replaceAll("\\D", "");
        // "+81 3-1234-5678" gives the digits "81312345678", which become "0312345678"; "03-1234"
        // gives "031234".
        return tel.trim().startsWith("+81") ? "0" + d.substring(2) : d;
    }

    private static List<String> texts(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e.isJsonObject()) {
            // Arrays, numbers, booleans and nulls add nothing.
            e.getAsJsonObject().entrySet().forEach(m -> out.addAll(texts(m.getValue())));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---- plumbing ----

    static String str(JsonObject o, String name) {
        // A missing or null member reads as "", so callers can use equals and isEmpty without null
        // checks.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static String str(byte[] body) {
        return new String(body, UTF_8);
    }

    static JsonObject obj(byte[] body) {
        if (body == null) {
            throw new Reply(400);
        }
        // Valid JSON that is not an object throws IllegalStateException, which handle answers with
        // 400.
        return JsonParser.parseString(str(body)).getAsJsonObject();
    }

    static String newId() {
        // 12 random bytes make 24 hex characters; sync ids, session ids and CSRF tokens all come
        // from here.
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // %x formats a negative byte as its unsigned value, so every byte gives exactly two
            // characters.
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        // Local time to the second; ordering relies on clock, not on these strings.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject notice(String title, String date, String message, String url) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("date", date);
        n.addProperty("message", message);
        n.addProperty("url", url);
        return n;
    }

    /** All Cookie headers merged, name to value (attributes such as Path are ignored). */
    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    // putIfAbsent keeps the first value a name gets across all headers.
                    m.putIfAbsent(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        return m;
    }

    static Map<String, String> form(byte[] body) {
        return decode(str(body));
    }

    static Map<String, String> query(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' maps to "", and a later duplicate name overwrites an earlier one.
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    /** multipart/form-data parts by name (CRLF or LF line ends). */
    static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        // Accepts a quoted or bare boundary. With no Content-Type header the text is "null", which
        // does not match, so the call ends in 400.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) {
            throw new Reply(400);
        }
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so the bytes of a JPEG survive the split
        // and getBytes unchanged.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int crlf = part.indexOf("\r\n\r\n"), lf = part.indexOf("\n\n");
            // The headers end at the earlier blank line, CRLF or LF. When there is none, lf is -1
            // and end becomes 1, so the preamble and the closing "--" piece get no name and are
            // skipped.
            int end = crlf >= 0 && (lf < 0 || crlf < lf) ? crlf + 4 : lf + 2;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 2 ? "" : part.substring(0, end));
            if (name.find()) {
                // Drops the line end that comes before the next boundary.
                String content = part.substring(end).replaceFirst("\r?\n$", "");
                parts.put(name.group(1), content.getBytes(ISO_8859_1));
            }
        }
        return parts;
    }

    static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
    }

    static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, and writing the empty array
        // afterwards adds nothing.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
