// A small working replacement of the app's web servers: their state and one handler per call, written from the app's calls.
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;

/**
 * The servers' state in memory, seeded from data.json. A call is named by the path after
 * ".../appdata/" (any host, any language segment) or by the "action" parameter of an api.php.
 */
class Api {
    private static final long DAY = 86400000L;
    private static final String[] ORDER_ROW = {"order_date", "increment_id", "order_id", "ship_to", "status", "base_grand_total",
            "grand_total", "base_currency_code", "order_currency_code", "order_currency_symbol", "subtotal", "shipping_amount"};
    private static final String[] SPECS = {"network", "lanch", "body", "display", "memory", "platform", "camera", "sound", "comms",
            "features", "battery", "misc", "tests"};
    private final JSONObject seed;
    private final List<JSONObject> users = new ArrayList<>(), products = new ArrayList<>(), auctions = new ArrayList<>(),
            bids = new ArrayList<>(), reviews = new ArrayList<>(), orders = new ArrayList<>(), history = new ArrayList<>(),
            answers = new ArrayList<>();
    private final Map<String, List<JSONObject>> carts = new HashMap<>();
    private final Map<String, Set<String>> wishes = new HashMap<>();
    /** auction code -> the customer it was issued to */
    private final Map<String, String> codes = new HashMap<>();
    /** user id + "/" + poll id -> the answer id voted for */
    private final Map<String, String> votes = new HashMap<>();
    /** path -> bytes of an uploaded image */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    Api(JSONObject seed) throws JSONException {
        this.seed = seed;
        long now = System.currentTimeMillis();
        all(users, "users");
        all(products, "products");
        all(auctions, "auctions");
        all(bids, "bids");
        all(reviews, "reviews");
        all(answers, "answers");
        for (JSONObject p : products) {
            if (!p.has("special_days")) continue;
            p.put("special_to_ms", now + p.getLong("special_days") * DAY);
            p.put("special_from_date", fmt(now - DAY, "yyyy-MM-dd HH:mm:ss"));
            p.put("special_to_date", fmt(p.getLong("special_to_ms"), "yyyy-MM-dd HH:mm:ss"));
        }
        // whole days at noon (12:00), the hour that a 12-hour "hh" pattern would read as midnight
        for (JSONObject a : auctions) {
            a.put("start_ms", at(now, a.getInt("start_days")));
            a.put("end_ms", at(now, a.getInt("end_days")));
        }
        for (JSONObject b : bids) b.put("time_ms", now + b.getLong("days") * DAY);
        JSONArray cs = seed.getJSONArray("competitions");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            c.put("start_date", fmt(now + c.getLong("start_days") * DAY, "yyyy-MM-dd"));
            c.put("end_date", fmt(now + c.getLong("end_days") * DAY, "yyyy-MM-dd"));
        }
        for (JSONObject u : users) {
            double c = u.optDouble("credit", 0);
            u.put("credit", 0);
            if (c > 0) credit(u, c, "credit", "Opening balance");
        }
        JSONObject c = seed.getJSONObject("codes");
        for (Iterator<String> k = c.keys(); k.hasNext(); ) {
            String code = k.next();
            codes.put(code, c.getString(code));
        }
    }

    synchronized Resp handle(Req q) {
        try {
            // a test can have a host answer every request alike: localserver.reply.<host> = "<status> <body>"
            String fixed = System.getProperty("localserver.reply." + q.host);
            if (fixed != null) return Resp.json(Integer.parseInt(fixed.substring(0, 3)), fixed.substring(4));
            String path = q.path.toLowerCase(Locale.ROOT);
            byte[] up = uploads.get(q.path);
            if (up != null) return new Resp(200, up.length > 1 && up[0] == (byte) 0xFF ? "image/jpeg" : "image/png", up);
            if (path.matches(".*\\.(png|jpe?g|gif)$") || path.contains("/img/") || path.endsWith("/picture")) {
                return new Resp(200, "image/png", LocalServer.png(q.host + q.path));
            }
            Object r = route(key(q), q);
            if (r != null) return Resp.json(200, r.toString());
            return Resp.json(404, "{\"success\":0,\"message\":\"unknown call\"}");
        } catch (Exception e) {
            return Resp.json(500, "{\"success\":0,\"message\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private static String key(Req q) {
        if (q.path.endsWith("api.php")) return q.p("action");
        String[] s = q.path.split("/");
        for (int i = 1; i < s.length; i++) {
            if (!s[i].equals("appdata")) continue;
            StringBuilder k = new StringBuilder();
            for (int j = i + 1; j < s.length; j++) {
                if (!s[j].isEmpty()) k.append(k.length() > 0 ? "/" : "").append(s[j]);
            }
            // The app swaps every "en" for the language, also the one inside "getPaymentMethods".
            String pay = "cart/getPaymentMethods";
            return k.toString().equals(pay.replace("en", s[i - 1])) ? pay : k.toString();
        }
        return null;
    }

    private Object route(String k, Req q) throws Exception {
        if (k == null) return null;
        switch (k) {
            case "image": return banners();
            case "index/newcategories": return seed.getJSONArray("categories");
            case "index/offer": return offers();
            case "index/products": return products(q);
            case "index/productdetails": return details(q);
            case "index/varcod": return varcod(q);
            case "index/register": return register(q);
            case "index/login": return login(q);
            case "index/loginsocial": return loginSocial(q);
            case "index/forgetpassword": return forget(q);
            case "updateRegId": return updateRegId(q);
            case "cart/getcart": return cart(q);
            case "cart/add": return cartAdd(q);
            case "cart/update": return cartUpdate(q);
            case "cart/delete": return cartDelete(q);
            case "cart/getcityshipping": return seed.getJSONArray("cities");
            case "cart/getPaymentMethods": return o("availablePaymentMehods", seed.getJSONArray("payment_methods"));
            case "cart/getShippingMethods": return o("availableShippingMehods", seed.getJSONArray("shipping_methods"));
            case "checkout/placeorder": return placeOrder(q);
            case "index/orderhistory": return orderHistory(q);
            case "index/orderdetails": return orderDetails(q);
            case "index/addwishlist": return wishAdd(q);
            case "index/removewishlist": return wishRemove(q);
            case "index/displaywishlist": return wishList(q);
            case "review/getreviews": return reviews(q);
            case "review/addreview": return addReview(q);
            case "member/viewprofile": return profile(q);
            case "member/editprofile": return editProfile(q);
            case "index/changepassword": return changePassword(q);
            case "index/historycredit": return creditHistory(q);
            case "getCompetition": return competitions(q);
            case "setAnswer": return setAnswer(q);
            case "getUserPoints": return userPoints(q);
            case "getPoints": return totalPoints(q);
            case "getPolls": return polls(q);
            case "setAnswerPol": return vote(q);
            case "getNews": return o("status", "200", "dataObject", seed.getJSONArray("news"));
            case "getNewsSlider": return o("status", "200", "dataObject", seed.getJSONArray("news_slider"));
            case "index/getlistauction": return auctionList(q);
            case "index/getauctionbid": return myBids(q);
            case "index/bid": return bid(q);
            case "index/ordercode": return orderCode(q);
            case "index/getcode": return getCode(q);
            case "index/checksaveprofile": return checkSeller(q);
            case "index/saveprofile": return saveSeller(q);
            case "index/newpost": return newPost(q);
            case "index/editpost": return editPost(q);
            case "index/manageproduct": return myAds(q);
            case "index/delete": return deleteAd(q);
            default: return null;
        }
    }

    // ---- home, offers, categories, products, search

    private Object banners() throws JSONException {
        JSONArray a = new JSONArray(), names = seed.getJSONArray("banners");
        for (int i = 0; i < names.length(); i++) a.put(o("name", names.getString(i)));
        return o("status", "200", "dataObject", a);
    }

    private Object offers() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : products) if (special(p)) a.put(summary(p, null));
        // the app takes only this exact text as "no offers"
        return a.length() == 0 ? "{\"products\":null}" : o("products", a);
    }

    private Object products(Req q) throws JSONException {
        String cat = q.p("category_id"), word = q.p("keyword");
        word = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        JSONArray a = new JSONArray();
        for (JSONObject p : products) {
            boolean hit = inCategory(p, cat);
            if (cat == null && !word.isEmpty() && p.getJSONArray("categories").length() > 0) {
                hit = (p.optString("product_name") + " " + p.optString("short_description")).toLowerCase(Locale.ROOT).contains(word);
            }
            if (hit) a.put(summary(p, q.p("customer_id")));
        }
        return o("products", a.length() == 0 ? null : a);
    }

    private Object details(Req q) throws JSONException {
        JSONObject p = product(q.p("product_id"));
        if (p == null) return fail("Product not found");
        String id = p.getString("product_id");
        JSONObject d = summary(p, q.p("customer_id"));
        d.put("table", "catalog_product").put("description", p.optString("description"));
        if (!special(p)) d.put("special_price", JSONObject.NULL);
        JSONObject specs = p.optJSONObject("specs");
        for (String s : SPECS) d.put(s, specs == null ? "" : specs.optString(s));
        d.put("share_url", "https://shop.example/index.php/en/catalog/product/view/id/" + id).put("super_attribute", "")
                .put("imagegallery", "").put("additionalinfo", "").put("Gallery", gallery(p));
        return o("productdetails", d);
    }

    private JSONObject summary(JSONObject p, String cid) throws JSONException {
        String id = p.getString("product_id"), img = image(p);
        boolean sp = special(p);
        int n = 0;
        for (JSONObject r : reviews) if (r.getString("product_id").equals(id)) n++;
        return o("product_id", id, "product_name", p.getString("product_name"), "product_type", "simple", "sku", p.optString("sku"),
                "price", money(p.getDouble("price")), "final_price", money(price(p)), "minimal_price", money(price(p)),
                "special_price", sp ? money(p.getDouble("special_price")) : p.optString("special_price"), "weight", money(p.optDouble("weight", 1)),
                "image", img, "small_image", img, "thumb_image", img,
                "special_from_date", sp ? p.get("special_from_date") : null, "special_to_date", sp ? p.get("special_to_date") : null,
                "short_description", p.optString("short_description"), "is_favorite", wish(cid).contains(id) ? 1 : 0, "is_saleable", "1",
                "review_number", String.valueOf(n), "number_image", String.valueOf(gallery(p).length()),
                "contact_seller", p.opt("phone_number"), "city_seller", p.opt("city"));
    }

    private static boolean inCategory(JSONObject p, String cat) throws JSONException {
        JSONArray cats = p.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) if (cats.getString(i).equals(cat)) return true;
        return false;
    }

    private boolean special(JSONObject p) {
        return p.has("special_to_ms") && System.currentTimeMillis() < p.optLong("special_to_ms");
    }

    private double price(JSONObject p) throws JSONException {
        return p.getDouble(special(p) ? "special_price" : "price");
    }

    private static String image(JSONObject p) throws JSONException {
        JSONArray imgs = p.optJSONArray("images");
        return imgs != null && imgs.length() > 0 ? imgs.getString(0)
                : "http://shop.example/media/catalog/product/" + p.getString("product_id") + ".jpg";
    }

    private static JSONArray gallery(JSONObject p) throws JSONException {
        if (p.has("images")) return p.getJSONArray("images");
        JSONArray a = new JSONArray();
        for (int i = 1; i <= p.optInt("gallery", 1); i++) {
            a.put("http://shop.example/media/catalog/product/" + p.getString("product_id") + "_" + i + ".jpg");
        }
        return a;
    }

    // ---- accounts

    private Object varcod(Req q) throws JSONException {
        String m = q.p("mobile") != null ? q.p("mobile") : q.p("mobile_number");
        if (find(users, "mobile", m) != null) return fail("This mobile number is already registered");
        // the app has the user type this code back before it registers
        return o("mobile_number", String.valueOf(1000 + random.nextInt(9000)));
    }

    private Object register(Req q) throws JSONException {
        String m = q.p("mobile"), e = q.p("email"), pw = q.p("password");
        if (empty(m) || empty(e) || empty(pw)) return fail("Please fill in all required fields");
        if (find(users, "mobile", m) != null) return fail("There is already an account with this mobile number");
        if (find(users, "email", e) != null) return fail("There is already an account with this email address");
        if (!pw.equals(q.p("confirmation"))) return fail("Please make sure your passwords match");
        String id = next();
        users.add(o("customer_id", id, "firstname", q.p("firstname"), "lastname", q.p("lastname"), "email", e, "mobile", m,
                "password", pw, "credit", 0, "fcm", q.p("FCM_ID")));
        return o("success", 1, "message", "Thank you for registering", "customer_id", id);
    }

    private Object login(Req q) throws JSONException {
        JSONObject u = find(users, "mobile", q.p("mobile"));
        if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(q.p("password"))) {
            return fail("Invalid mobile number or password");
        }
        u.put("fcm", q.p("FCM_ID"));
        return o("success", 1, "message", "Logged in", "userdata", userdata(u));
    }

    /** 1: the Facebook account's customer (made on first use); 2: a customer who registered with that e-mail. */
    private Object loginSocial(Req q) throws JSONException {
        String fb = q.p("id");
        if (empty(fb)) return fail("Facebook login failed");
        JSONObject u = find(users, "facebook_id", fb);
        if (u == null && (u = find(users, "email", q.p("email"))) != null) return o("success", 2, "userdata", userdata(u));
        if (u == null) {
            u = o("customer_id", next(), "firstname", q.p("first_name"), "lastname", q.p("last_name"), "email", q.p("email"),
                    "mobile", q.p("mobile"), "password", "", "credit", 0, "facebook_id", fb);
            users.add(u);
        }
        u.put("fcm", q.p("FCM_ID"));
        return o("success", 1, "userdata", userdata(u));
    }

    private Object forget(Req q) throws JSONException {
        return find(users, "email", q.p("email")) != null ? o("success", 1, "message", "We have e-mailed you a link to reset your password")
                : fail("No account uses this email address");
    }

    private Object updateRegId(Req q) throws JSONException {
        JSONObject u = user(q.p("user_id"));
        if (u == null) return o("status", "404", "message", "Unknown user");
        u.put("fcm", q.p("FCM_ID"));
        return o("status", "200", "message", "Updated");
    }

    private static JSONObject userdata(JSONObject u) throws JSONException {
        return o("customer_id", u.get("customer_id"), "firstname", u.optString("firstname"), "lastname", u.optString("lastname"),
                "email", u.optString("email"), "mobile", u.optString("mobile"));
    }

    private Object profile(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        return u == null ? fail("Customer not found") : o("success", 1, "profileDetails", profileDetails(u));
    }

    private static JSONObject profileDetails(JSONObject u) throws JSONException {
        return userdata(u).put("credit_value", money(u.getDouble("credit")));
    }

    private Object editProfile(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        if (empty(q.p("email")) || empty(q.p("mobile"))) return fail("Please fill in all required fields");
        JSONObject e = find(users, "email", q.p("email")), m = find(users, "mobile", q.p("mobile").replace("+", ""));
        if (e != null && e != u) return fail("There is already an account with this email address");
        if (m != null && m != u) return fail("There is already an account with this mobile number");
        u.put("firstname", q.p("fname")).put("lastname", q.p("lname")).put("email", q.p("email")).put("mobile", q.p("mobile").replace("+", ""));
        return o("success", 1, "message", "Your profile has been saved", "profileDetails", profileDetails(u), "mobile", u.optString("mobile"));
    }

    private Object changePassword(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        if (!u.optString("password").equals(q.p("currpass"))) return fail("Your current password is not correct");
        if (empty(q.p("newpass"))) return fail("Please enter a new password");
        if (!q.p("newpass").equals(q.p("confirmpass"))) return fail("The new passwords do not match");
        u.put("password", q.p("newpass"));
        return o("success", 1, "message", "Your password has been changed");
    }

    // ---- cart, checkout, orders, wallet

    private List<JSONObject> lines(String cid) {
        return carts.computeIfAbsent(cid, k -> new ArrayList<>());
    }

    private static JSONObject line(List<JSONObject> lines, String quoteId, String productId) {
        for (JSONObject l : lines) {
            if (quoteId != null ? l.optString("quote_id").equals(quoteId) : l.optString("product_id").equals(productId)) return l;
        }
        return null;
    }

    private Object cart(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        JSONArray items = new JSONArray();
        double total = 0;
        int qty = 0;
        for (JSONObject l : lines(u.getString("customer_id"))) {
            JSONObject p = product(l.getString("product_id"));
            int n = l.getInt("qty");
            total += price(p) * n;
            qty += n;
            items.put(o("quote_id", l.get("quote_id"), "created_at", l.get("created_at"), "product_id", l.get("product_id"),
                    "product_name", p.get("product_name"), "thumbnail", image(p), "sku", p.optString("sku"), "qty", n,
                    "unit_price", money(price(p)), "final_price", money(price(p) * n), "options", ""));
        }
        JSONObject c = o("items_count", String.valueOf(items.length()), "items_qty", String.valueOf(qty), "grand_total", money(total),
                "cart_itmes", items);
        return o("success", 1, "CartProduct", new JSONArray().put(c));
    }

    private Object cartAdd(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id")), p = product(q.p("product_id"));
        if (u == null || p == null) return o("success", "0", "message", u == null ? "Please log in first" : "Product not found");
        List<JSONObject> ls = lines(u.getString("customer_id"));
        int n = q.p("qty") == null ? 1 : Integer.parseInt(q.p("qty"));
        JSONObject l = line(ls, null, p.getString("product_id"));
        if (l == null) ls.add(o("quote_id", next(), "product_id", p.get("product_id"), "qty", n, "created_at", now()));
        else l.put("qty", l.getInt("qty") + n);
        return o("success", "1", "message", "The product was added to your cart", "items_count", ls.size());
    }

    /** qty is the line's new quantity; 0 removes the line. */
    private Object cartUpdate(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        List<JSONObject> ls = u == null ? new ArrayList<>() : lines(u.getString("customer_id"));
        JSONObject l = line(ls, q.p("quote_id"), q.p("product_id"));
        if (l == null) return o("success", "0", "message", "Cart item not found");
        int n = Integer.parseInt(q.p("qty"));
        if (n <= 0) ls.remove(l);
        else l.put("qty", n);
        return o("success", "1", "message", "Your cart was updated", "items_count", ls.size());
    }

    private Object cartDelete(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        List<JSONObject> ls = u == null ? new ArrayList<>() : lines(u.getString("customer_id"));
        JSONObject l = line(ls, q.p("quote_id"), null);
        if (l == null) return o("success", "0", "message", "Cart item not found");
        ls.remove(l);
        return o("success", "1", "message", "The item was removed from your cart", "items_count", ls.size());
    }

    private Object placeOrder(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        String cid = u.getString("customer_id");
        List<JSONObject> ls = lines(cid);
        if (ls.isEmpty()) return fail("Your cart is empty");
        JSONObject city = null;
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getString("city_en").equals(q.p("shipping_city")) || c.getString("city_ar").equals(q.p("shipping_city"))) city = c;
        }
        if (city == null) return fail("We do not ship to this city");
        double sub = 0, ship = city.getDouble("price"), paid = num(q.p("credit_amount"));
        for (JSONObject l : ls) sub += price(product(l.getString("product_id"))) * l.getInt("qty");
        if (paid < 0 || paid > u.getDouble("credit") + 1e-6) return fail("You do not have enough credit in your wallet");
        if (paid > sub + ship + 1e-6) return fail("The wallet amount is more than the order total");
        String inc = String.valueOf(100000001 + orders.size());
        if (paid > 0) credit(u, -paid, "debit", "Payment for order #" + inc);
        JSONArray items = new JSONArray();
        for (JSONObject l : ls) {
            JSONObject p = product(l.getString("product_id"));
            int n = l.getInt("qty");
            String name = p.getString("product_name"), options = "";
            if (p.optBoolean("code")) {
                // each auction code bought is issued here and shown with the order
                for (int i = 0; i < n; i++) {
                    String code = String.valueOf(100000 + random.nextInt(900000));
                    codes.put(code, cid);
                    options += (options.isEmpty() ? "" : " ") + code;
                }
                name += " " + options;
            }
            if (inCategory(p, seed.getString("credit_category"))) {
                credit(u, price(p) * n, "credit", name + " (order #" + inc + ")");
            }
            items.put(o("product_id", p.get("product_id"), "product_name", name, "thumbnail", image(p), "sku", p.optString("sku"),
                    "qty", String.valueOf(n), "unit_price", money(price(p)), "options", options));
        }
        String total = money(sub + ship);
        orders.add(o("order_id", next(), "increment_id", inc, "customer_id", cid, "order_date", now(),
                "ship_to", q.p("shipping_firstname") + " " + q.p("shipping_lastname"), "status", "pending",
                "base_grand_total", total, "grand_total", total, "base_currency_code", seed.getString("currency"),
                "order_currency_code", seed.getString("currency"), "order_currency_symbol", seed.getString("currency_symbol"),
                "subtotal", money(sub), "shipping_amount", money(ship), "credit_amount", money(paid),
                "payment_method", q.p("payment_method"), "shipping_method", q.p("shipping_method"),
                "address", q.p("shipping_street") + ", " + q.p("shipping_city") + " " + q.p("shipping_postcode"),
                "telephone", q.p("shipping_telephone"), "items", items));
        ls.clear();
        return o("success", 1, "message", "Your order has been placed",
                "OrderInformation", new JSONArray().put(o("orderid", inc, "grand_total", total)));
    }

    private Object orderHistory(Req q) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject od = orders.get(i);
            if (od.getString("customer_id").equals(q.p("customer_id"))) a.put(new JSONObject(od, ORDER_ROW));
        }
        // the app reads a message with "not" in it as "no orders"
        return o("success", a.length() > 0 ? 1 : 0, "message", a.length() > 0 ? "Your orders" : "orders not found", "orderlisting", a);
    }

    private Object orderDetails(Req q) throws JSONException {
        for (JSONObject od : orders) {
            if (od.getString("order_id").equals(q.p("order_id")) && od.getString("customer_id").equals(q.p("customer_id"))) {
                JSONObject info = new JSONObject(od, ORDER_ROW).put("order_itmes", od.getJSONArray("items"));
                return o("success", 1, "OrderInformation", new JSONArray().put(info));
            }
        }
        return fail("Order not found");
    }

    private void credit(JSONObject u, double amount, String type, String detail) throws JSONException {
        double end = u.getDouble("credit") + amount;
        u.put("credit", end);
        history.add(o("customer_id", u.get("customer_id"), "type", type, "amount_credit", money(amount), "end_balance", money(end),
                "date", now(), "detail", detail));
    }

    private Object creditHistory(Req q) throws JSONException {
        if (user(q.p("customer_id")) == null) return fail("Customer not found");
        JSONArray a = new JSONArray();
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject h = history.get(i);
            if (h.getString("customer_id").equals(q.p("customer_id"))) a.put(h);
        }
        return o("success", 1, "historycredit", a);
    }

    // ---- wish list, reviews

    private Set<String> wish(String cid) {
        return cid == null ? new LinkedHashSet<>() : wishes.computeIfAbsent(cid, k -> new LinkedHashSet<>());
    }

    private Object wishAdd(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id")), p = product(q.p("product_id"));
        if (u == null) return o("success", 0, "message", "Please log in first");
        if (p == null) return o("success", 0, "message", "Product not found");
        return wish(u.getString("customer_id")).add(p.getString("product_id"))
                ? o("success", 1, "message", p.get("product_name") + " was added to your wishlist")
                : o("success", 0, "message", p.get("product_name") + " is already in your wishlist");
    }

    private Object wishRemove(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null || !wish(u.getString("customer_id")).remove(q.p("product_id"))) return fail("The product is not in your wishlist");
        return o("success", 1, "message", "The product was removed from your wishlist");
    }

    private Object wishList(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        JSONArray a = new JSONArray();
        for (String id : wish(u.getString("customer_id"))) a.put(summary(product(id), u.getString("customer_id")));
        return o("success", 1, "products", a);
    }

    private Object reviews(Req q) throws JSONException {
        if (product(q.p("product_id")) == null) return fail("Product not found");
        JSONArray a = new JSONArray();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JSONObject r = reviews.get(i);
            if (r.getString("product_id").equals(q.p("product_id"))) {
                a.put(o("title", r.optString("title"), "detail", r.optString("detail"), "nickname", r.optString("nickname"),
                        "created_at", r.optString("created_at")));
            }
        }
        return o("success", 1, "reviewdata", a);
    }

    private Object addReview(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Please log in first");
        if (product(q.p("product_id")) == null) return fail("Product not found");
        if (empty(q.p("reviewdetail"))) return fail("Please write your review");
        reviews.add(o("product_id", q.p("product_id"), "customer_id", u.get("customer_id"), "title", q.p("reviewtitle"),
                "detail", q.p("reviewdetail"), "nickname", q.p("nickname"), "rating", q.p("ratingoption"), "created_at", now()));
        return o("success", 1, "message", "Thank you, your review was added");
    }

    // ---- competitions, points, polls

    /** Running competitions with the questions this user has not answered yet. */
    private Object competitions(Req q) throws JSONException {
        JSONArray out = new JSONArray(), cs = seed.getJSONArray("competitions");
        String today = fmt(System.currentTimeMillis(), "yyyy-MM-dd");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            if (c.getString("end_date").compareTo(today) < 0) continue;
            JSONArray qs = new JSONArray(), src = c.getJSONArray("questions");
            for (int j = 0; j < src.length(); j++) {
                JSONObject qn = src.getJSONObject(j);
                if (answer(q.p("user_id"), qn.getString("id")) != null) continue;
                JSONArray as = new JSONArray(), srcA = qn.getJSONArray("answers");
                String right = "";
                for (int k = 0; k < srcA.length(); k++) {
                    JSONObject a = srcA.getJSONObject(k);
                    if (!a.getString("T_f").equals("0")) right = a.getString("id");
                    as.put(o("id", a.get("id"), "question_id", qn.get("id"), "answer", a.get("answer"), "T_f", a.get("T_f")));
                }
                qs.put(o("id", qn.get("id"), "question", qn.get("question"), "start_date", c.get("start_date"), "end_date", c.get("end_date"),
                        "joker", qn.getString("joker"), "points", qn.getString("points"), "competition_id", c.get("id"),
                        "answer_id", right, "answers", as));
            }
            out.put(o("id", c.get("id"), "name", c.get("name"), "image", c.get("image"), "start_date", c.get("start_date"),
                    "end_date", c.get("end_date"), "questions", qs));
        }
        return o("status", "200", "dataObject", out);
    }

    private JSONObject answer(String uid, String questionId) {
        for (JSONObject a : answers) {
            if (a.optString("user_id").equals(uid) && a.optString("question_id").equals(questionId)) return a;
        }
        return null;
    }

    /** A right answer scores the question's points (twice on a joker question), a wrong one 1, as the app shows. */
    private Object setAnswer(Req q) throws JSONException {
        if (user(q.p("user_id")) == null) return o("status", "401", "message", "Please log in first");
        JSONArray cs = seed.getJSONArray("competitions");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            JSONArray qs = c.getJSONArray("questions");
            for (int j = 0; j < qs.length(); j++) {
                JSONObject qn = qs.getJSONObject(j);
                JSONObject a = qn.getString("id").equals(q.p("question_id")) ? find(qn.getJSONArray("answers"), "id", q.p("answer_id")) : null;
                if (a == null) continue;
                boolean right = !a.getString("T_f").equals("0");
                int pts = right ? Integer.parseInt(qn.getString("points")) * (qn.getString("joker").equals("1") ? 2 : 1) : 1;
                answers.remove(answer(q.p("user_id"), qn.getString("id")));
                answers.add(o("user_id", q.p("user_id"), "question_id", qn.get("id"), "answer_id", a.get("id"), "points", pts,
                        "competition_id", c.get("id"), "competition_name", c.get("name")));
                return o("status", "200", "correct", right ? 1 : 0, "points", pts);
            }
        }
        return o("status", "404", "message", "Question or answer not found");
    }

    private Object userPoints(Req q) throws JSONException {
        Map<String, JSONObject> per = new LinkedHashMap<>();
        for (JSONObject a : answers) {
            if (!a.getString("user_id").equals(q.p("user_id"))) continue;
            JSONObject row = per.get(a.getString("competition_id"));
            if (row == null) {
                row = o("points", 0, "competition_id", a.get("competition_id"), "competition_name", a.get("competition_name"));
                per.put(a.getString("competition_id"), row);
            }
            row.put("points", row.getInt("points") + a.getInt("points"));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject r : per.values()) rows.put(r.put("points", String.valueOf(r.getInt("points"))));
        return rows.length() == 0 ? o("status", "404", "message", "No points yet", "dataObject", rows) : o("status", "200", "dataObject", rows);
    }

    private Object totalPoints(Req q) throws JSONException {
        int sum = 0;
        for (JSONObject a : answers) if (a.getString("user_id").equals(q.p("user_id"))) sum += a.getInt("points");
        return o("status", "200", "dataObject", new JSONArray().put(o("points", String.valueOf(sum))));
    }

    private Object polls(Req q) throws JSONException {
        JSONArray out = new JSONArray(), ps = seed.getJSONArray("polls");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            String mine = votes.get(q.p("user_id") + "/" + p.getString("id"));
            out.put(o("id", p.get("id"), "question", p.get("question"), "answers", p.getJSONArray("answers"), "user_answer", mine == null ? "" : mine));
        }
        return o("status", "200", "dataObject", out);
    }

    /** answer_id names the poll too; a user who votes again moves the vote. */
    private Object vote(Req q) throws JSONException {
        JSONArray ps = seed.getJSONArray("polls");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i), a = find(p.getJSONArray("answers"), "id", q.p("answer_id"));
            if (a == null) continue;
            if (q.p("user_id") != null) {
                JSONObject old = find(p.getJSONArray("answers"), "id", votes.put(q.p("user_id") + "/" + p.getString("id"), a.getString("id")));
                if (old != null) old.put("count", old.getInt("count") - 1);
            }
            a.put("count", a.getInt("count") + 1);
            return o("status", "200", "message", "Thank you for voting");
        }
        return o("status", "404", "message", "Answer not found");
    }

    // ---- auctions and auction codes

    private boolean ended(JSONObject a) throws JSONException {
        return System.currentTimeMillis() >= a.getLong("end_ms");
    }

    private JSONObject auctionOut(JSONObject a, String cid) throws JSONException {
        JSONObject p = product(a.getString("product_id")), b = user(a.optString("bidder"));
        long s = a.getLong("start_ms"), e = a.getLong("end_ms");
        return o("productauction_id", a.get("productauction_id"), "product_id", a.get("product_id"), "product_name", p.get("product_name"),
                "short_description", p.optString("short_description"), "baseImageUrl", image(p), "init_price", money(a.getDouble("init_price")),
                "start_date", fmt(s, "yyyy-MM-dd"), "start_time", fmt(s, "HH:mm:ss"), "end_date", fmt(e, "yyyy-MM-dd"), "end_time", fmt(e, "HH:mm:ss"),
                "currentPrice", money(a.getDouble("current_price")), "min_interval_price", a.get("min_interval_price"),
                "central_values", a.get("central_values"), "max_interval_price", a.get("max_interval_price"),
                "usecode", codes.containsValue(cid) ? 1 : 0, "BidderName", b == null ? null : name(b), "status", ended(a) ? "5" : "1");
    }

    private Object auctionList(Req q) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject au : auctions) a.put(auctionOut(au, q.p("customer_id")));
        return o("success", 1, "listauction", a);
    }

    private Object bid(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id")), a = find(auctions, "product_id", q.p("product_id"));
        if (u == null) return o("product", "Please log in to bid.");
        if (a == null) return o("product", "This product is not in an auction.");
        if (ended(a)) return o("product", "This auction has ended.");
        if (!codes.containsValue(u.getString("customer_id"))) return o("product", "You need an auction code to bid.");
        double price = num(q.p("bid_price"));
        if (price <= a.getDouble("current_price")) return o("product", "Your bid must be higher than the current price.");
        a.put("current_price", price).put("bidder", u.get("customer_id"));
        bids.add(o("auctionbid_id", next(), "productauction_id", a.get("productauction_id"), "customer_id", u.get("customer_id"),
                "price", price, "time_ms", System.currentTimeMillis()));
        return o("product", "You have placed the highest bid.");
    }

    private Object myBids(Req q) throws JSONException {
        JSONObject u = user(q.p("customer_id"));
        if (u == null) return fail("Customer not found");
        String cid = u.getString("customer_id");
        JSONArray rows = new JSONArray();
        for (int i = bids.size() - 1; i >= 0; i--) {
            JSONObject b = bids.get(i);
            if (!b.getString("customer_id").equals(cid)) continue;
            JSONObject a = find(auctions, "productauction_id", b.getString("productauction_id")), p = product(a.getString("product_id"));
            JSONObject top = user(a.optString("bidder"));
            boolean mine = top == u && b.getDouble("price") == a.getDouble("current_price");
            long t = b.getLong("time_ms");
            rows.put(o("auctionbid_id", b.get("auctionbid_id"), "productauction_id", a.get("productauction_id"), "product_id", a.get("product_id"),
                    "product_name", p.get("product_name"), "customer_id", cid, "customer_name", name(u), "customer_email", u.optString("email"),
                    "customer_phone", u.optString("mobile"), "customer_address", "", "bidder_name", name(u), "order_id", "",
                    "created_time", fmt(t, "HH:mm:ss"), "created_date", fmt(t, "yyyy-MM-dd"), "price", money(b.getDouble("price")),
                    "status", ended(a) ? (mine ? "Won" : "Lost") : (mine ? "Highest bid" : "Outbid"), "store_id", "1",
                    "auctioninfo", auctionOut(a, cid), "auctionlistinfo", "", "baseImageUrl", image(p),
                    "currentPrice", money(a.getDouble("current_price")), "BidderName", top == null ? null : name(top)));
        }
        return o("success", 1, "listauction", rows);
    }

    /** Puts the auction-code product in the customer's cart; the code itself is issued when the order is placed. */
    private Object orderCode(Req q) throws JSONException {
        JSONObject u = user(q.p("castomer_id")), p = find(products, "code", "true");
        if (u == null) return o("success", 0, "product", "Please log in first");
        List<JSONObject> ls = lines(u.getString("customer_id"));
        JSONObject l = line(ls, null, p.getString("product_id"));
        if (l == null) ls.add(o("quote_id", next(), "product_id", p.get("product_id"), "qty", 1, "created_at", now()));
        else l.put("qty", l.getInt("qty") + 1);
        return o("success", 1, "product", p.get("product_name"));
    }

    /** 1 when the code was issued (to this customer, when the app names one), else 0. */
    private Object getCode(Req q) throws JSONException {
        String owner = codes.get(q.p("code"));
        boolean ok = owner != null && (user(q.p("castomer_id")) == null || owner.equals(q.p("castomer_id")));
        return o("product", ok ? 1 : 0);
    }

    // ---- sellers and their ads

    private Object checkSeller(Req q) throws JSONException {
        JSONObject u = user(q.p("sellerId"));
        return o("in", u != null && u.has("seller") ? "1" : "0");
    }

    private Object saveSeller(Req q) throws JSONException {
        JSONObject u = user(q.p("seller_id"));
        if (u == null) return fail("Customer not found");
        u.put("seller", o("store_name", q.p("store_name"), "city", q.p("city") != null ? q.p("city") : q.p("state"),
                "country", q.p("country"), "contact", q.p("contact"), "description", q.p("description"), "facebook_id", q.p("facebook_id")));
        return o("success", 1, "message", "Your seller profile was saved");
    }

    private Object newPost(Req q) throws JSONException {
        JSONObject u = user(q.p("sellerId"));
        if (u == null) return adMsg(0, "Please log in first");
        if (!u.has("seller")) return adMsg(0, "Please create your seller profile first");
        JSONObject p = o("product_id", next(), "categories", new JSONArray().put(seed.getString("ads_category")), "seller_id", u.get("customer_id"));
        fillAd(p, q);
        products.add(p);
        return adMsg(1, "Your ad was added");
    }

    /** The app sends no product id: the ad is the seller's one with that IMEI (kept as its sku). */
    private Object editPost(Req q) throws JSONException {
        for (JSONObject p : products) {
            if (p.optString("seller_id").equals(q.p("sellerId")) && p.optString("sku").equals(q.p("imei"))) {
                fillAd(p, q);
                return adMsg(1, "Your ad was updated");
            }
        }
        return adMsg(0, "Ad not found");
    }

    private void fillAd(JSONObject p, Req q) throws JSONException {
        p.put("product_name", q.p("name")).put("description", q.p("description")).put("short_description", q.p("description"))
                .put("sku", q.p("imei")).put("price", num(q.p("price"))).put("brand", q.p("brand"))
                .put("phone_number", q.p("phone_number")).put("seller_name", q.p("seller_name")).put("city", q.p("city"));
        if (q.files.isEmpty()) return;
        JSONArray imgs = new JSONArray();
        for (byte[] f : q.files.values()) {
            String path = "/media/uploads/" + next() + (f.length > 1 && f[0] == (byte) 0xFF ? ".jpg" : ".png");
            uploads.put(path, f);
            imgs.put("http://shop.example" + path);
        }
        p.put("images", imgs);
    }

    private Object myAds(Req q) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : products) {
            if (!p.optString("seller_id").equals(q.p("seller_id"))) continue;
            a.put(o("product_id", p.get("product_id"), "product_name", p.get("product_name"), "product_type", "simple", "sku", p.optString("sku"),
                    "price", money(p.getDouble("price")), "thumb_image", image(p), "description", p.optString("description"),
                    "seller_name", p.optString("seller_name"), "brand", p.optString("brand"), "phone_number", p.optString("phone_number"),
                    "city", p.optString("city")));
        }
        return o("success", 1, "products", a);
    }

    private Object deleteAd(Req q) throws JSONException {
        JSONObject p = product(q.p("product_id"));
        if (p == null || !p.optString("seller_id").equals(q.p("customer_id"))) return adMsg(0, "Ad not found");
        products.remove(p);
        for (List<JSONObject> ls : carts.values()) ls.remove(line(ls, null, p.getString("product_id")));
        for (Set<String> w : wishes.values()) w.remove(p.getString("product_id"));
        return adMsg(1, "Your ad was deleted");
    }

    private static JSONObject adMsg(int in, String text) throws JSONException {
        return o("msg", o("in", in, "msg", text));
    }

    // ---- helpers

    private JSONObject user(String id) {
        return find(users, "customer_id", id);
    }

    private JSONObject product(String id) {
        return find(products, "product_id", id);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject j : list) if (value.equalsIgnoreCase(j.optString(key))) return j;
        return null;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return find(l, key, value);
    }

    private void all(List<JSONObject> list, String key) throws JSONException {
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String name(JSONObject u) {
        return u.optString("firstname") + " " + u.optString("lastname");
    }

    private static JSONObject fail(String message) throws JSONException {
        return o("success", 0, "message", message);
    }

    /** A JSON object from key, value pairs; a null value is written as JSON null. */
    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return j;
    }

    /** Prices go out as the shop's 4-decimal strings, e.g. "12.5000". */
    private static String money(double d) {
        return String.format(Locale.US, "%.4f", d);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    private static String now() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Noon (12:00) on the day that lies the given number of days from now. */
    private static long at(long now, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now + days * DAY);
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
