// Stands in for the app's backend server, which does not exist here: the in-memory data
// (cities, listings, promotions, accounts, coupons) and the rules of each endpoint.
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Data and endpoint logic; every public method is synchronized, so one request runs at a time. */
final class BackendStore {

    static final int PAGE_SIZE = 5;
    static final double NEAR_KM = 10.0;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An error reply: {"error": {"code": code, "message": message}}. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Failure(int code, String message) { super(message); this.code = code; }
    }

    static final class Listing {
        String id, cityId, category, title, address, phone, token, image;
        double latitude, longitude;
        final List<Promo> promotions = new ArrayList<>();
    }

    static final class Promo {
        String id, name, longDescription, conditions, image;
        double realValue, dealValue;
        int amount;
        LocalDateTime validUntil;
        final List<Integer> days = new ArrayList<>();
        boolean highlighted;
        Listing listing;
    }

    static final class Account {
        String email, password, fullName, fbToken, pushToken;
    }

    static final class Coupon {
        String id, code;
        Account owner;
        Promo promo;
        LocalDateTime expiration, validation;
    }

    private final String imageDomain;
    private final JSONArray cities;
    private final List<Listing> listings = new ArrayList<>();
    private final Map<String, Promo> promos = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCouponId = 5001;

    /** Loads a fresh copy of /backend/seed.json from the class path. */
    BackendStore(String imageDomain) throws Exception {
        this.imageDomain = imageDomain;
        JSONObject seed;
        try (InputStream in = BackendStore.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json not on the class path");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        cities = seed.getJSONArray("cities");
        JSONArray accs = seed.getJSONArray("accounts");
        for (int i = 0; i < accs.length(); i++) {
            JSONObject a = accs.getJSONObject(i);
            newAccount(a.getString("email"), a.getString("password"), a.getString("fullName"));
        }
        LocalDate today = LocalDate.now();
        JSONArray ls = seed.getJSONArray("listings");
        for (int i = 0; i < ls.length(); i++) {
            JSONObject o = ls.getJSONObject(i);
            Listing l = new Listing();
            l.id = o.getString("id");
            l.cityId = o.getString("cidade");
            l.category = o.getString("category");
            l.title = o.getString("title");
            l.address = o.getString("address");
            l.phone = o.getString("phone");
            l.token = o.getString("tokenListing");
            l.image = o.getString("image");
            l.latitude = o.getDouble("latitude");
            l.longitude = o.getDouble("longitude");
            JSONArray ps = o.getJSONArray("promotions");
            for (int j = 0; j < ps.length(); j++) {
                JSONObject po = ps.getJSONObject(j);
                Promo p = new Promo();
                p.id = po.getString("id");
                p.name = po.getString("name");
                p.longDescription = po.getString("longDescription");
                p.conditions = po.getString("conditions");
                p.image = po.getString("image");
                p.realValue = po.getDouble("realValue");
                p.dealValue = po.getDouble("dealValue");
                p.amount = po.getInt("amount");
                p.validUntil = today.plusDays(po.getInt("validDays")).atTime(23, 59, 59);
                JSONArray days = po.getJSONArray("days");
                for (int k = 0; k < days.length(); k++) p.days.add(days.getInt(k));
                p.highlighted = po.optBoolean("highlighted", false);
                p.listing = l;
                l.promotions.add(p);
                promos.put(p.id, p);
            }
            listings.add(l);
        }
    }

    // ---- cities and listings -------------------------------------------------------------

    synchronized JSONArray cities() throws JSONException {
        return new JSONArray(cities.toString());
    }

    /** GET listings/promotions/<category>: filters, optional "near" ordering, pages of 5. */
    synchronized JSONArray searchListings(String category, JSONObject body) throws JSONException {
        String city = str(body, "cidade");
        String search = str(body, "search");
        search = search == null || search.trim().isEmpty() ? null : search.trim().toLowerCase(Locale.ROOT);
        JSONObject filter = body.optJSONObject("dynamic_filter");
        boolean near = flag(filter, "near"), todayOnly = flag(filter, "today"), destaque = flag(filter, "destaque");
        double lat = body.optDouble("latitude"), lon = body.optDouble("longitude"); // NaN when absent
        boolean hasCoords = !Double.isNaN(lat) && !Double.isNaN(lon);
        int dayOfWeek = LocalDate.now().getDayOfWeek().getValue() % 7; // Sunday = 0

        List<Listing> hits = new ArrayList<>();
        Map<Listing, List<Promo>> kept = new HashMap<>();
        Map<Listing, Double> distance = new HashMap<>();
        for (Listing l : listings) {
            if (city != null && !city.equals(l.cityId)) continue;
            if (!"all".equals(category) && !category.equals(l.category)) continue;
            double km = hasCoords ? haversineKm(lat, lon, l.latitude, l.longitude) : 0;
            if (near && hasCoords && km > NEAR_KM) continue;
            boolean titleMatches = search == null || l.title.toLowerCase(Locale.ROOT).contains(search);
            List<Promo> ps = new ArrayList<>();
            for (Promo p : l.promotions) {
                if (!titleMatches && !p.name.toLowerCase(Locale.ROOT).contains(search)) continue;
                if (todayOnly && !p.days.contains(dayOfWeek)) continue;
                if (destaque && !p.highlighted) continue;
                ps.add(p);
            }
            if (ps.isEmpty()) continue;
            hits.add(l);
            kept.put(l, ps);
            distance.put(l, km);
        }
        if (near && hasCoords) hits.sort(Comparator.comparingDouble(distance::get));
        if (body.has("page")) { // showDestaquesByCategory sends no page: then everything is returned
            int page = Math.max(1, body.optInt("page", 1));
            int from = Math.min(hits.size(), (page - 1) * PAGE_SIZE);
            hits = hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE));
        }
        JSONArray out = new JSONArray();
        for (Listing l : hits) out.put(listingJson(l, kept.get(l)));
        return out;
    }

    synchronized JSONObject listing(String id) throws JSONException {
        for (Listing l : listings) if (l.id.equals(id)) return listingJson(l, l.promotions);
        throw new Failure(404, "Estabelecimento não encontrado");
    }

    synchronized JSONObject promotion(String id) throws JSONException {
        return promoJson(promo(id), true);
    }

    // ---- accounts ------------------------------------------------------------------------

    synchronized JSONObject login(JSONObject body) throws JSONException {
        Account a = byEmail(str(body, "email"));
        String password = str(body, "password");
        if (a == null || a.password == null || !a.password.equals(password))
            throw new Failure(401, "E-mail ou senha incorretos");
        setPushToken(a, body);
        return loginReply(a, newToken(a));
    }

    synchronized JSONObject facebookLogin(JSONObject body) throws JSONException {
        String fbToken = str(body, "fbToken");
        if (fbToken == null || fbToken.isEmpty())
            throw new Failure(401, "Não foi possível entrar com o Facebook");
        Account a = null;
        for (Account x : accounts) if (fbToken.equals(x.fbToken)) a = x;
        if (a == null) {
            a = newAccount("facebook." + sha256Hex(fbToken).substring(0, 12) + "@exemplo.com.br", null, "Usuário Facebook");
            a.fbToken = fbToken;
        }
        setPushToken(a, body);
        return loginReply(a, newToken(a));
    }

    synchronized JSONObject reminder(JSONObject body) {
        if (byEmail(str(body, "email")) == null) throw new Failure(404, "E-mail não cadastrado");
        return new JSONObject();
    }

    synchronized JSONObject createAccount(JSONObject body) throws JSONException {
        String email = str(body, "email"), password = str(body, "password");
        JSONObject contact = body.optJSONObject("contact");
        String name = contact == null ? null : str(contact, "full_name");
        if (blank(email) || blank(password) || blank(name))
            throw new Failure(422, "Preencha nome, e-mail e senha");
        if (byEmail(email) != null) throw new Failure(409, "E-mail já cadastrado");
        Account a = newAccount(email.trim(), password, name.trim());
        setPushToken(a, body);
        return loginReply(a, newToken(a));
    }

    synchronized JSONObject updateAccount(JSONObject body) throws JSONException {
        Account a = account(body);
        JSONObject contact = body.optJSONObject("contact");
        String name = contact == null ? null : str(contact, "full_name");
        if (!blank(name)) a.fullName = name.trim();
        setPushToken(a, body);
        return loginReply(a, str(body, "token"));
    }

    synchronized JSONObject deleteAccount(JSONObject body) {
        Account a = account(body);
        accounts.remove(a);
        tokens.values().removeIf(x -> x == a);
        coupons.values().removeIf(c -> c.owner == a);
        return new JSONObject();
    }

    // ---- coupons -------------------------------------------------------------------------

    synchronized JSONObject download(String promotionId, JSONObject body) throws JSONException {
        Account a = account(body);
        Promo p = promo(promotionId);
        if (p.amount <= 0 || p.validUntil.isBefore(LocalDateTime.now()))
            throw new Failure(410, "Cupom indisponível");
        p.amount--;
        Coupon c = new Coupon();
        c.id = String.valueOf(nextCouponId++);
        c.code = randomCode();
        c.owner = a;
        c.promo = p;
        c.expiration = p.validUntil;
        coupons.put(c.id, c);
        return couponJson(c);
    }

    synchronized JSONObject validate(String couponId, JSONObject body) throws JSONException {
        Account a = account(body);
        Coupon c = coupons.get(couponId);
        if (c == null || c.owner != a) throw new Failure(404, "Cupom não encontrado");
        if (c.validation == null) c.validation = LocalDateTime.now().withNano(0);
        return couponJson(c);
    }

    /** {cupons: {couponId: "yyyy-MM-dd HH:mm:ss"}}; other accounts' ids and bad dates are skipped. */
    synchronized JSONObject validateMany(JSONObject body) throws JSONException {
        Account a = account(body);
        JSONObject map = body.optJSONObject("cupons");
        if (map != null) {
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String id = it.next();
                Coupon c = coupons.get(id);
                LocalDateTime when = parseDate(str(map, id));
                if (c != null && c.owner == a && when != null) c.validation = when;
            }
        }
        return new JSONObject();
    }

    synchronized JSONObject cupons(JSONObject body) throws JSONException {
        Account a = account(body);
        LocalDateTime now = LocalDateTime.now();
        JSONArray availables = new JSONArray(), used = new JSONArray();
        for (Coupon c : coupons.values()) {
            if (c.owner != a) continue;
            if (c.validation != null) used.put(couponJson(c));
            else if (!c.expiration.isBefore(now)) availables.put(couponJson(c));
        }
        return new JSONObject()
                .put("availables", new JSONObject().put("data", availables))
                .put("used", new JSONObject().put("data", used));
    }

    // ---- JSON shapes ---------------------------------------------------------------------

    private JSONObject image(String path) throws JSONException {
        return new JSONObject().put("path", path).put("domain", imageDomain);
    }

    /** promotions == null leaves the "promotions" key out (the nested listing of a promotion). */
    private JSONObject listingJson(Listing l, List<Promo> promotions) throws JSONException {
        JSONObject o = new JSONObject()
                .put("id", l.id).put("title", l.title).put("address", l.address).put("phone", l.phone)
                .put("tokenListing", l.token).put("image", image(l.image))
                .put("latitude", l.latitude).put("longitude", l.longitude);
        if (promotions != null) {
            JSONArray ps = new JSONArray();
            for (Promo p : promotions) ps.put(promoJson(p, false));
            o.put("promotions", ps);
        }
        return o;
    }

    private JSONObject promoJson(Promo p, boolean withListing) throws JSONException {
        JSONArray details = new JSONArray();
        for (int d : p.days) details.put(new JSONObject().put("dayOfWeek", d));
        JSONObject o = new JSONObject()
                .put("id", p.id).put("name", p.name).put("longDescription", p.longDescription)
                .put("conditions", p.conditions).put("realValue", p.realValue).put("dealValue", p.dealValue)
                .put("amount", p.amount).put("validadeFim", DATE.format(p.validUntil))
                .put("image", image(p.image)).put("details", details).put("highlighted", p.highlighted);
        if (withListing) o.put("listing", listingJson(p.listing, null));
        return o;
    }

    private JSONObject couponJson(Coupon c) throws JSONException {
        return new JSONObject().put("id", c.id).put("code", c.code)
                .put("expiration", DATE.format(c.expiration))
                .put("validation", c.validation == null ? JSONObject.NULL : DATE.format(c.validation))
                .put("promotion", promoJson(c.promo, true));
    }

    private static JSONObject loginReply(Account a, String token) throws JSONException {
        return new JSONObject().put("accessToken", token).put("email", a.email)
                .put("contact", new JSONObject().put("fullName", a.fullName));
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The account of the request's "token"; unknown or missing gives error 403. */
    private Account account(JSONObject body) {
        String token = str(body, "token");
        Account a = token == null ? null : tokens.get(token);
        if (a == null) throw new Failure(403, "Sua sessão expirou. Entre novamente.");
        return a;
    }

    private Promo promo(String id) {
        Promo p = promos.get(id);
        if (p == null) throw new Failure(404, "Promoção não encontrada");
        return p;
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account newAccount(String email, String password, String fullName) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.fullName = fullName;
        accounts.add(a);
        return a;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private static void setPushToken(Account a, JSONObject body) {
        String push = str(body, "pushToken");
        if (push != null) a.pushToken = push;
    }

    private String randomCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            boolean taken = false;
            for (Coupon c : coupons.values()) taken |= c.code.contentEquals(sb);
            if (!taken) return sb.toString();
        }
    }

    /** The value as text, or null when the key is missing or JSON null. */
    static String str(JSONObject o, String key) {
        if (o == null || !o.has(key) || o.isNull(key)) return null;
        return String.valueOf(o.opt(key));
    }

    private static boolean flag(JSONObject filter, String key) {
        if (filter == null || !filter.has(key) || filter.isNull(key)) return false;
        Object v = filter.opt(key);
        return Boolean.TRUE.equals(v) || "true".equals(String.valueOf(v)) || filter.optInt(key, 0) != 0;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static LocalDateTime parseDate(String s) {
        try {
            return s == null ? null : LocalDateTime.parse(s.trim(), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
