// Stand-in replacement of the app's API server: serves every retrofit/API.kt method on 127.0.0.1 from memory.
package com.valvovo.washapp.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps every table in memory, filled from Seed at start, so all users, sessions, orders and
 * payments are lost when the process stops; it listens only on the loopback address.
 */
public class WashServer {

    private static final int PAGE = 10;
    private static final String[] STATUS = {"On hold", "Cancelled", "Failed", "Goods received", "Processing",
            "Ready to pick", "Picked by driver", "Delivered", "Completed", "Reviewed"};

    public final JsonObject seed = Seed.load();
    public final Map<Integer, JsonObject> areas = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), laundries = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
            addresses = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), reviews = new LinkedHashMap<>(),
            notifications = new LinkedHashMap<>(), contacts = new LinkedHashMap<>();
    public final Map<Integer, JsonArray> schedules = new HashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private String rsaKey;

    private WashServer(int port) throws IOException {
        String now = now();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                o.addProperty("created_at", now);
                o.addProperty("updated_at", now);
                o.add("deleted_at", JsonNull.INSTANCE);
            }
        }
        index("areas", areas);
        index("categories", categories);
        index("products", products);
        index("laundries", laundries);
        Map<Integer, JsonObject> emirates = new HashMap<>();
        index("emirates", emirates);
        for (JsonObject a : areas.values()) {
            a.addProperty("area_id", id(a));
            a.add("emirate", emirates.get(a.get("emirate_id").getAsInt()).get("name"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static WashServer start(int port) {
        try {
            return new WashServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8001).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The laundry's side (also PUT laundry/order-status {order_id, status}): moves an order to status 0-9. */
    public synchronized void setOrderStatus(int orderId, int status) {
        JsonObject o = orders.get(orderId);
        if (o == null) throw new Err(404, "Order not found");
        if (status < 0 || status >= STATUS.length) throw new Err(400, "Unknown status");
        o.addProperty("status", status);
        o.addProperty("updated_at", now());
        if (status == 8) o.addProperty("completed_at", now());
        notify(o, "Order " + STATUS[status], "Your order #" + o.get("OrderId") + " is now " + STATUS[status] + ".");
    }

    /** The last OTP "sent by SMS" to this phone number. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(id(e.getAsJsonObject()), e.getAsJsonObject());
    }

    // ---- transport ----

    private static class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int code = 200;
        JsonElement out;
        try {
            JsonObject q = form(ex.getRequestURI().getRawQuery());
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject b = type != null && type.contains("form") ? form(body)
                    : body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            synchronized (this) {
                out = route(ex.getRequestMethod() + " " + path, q, b, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Err e) {
            code = e.code;
            out = obj("error", code == 403 ? "invalid_token" : code == 404 ? "not_found" : code == 409 ? "conflict"
                    : code == 401 ? "unauthorized" : "bad_request", "message", e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            code = 400;
            out = obj("error", "bad_request", "message", "Malformed request body");
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = obj("error", "server_error", "message", "Internal Server Error");
        }
        System.out.println("[server] " + ex.getRequestMethod() + " /" + path + " -> " + code);
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static JsonObject form(String s) throws IOException {
        JsonObject o = new JsonObject();
        if (s == null) return o;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            o.addProperty(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return o;
    }

    private JsonElement route(String call, JsonObject q, JsonObject b, String token) {
        switch (call) {
            case "POST api/user/login": return login(b);
            case "POST api/user/signup": return signup(b);
            case "POST api/user/forgot-password": return forgotPassword(b);
            case "GET api/static/time-slots": return seed.get("time_slots");
            case "GET api/static/preferrences": return seed.get("preferrences");
            case "GET api/static/categories": return seed.get("categories");
            case "GET api/static/locations": return locations(q);
            case "GET api/static/order-categories": return orderCategories(laundry(req(q, "laundry_id")));
            case "POST api/get-rsa": return obj("rsa_key", rsaKey());
            case "POST getRSAKey": return new JsonPrimitive(rsaKey());
            case "PUT laundry/order-status":
                setOrderStatus(req(b, "order_id"), req(b, "status"));
                return orderOut(orders.get(req(b, "order_id")));
        }
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        JsonObject u = token == null ? null : users.get(tokens.get(token));
        if (u == null) throw new Err(403, "Session expired, please log in again");
        switch (call) {
            case "GET api/user": return userOut(u);
            case "PUT api/user": return updateUser(u, b);
            case "PUT api/user/change-password": return changePassword(u, b);
            case "DELETE api/user/logout":
                tokens.remove(token);
                u.add("_fcm_id", JsonNull.INSTANCE);
                return obj("id", id(u), "message", "Logged out Successfully");
            case "POST api/user/verify-otp": return verifyOtp(u, b);
            case "POST api/user/resend-otp":
                if (isNull(u, "phone_no")) throw new Err(400, "Add a phone number first");
                sendOtp(u);
                return obj("message", "OTP sent");
            case "POST api/user/address": return saveAddress(u, b, null);
            case "PUT api/user/address": return saveAddress(u, b, own(addresses, req(b, "address_id"), u, "Address"));
            case "DELETE api/user/address":
                addresses.remove(id(own(addresses, req(b, "address_id"), u, "Address")));
                fixDefault(u);
                return obj("id", req(b, "address_id"), "message", "Address deleted successfully");
            case "GET api/static/home": return home(u);
            case "GET api/static/order-products":
                return page(offer(laundry(req(q, "laundry_id")), req(q, "category_id")), opt(q, "page", 0), PAGE);
            case "GET api/laundries": return laundryList(opt(q, "area_id", 0), null, 0);
            case "GET api/basket-laundries": {
                JsonObject o = own(orders, req(q, "order_id"), u, "Order");
                return laundryList(opt(q, "area_id", 0), o, opt(q, "service_type", o.get("service_type").getAsInt()));
            }
            case "GET api/basket-products": return basketProducts(opt(q, "page", 0), opt(q, "limit", 20));
            case "POST api/order": return createOrder(u, b, false);
            case "POST api/basket-order": return createOrder(u, b, true);
            case "PUT api/order":
            case "PUT api/basket-order": return editOrder(u, b);
            case "GET api/order": return orderOut(own(orders, req(q, "order_id"), u, "Order"));
            case "DELETE api/order/cancel": return cancel(u, own(orders, req(b, "order_id"), u, "Order"));
            case "GET api/order/list": return orderList(u, opt(q, "type", 0), opt(q, "page", 0), opt(q, "limit", 0));
            case "POST api/apply-coupon": {
                JsonObject o = own(orders, req(b, "order_id"), u, "Order");
                double amount = b.has("amount") ? dbl(b, "amount") : o.get("amount").getAsDouble();
                return obj("id", id(o), "amount", money(amount), "final_amount",
                        money(Math.max(0, amount - discount(u, o, str(b, "coupon_code")))), "message", "Coupon applied");
            }
            case "POST api/payment": return pay(u, own(orders, req(b, "order_id"), u, "Order"), b);
            case "POST api/order/rating": return rate(u, own(orders, req(b, "order_id"), u, "Order"), b);
            case "GET api/user/dismiss-rating":
                for (JsonObject o : mine(orders, u)) if (pendingRating(o)) o.addProperty("_dismissed", true);
                return obj("message", "Rating dismissed");
            case "GET api/user/laundry-reviews": return laundryReviews(laundry(req(q, "laundry_id")), opt(q, "page", 0));
            case "GET api/notification/notif-list": return notifications(u);
            case "POST api/static/contact-us": return contact(u, b);
            case "GET api/user/schedule": return schedules.containsKey(id(u)) ? schedules.get(id(u)) : new JsonArray();
            case "POST api/user/schedule": return saveSchedules(u, b);
        }
        throw new Err(404, "No such endpoint: " + call);
    }

    // ---- users ----

    private JsonObject login(JsonObject b) {
        String email = str(b, "email").trim(), fb = str(b, "fb_id"), google = str(b, "google_id");
        JsonObject u;
        if (fb.isEmpty() && google.isEmpty()) {
            u = byEmail(email);
            if (u == null || isNull(u, "_password") || !hash(str(b, "password")).equals(str(u, "_password"))) {
                throw new Err(401, "Invalid email or password");
            }
        } else {
            String key = fb.isEmpty() ? "google_id" : "fb_id", social = fb.isEmpty() ? google : fb;
            u = null;
            for (JsonObject x : users.values()) if (social.equals(str(x, key))) u = x;
            if (u == null) u = byEmail(email);
            if (u == null) u = newUser(str(b, "name").trim(), email, null);
            u.addProperty(key, social);
        }
        return session(u, str(b, "fcm_id"));
    }

    private JsonObject signup(JsonObject b) {
        String name = str(b, "name").trim(), email = str(b, "email").trim(), password = str(b, "password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Err(400, "Name, email and password are required");
        }
        if (byEmail(email) != null) throw new Err(409, "This email is already registered");
        return session(newUser(name, email, hash(password)), str(b, "fcm_id"));
    }

    private JsonObject newUser(String name, String email, String passwordHash) {
        int id = next("user");
        JsonObject u = obj("id", id, "name", name, "email", email, "phone_no", null, "country_code", null,
                "fb_id", null, "google_id", null, "image", "", "user_type", 1, "is_phone_verified", false,
                "is_approved", 1, "credits", seed.get("signup_credits").getAsInt(), "blocked_at", null,
                "tax_reg_no", null, "trade_license", null, "created_at", now(), "updated_at", now(),
                "deleted_at", null, "_password", passwordHash);
        users.put(id, u);
        return u;
    }

    private JsonObject session(JsonObject u, String fcm) {
        tokens.values().removeIf(v -> v == id(u));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(u));
        u.addProperty("_fcm_id", fcm);
        return obj("user", userOut(u), "user_token", obj("access_token", token, "expires_in", "31536000"));
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject o = pub(u);
        JsonArray list = new JsonArray();
        for (JsonObject a : mine(addresses, u)) list.add(a);
        o.add("addresses", list);
        return o;
    }

    private JsonObject updateUser(JsonObject u, JsonObject b) {
        String name = str(b, "name").trim(), phone = str(b, "phone_no").trim();
        if (!name.isEmpty()) u.addProperty("name", name);
        String message = "Profile updated successfully";
        if (!phone.isEmpty()) {
            u.addProperty("phone_no", phone);
            u.addProperty("country_code", str(b, "country_code"));
            u.addProperty("is_phone_verified", false);
            sendOtp(u);
            message = "OTP sent to your phone number";
        }
        u.addProperty("updated_at", now());
        return obj("id", id(u), "message", message);
    }

    /**
     * No text message goes out here: the four-digit code is printed to standard output and stored
     * in otps, where lastOtp reads it back.
     */
    private void sendOtp(JsonObject u) {
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        u.addProperty("_otp", otp);
        otps.put(str(u, "phone_no"), otp);
        System.out.println("[server] SMS to " + str(u, "country_code") + " " + str(u, "phone_no")
                + ": your verification code is " + otp);
    }

    private JsonObject verifyOtp(JsonObject u, JsonObject b) {
        if (isNull(u, "_otp") || !str(u, "_otp").equals(str(b, "otp").trim())) throw new Err(400, "Invalid OTP");
        u.remove("_otp");
        u.addProperty("is_phone_verified", true);
        return obj("message", "Phone Number Verified");
    }

    private JsonObject changePassword(JsonObject u, JsonObject b) {
        if (isNull(u, "_password")) throw new Err(400, "This account signs in with a social login");
        if (!hash(str(b, "old_password")).equals(str(u, "_password"))) throw new Err(400, "Old password is incorrect");
        if (str(b, "new_password").isEmpty()) throw new Err(400, "New password is required");
        u.addProperty("_password", hash(str(b, "new_password")));
        return obj("id", id(u), "message", "Password changed successfully");
    }

    private JsonObject forgotPassword(JsonObject b) {
        JsonObject u = byEmail(str(b, "email").trim());
        if (u == null) throw new Err(404, "No account found with this email");
        String password = UUID.randomUUID().toString().substring(0, 8) + "@1";
        u.addProperty("_password", hash(password));
        // The new password is printed to standard output; no email is sent.
        System.out.println("[server] Email to " + str(u, "email") + ": your new password is " + password);
        return obj("message", "A new password has been sent to your email");
    }

    // ---- addresses ----

    private JsonObject saveAddress(JsonObject u, JsonObject b, JsonObject a) {
        JsonObject area = areas.get(req(b, "area_id"));
        if (area == null) throw new Err(400, "Unknown area");
        boolean add = a == null;
        if (add) a = obj("id", next("address"), "user_id", id(u), "created_at", now(), "deleted_at", null);
        for (String k : new String[]{"title", "address", "flat_no", "building_name", "city", "postal_code"}) {
            a.addProperty(k, str(b, k).trim());
        }
        a.addProperty("area_id", id(area));
        a.add("emirate_id", area.get("emirate_id"));
        a.addProperty("lat", b.has("lat") ? dbl(b, "lat") : area.get("lat").getAsDouble());
        a.addProperty("lng", b.has("lng") ? dbl(b, "lng") : area.get("lng").getAsDouble());
        a.addProperty("updated_at", now());
        boolean isDefault = opt(b, "is_default", 0) == 1;
        if (isDefault) for (JsonObject x : mine(addresses, u)) x.addProperty("is_default", 0);
        a.addProperty("is_default", isDefault ? 1 : 0);
        addresses.put(id(a), a);
        fixDefault(u);
        return obj("id", id(a), "message", add ? "Address added successfully" : "Address updated successfully");
    }

    private void fixDefault(JsonObject u) {
        List<JsonObject> list = mine(addresses, u);
        for (JsonObject a : list) if (a.get("is_default").getAsInt() == 1) return;
        if (!list.isEmpty()) list.get(0).addProperty("is_default", 1);
    }

    // ---- catalogue ----

    private JsonObject locations(JsonObject q) {
        String kw = str(q, "keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : areas.values()) {
            if ((str(a, "area") + "\n" + str(a, "emirate")).toLowerCase(Locale.ROOT).contains(kw)) hits.add(a);
        }
        return obj("areas", page(hits, opt(q, "page", 0), opt(q, "limit", 0)), "count", hits.size());
    }

    private JsonObject laundry(int id) {
        JsonObject l = laundries.get(id);
        if (l == null) throw new Err(404, "Laundry not found");
        return l;
    }

    /** Prices [regular, urgent] of a product at a laundry, or from the basket catalogue when laundry is null. */
    private int[] price(JsonObject laundry, int productId) {
        JsonObject p = products.get(productId);
        JsonElement e = laundry == null ? p == null ? null : gson.toJsonTree(new int[]{
                p.get("regular_price").getAsInt(), p.get("urgent_price").getAsInt()})
                : laundry.getAsJsonObject("_prices").get(String.valueOf(productId));
        return e == null ? null : new int[]{e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()};
    }

    private List<JsonObject> offer(JsonObject laundry, int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            int[] pr = price(laundry, id(p));
            if (pr == null || p.get("category_id").getAsInt() != categoryId) continue;
            JsonObject o = p.deepCopy();
            o.addProperty("regular_price", pr[0]);
            o.addProperty("urgent_price", pr[1]);
            o.addProperty("quantity", 0);
            o.add("category_name", categories.get(categoryId).get("name"));
            list.add(o);
        }
        return list;
    }

    private JsonArray orderCategories(JsonObject laundry) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            List<JsonObject> items = offer(laundry, id(c));
            if (!items.isEmpty()) out.add(obj("id", id(c), "name", str(c, "name"), "products", page(items, 0, PAGE)));
        }
        return out;
    }

    private JsonArray basketProducts(int page, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            out.add(obj("id", id(c), "name", str(c, "name"), "products", page(offer(null, id(c)), page, limit)));
        }
        return out;
    }

    /** Laundries serving an area; for a basket order only those offering its service type and every item. */
    private JsonArray laundryList(int areaId, JsonObject order, int serviceType) {
        JsonArray out = new JsonArray();
        next:
        for (JsonObject l : laundries.values()) {
            if (!l.getAsJsonArray("_areas").contains(new JsonPrimitive(areaId))) continue;
            if (order != null) {
                if (serviceType == 2 && !l.get("_urgent").getAsBoolean()) continue;
                for (JsonElement i : order.getAsJsonArray("order_items")) {
                    if (price(l, i.getAsJsonObject().get("product_id").getAsInt()) == null) continue next;
                }
            }
            JsonObject o = pub(l);
            double sum = 0;
            int n = 0;
            for (JsonObject r : reviews.values()) {
                if (r.get("laundry_id").getAsInt() == id(l)) {
                    sum += r.get("rating").getAsDouble();
                    n++;
                }
            }
            o.addProperty("rating", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
            JsonArray cats = new JsonArray();
            for (JsonElement c : orderCategories(l)) {
                cats.add(obj("id", c.getAsJsonObject().get("id"), "name", c.getAsJsonObject().get("name")));
            }
            o.add("categories", cats);
            out.add(o);
        }
        return out;
    }

    private JsonObject home(JsonObject u) {
        JsonObject order = null;
        for (JsonObject o : mine(orders, u)) if (pendingRating(o)) order = orderOut(o);
        return obj("banner_imgs", seed.get("banners"), "days", seed.get("days"), "services", seed.get("services"),
                "order", order);
    }

    // ---- orders ----

    private JsonObject createOrder(JsonObject u, JsonObject b, boolean basket) {
        int id = seq.containsKey("order") ? seq.get("order") + 1 : 1;
        JsonObject o = obj("id", id, "OrderId", 100000 + id, "user_id", id(u), "order_type", basket ? 2 : 1,
                "service_type", null, "laundry_id", basket ? null : id(laundry(req(b, "laundry_id"))),
                "area_id", null, "emirate_id", null, "amount", 0, "status", 0, "is_rated", 0, "payment", null,
                "completed_at", null, "cancelled_at", null, "created_at", now(), "updated_at", now(),
                "deleted_at", null, "_dismissed", false);
        for (String k : new String[]{"pickup_date", "pickup_time_slot", "pickup_address_id", "pickup_address",
                "drop_off_date", "drop_off_time_slot", "drop_off_address_id", "dropoff_address", "preferrence_id",
                "special_note"}) {
            o.add(k, JsonNull.INSTANCE);
        }
        if (!basket) setArea(o, areas.get(opt(b, "area_id", 0)));
        if (!b.has("order_items")) throw new Err(400, "Add at least one item");
        edit(o, b);
        orders.put(next("order"), o);
        notify(o, "Order placed", "Your order #" + (100000 + id) + " has been placed.");
        return orderResponse(u, o, "Order created successfully");
    }

    private JsonObject editOrder(JsonObject u, JsonObject b) {
        JsonObject o = own(orders, req(b, "order_id"), u, "Order");
        if (o.get("status").getAsInt() != 0 || !isNull(o, "payment")) {
            throw new Err(400, "This order can no longer be changed");
        }
        edit(o, b);
        o.addProperty("updated_at", now());
        return orderResponse(u, o, "Order updated successfully");
    }

    /** Applies the fields present in b to order o, then re-prices its items. */
    private void edit(JsonObject o, JsonObject b) {
        JsonObject u = users.get(o.get("user_id").getAsInt());
        if (has(b, "laundry_id")) o.addProperty("laundry_id", id(laundry(req(b, "laundry_id"))));
        if (has(b, "service_type")) {
            int st = req(b, "service_type");
            if (st != 1 && st != 2) throw new Err(400, "Unknown service type");
            o.addProperty("service_type", st);
        }
        for (String k : new String[]{"pickup_date", "drop_off_date"}) if (has(b, k)) o.addProperty(k, isoDate(str(b, k)));
        for (String k : new String[]{"pickup_time_slot", "drop_off_time_slot", "pickup_address", "dropoff_address",
                "special_note"}) {
            if (b.has(k)) o.add(k, b.get(k).isJsonNull() ? JsonNull.INSTANCE : new JsonPrimitive(str(b, k)));
        }
        for (String k : new String[]{"pickup_address_id", "drop_off_address_id"}) {
            if (!has(b, k)) continue;
            JsonObject a = own(addresses, req(b, k), u, "Address");
            o.addProperty(k, id(a));
            if (k.startsWith("pickup") && isNull(o, "area_id")) setArea(o, areas.get(a.get("area_id").getAsInt()));
        }
        if (has(b, "preferrence_id")) {
            int pref = req(b, "preferrence_id");
            if (pref != 0 && named(seed.getAsJsonArray("preferrences"), pref) == null) {
                throw new Err(400, "Unknown preference");
            }
            o.addProperty("preferrence_id", pref);
        }
        if (b.has("order_items")) {
            if (!b.get("order_items").isJsonArray()) throw new Err(400, "order_items must be a list");
            JsonArray items = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("order_items")) {
                JsonObject in = e.getAsJsonObject();
                int qty = req(in, "quantity");
                if (qty < 0) throw new Err(400, "Quantity can't be negative");
                JsonObject p = products.get(req(in, "product_id"));
                if (p == null) throw new Err(400, "Unknown product " + str(in, "product_id"));
                if (qty == 0) continue;
                items.add(obj("id", next("item"), "order_id", id(o), "product_id", id(p), "product_name",
                        str(p, "name"), "product_image", str(p, "image"), "category_id", p.get("category_id"),
                        "category_name", categories.get(p.get("category_id").getAsInt()).get("name"),
                        "quantity", qty, "created_at", now(), "updated_at", now(), "deleted_at", null));
            }
            if (items.size() == 0) throw new Err(400, "Add at least one item");
            o.add("order_items", items);
        }
        if (isNull(o, "service_type")) throw new Err(400, "service_type is required");
        JsonObject l = isNull(o, "laundry_id") ? null : laundries.get(o.get("laundry_id").getAsInt());
        int st = o.get("service_type").getAsInt();
        if (l != null && st == 2 && !l.get("_urgent").getAsBoolean()) {
            throw new Err(400, str(l, "name") + " does not offer urgent service");
        }
        int amount = 0;
        for (JsonElement e : o.getAsJsonArray("order_items")) {
            JsonObject i = e.getAsJsonObject();
            int[] pr = price(l, i.get("product_id").getAsInt());
            if (pr == null) throw new Err(400, str(l, "name") + " does not offer " + str(i, "product_name"));
            i.addProperty("regular_price", pr[0]);
            i.addProperty("urgent_price", pr[1]);
            amount += i.get("quantity").getAsInt() * pr[st == 1 ? 0 : 1];
        }
        o.addProperty("amount", amount);
    }

    private static void setArea(JsonObject o, JsonObject area) {
        if (area == null) return;
        o.addProperty("area_id", id(area));
        o.add("emirate_id", area.get("emirate_id"));
    }

    private static JsonObject orderResponse(JsonObject u, JsonObject o, String message) {
        return obj("id", id(o), "amount", o.get("amount"), "credits", u.get("credits"), "message", message,
                "order_items", o.get("order_items"));
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject r = pub(o);
        JsonObject l = isNull(o, "laundry_id") ? null : laundries.get(o.get("laundry_id").getAsInt());
        JsonObject pref = isNull(o, "preferrence_id") ? null
                : named(seed.getAsJsonArray("preferrences"), o.get("preferrence_id").getAsInt());
        Set<String> cats = new LinkedHashSet<>();
        for (JsonElement i : o.getAsJsonArray("order_items")) cats.add(str(i.getAsJsonObject(), "category_name"));
        r.add("order_id", o.get("id"));
        r.add("laundry_name", l == null ? null : l.get("name"));
        r.add("laundry_logo", l == null ? null : l.get("logo"));
        r.add("preference", pref == null ? null : pref.get("preferrence"));
        r.add("categories", gson.toJsonTree(cats));
        r.add("payment_type", isNull(o, "payment") ? null : o.getAsJsonObject("payment").get("payment_method"));
        return r;
    }

    private JsonArray orderList(JsonObject u, int type, int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : mine(orders, u)) {
            int s = o.get("status").getAsInt();
            boolean history = s == 1 || s == 2 || s >= 8;
            if (type == 0 || history == (type == 2)) list.add(orderOut(o));
        }
        Collections.reverse(list);
        return page(list, page, limit);
    }

    private JsonObject cancel(JsonObject u, JsonObject o) {
        if (o.get("status").getAsInt() != 0 || !isNull(o, "payment")) {
            throw new Err(400, "This order can no longer be cancelled");
        }
        o.addProperty("status", 1);
        o.addProperty("cancelled_at", now());
        o.addProperty("updated_at", now());
        notify(o, "Order cancelled", "Your order #" + o.get("OrderId") + " has been cancelled.");
        return obj("id", id(o), "credits", u.get("credits"), "message", "Order cancelled successfully");
    }

    // ---- payment, coupons, rating ----

    private double discount(JsonObject u, JsonObject o, String code) {
        JsonObject c = null;
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) c = e.getAsJsonObject();
        }
        if (c == null) throw new Err(400, "Invalid coupon code");
        for (JsonObject x : mine(orders, u)) {
            if (!isNull(x, "payment") && str(x.getAsJsonObject("payment"), "coupen_applied").equalsIgnoreCase(code.trim())) {
                throw new Err(400, "You have already used this coupon");
            }
        }
        double amount = o.get("amount").getAsDouble();
        double off = c.has("percent") ? amount * c.get("percent").getAsDouble() / 100 : c.get("flat").getAsDouble();
        return Math.round(Math.min(amount, off) * 100) / 100.0;
    }

    private JsonObject pay(JsonObject u, JsonObject o, JsonObject b) {
        if (o.get("status").getAsInt() == 1) throw new Err(400, "This order is cancelled");
        if (!isNull(o, "payment")) throw new Err(400, "This order is already paid");
        if (isNull(o, "laundry_id") || isNull(o, "pickup_time_slot")) throw new Err(400, "Complete the order first");
        int method = req(b, "payment_method");
        if (method != 1 && method != 2 && method != 4 && method != 5) throw new Err(400, "Unknown payment method");
        String code = str(b, "coupon_code").trim();
        double due = o.get("amount").getAsInt() - (code.isEmpty() ? 0 : discount(u, o, code));
        int used = (int) Math.max(0, Math.min(Math.min(opt(b, "credits", 0), u.get("credits").getAsInt()), Math.floor(due)));
        double payable = Math.round((due - used) * 100) / 100.0;
        u.addProperty("credits", u.get("credits").getAsInt() - used);
        int id = next("payment");
        o.add("payment", obj("id", id, "order_id", id(o), "amount", due, "payable_amount", payable,
                "credits", String.valueOf(used), "payment_type", method, "payment_method", method,
                "coupen_applied", code.isEmpty() ? null : code, "TransactionId", has(b, "tracking_id") ? str(b, "tracking_id") : null,
                "invoice_id", "INV-" + (100000 + id), "user_id_1", id(u), "user_id_2", o.get("laundry_id"),
                "description", null, "created_at", now(), "updated_at", now(), "deleted_at", null));
        o.addProperty("updated_at", now());
        notify(o, "Payment received", "We received AED " + money(payable) + " for order #" + o.get("OrderId") + ".");
        return obj("id", id, "amount", money(o.get("amount").getAsDouble()), "final_amount", money(payable),
                "credits", u.get("credits"), "message", "Payment successful");
    }

    private JsonObject rate(JsonObject u, JsonObject o, JsonObject b) {
        if (o.get("is_rated").getAsInt() == 1) throw new Err(400, "This order is already rated");
        if (o.get("status").getAsInt() != 8) throw new Err(400, "Only completed orders can be rated");
        if (!has(b, "rating")) throw new Err(400, "rating is required");
        double rating = dbl(b, "rating");
        if (rating < 0 || rating > 5) throw new Err(400, "Rating must be between 0 and 5");
        int id = next("review");
        reviews.put(id, obj("id", id, "order_id", id(o), "laundry_id", o.get("laundry_id"), "rated_by", str(u, "name"),
                "rater_id", id(u), "rater_image", u.get("image"), "rating", rating, "review", str(b, "review"),
                "created_at", now(), "updated_at", now()));
        o.addProperty("is_rated", 1);
        o.addProperty("status", 9);
        o.addProperty("updated_at", now());
        return obj("id", id, "message", "Thank you for your rating");
    }

    private static boolean pendingRating(JsonObject o) {
        return o.get("status").getAsInt() == 8 && o.get("is_rated").getAsInt() == 0 && !o.get("_dismissed").getAsBoolean();
    }

    private JsonObject laundryReviews(JsonObject l, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reviews.values()) if (r.get("laundry_id").getAsInt() == id(l)) list.add(r);
        Collections.reverse(list);
        return obj("count", list.size(), "detail", page(list, page, PAGE));
    }

    // ---- notifications, contact, schedules ----

    private void notify(JsonObject o, String subject, String message) {
        int id = next("notification");
        notifications.put(id, obj("id", id, "user_id", o.get("user_id"), "notif_msg", message, "from_id",
                o.get("laundry_id"), "notif_type", 1, "order_id", id(o), "subject", subject, "created_at", now(),
                "updated_at", now(), "_at", System.currentTimeMillis()));
    }

    private JsonObject notifications(JsonObject u) {
        JsonArray data = new JsonArray();
        List<JsonObject> list = mine(notifications, u);
        Collections.reverse(list);
        for (JsonObject n : list) {
            JsonObject o = pub(n);
            long s = (System.currentTimeMillis() - n.get("_at").getAsLong()) / 1000;
            long v = s < 3600 ? s / 60 : s < 86400 ? s / 3600 : s / 86400;
            String unit = s < 3600 ? "minute" : s < 86400 ? "hour" : "day";
            o.addProperty("time_since", s < 60 ? "just now" : v + " " + unit + (v == 1 ? "" : "s") + " ago");
            data.add(o);
        }
        return obj("count", data.size(), "data", data);
    }

    private JsonObject contact(JsonObject u, JsonObject b) {
        if (str(b, "message").trim().isEmpty()) throw new Err(400, "Please write your message");
        int id = next("contact");
        contacts.put(id, obj("id", id, "user_id", id(u), "name", str(b, "name"), "email", str(b, "email"),
                "phone_no", str(b, "phone_no"), "message", str(b, "message"), "created_at", now()));
        return obj("id", id, "message", "Thank you for contacting us, we will get back to you soon");
    }

    private JsonObject saveSchedules(JsonObject u, JsonObject b) {
        if (!b.has("schedule") || !b.get("schedule").isJsonArray()) throw new Err(400, "schedule is required");
        JsonArray old = schedules.containsKey(id(u)) ? schedules.get(id(u)) : new JsonArray(), out = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("schedule")) {
            JsonObject in = e.getAsJsonObject(), prev = has(in, "id") ? named(old, req(in, "id")) : null;
            for (String k : new String[]{"pickup_date", "pickup_time_slot", "dropoff_date", "dropoff_time_slot"}) {
                if (str(in, k).trim().isEmpty()) throw new Err(400, "Fill in every schedule's dates and times");
            }
            out.add(obj("id", prev == null ? next("schedule") : id(prev), "schedule_no", out.size() + 1,
                    "pickup_date", isoDate(str(in, "pickup_date")), "pickup_time_slot", str(in, "pickup_time_slot"),
                    "dropoff_date", isoDate(str(in, "dropoff_date")), "dropoff_time_slot", str(in, "dropoff_time_slot"),
                    "created_at", prev == null ? now() : str(prev, "created_at"), "updated_at", now(), "deleted_at", null));
        }
        schedules.put(id(u), out);
        return obj("id", id(u), "message", "Schedule updated successfully");
    }

    private String rsaKey() {
        if (rsaKey == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                rsaKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return rsaKey;
    }

    // ---- helpers ----

    private int next(String table) {
        return seq.merge(table, 1, Integer::sum);
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /** The row of a user's table with this id, or 404 "<what> not found". */
    private static JsonObject own(Map<Integer, JsonObject> table, int id, JsonObject u, String what) {
        JsonObject o = table.get(id);
        if (o == null || o.get("user_id").getAsInt() != id(u)) throw new Err(404, what + " not found");
        return o;
    }

    private static List<JsonObject> mine(Map<Integer, JsonObject> table, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : table.values()) if (o.get("user_id").getAsInt() == id(u)) list.add(o);
        return list;
    }

    private static JsonObject named(JsonArray rows, int id) {
        for (JsonElement e : rows) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        return null;
    }

    /** One page of a list; size 0 means everything. */
    private static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        int from = size == 0 ? 0 : page * size, to = size == 0 ? list.size() : Math.min(list.size(), from + size);
        for (int i = Math.max(0, from); i < to; i++) out.add(list.get(i));
        return out;
    }

    /** A copy without the server-only keys (those starting with "_"). */
    private static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
        }
        return r;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static boolean isNull(JsonObject o, String k) {
        return !o.has(k) || o.get(k).isJsonNull();
    }

    private static boolean has(JsonObject o, String k) {
        return !isNull(o, k) && !str(o, k).trim().isEmpty();
    }

    private static String str(JsonObject o, String k) {
        return isNull(o, k) ? "" : o.get(k).getAsString();
    }

    private static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k).trim());
        } catch (NumberFormatException e) {
            throw new Err(400, k + " must be a number");
        }
    }

    /** A required integer, given as 12, 12.0 or "12". */
    private static int req(JsonObject o, String k) {
        if (!has(o, k)) throw new Err(400, k + " is required");
        double d = dbl(o, k);
        if (d != Math.floor(d)) throw new Err(400, k + " must be a whole number");
        return (int) d;
    }

    private static int opt(JsonObject o, String k, int fallback) {
        return has(o, k) ? req(o, k) : fallback;
    }

    private static String money(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat utc(String pattern, Locale locale) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static String now() {
        return utc("yyyy-MM-dd'T'HH:mm:ss.000'Z'", Locale.ROOT).format(new java.util.Date());
    }

    /** A date sent as "yyyy-MM-dd", ISO or "dd-MMM-yy", returned as ISO midnight. */
    private static String isoDate(String s) {
        String[] formats = {"yyyy-MM-dd", "dd-MMM-yy", "dd-MMM-yy"};
        for (int i = 0; i < formats.length; i++) {
            try {
                String in = i == 0 && s.length() > 10 ? s.substring(0, 10) : s.trim();
                return utc("yyyy-MM-dd", Locale.ROOT).format(utc(formats[i], i == 2 ? Locale.getDefault()
                        : Locale.ENGLISH).parse(in)) + "T00:00:00.000Z";
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new Err(400, "Invalid date " + s);
    }
}
