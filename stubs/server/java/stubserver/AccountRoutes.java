// Stand-in for the Dorlerio app's backend, written for this project: accounts, login and profiles.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

import java.util.*;
import java.util.stream.Collectors;

import static stubserver.StubServer.*;

final class AccountRoutes {
    private AccountRoutes() { }
    static final long EXPIRE = 30L * 24 * 3600;  // token lifetime in seconds
    static final List<String> ROLES = Arrays.asList("clothing", "designer", "processing", "supplier", "facilitator");
    /** Profile fields a user may change himself through CHANGE_USER_PROFILE. */
    static final List<String> ALBUMS = Arrays.asList("photo", "environment", "employee", "equipment");
    static final List<String> EDITABLE = Arrays.asList("description", "subRole", "scale", "province", "city", "district", "address", "name", "job");

    static void install(StubServer s) {
        Map<String, Long> sentAt = new HashMap<>();  // when each phone's code was sent
        s.on("POST", api("CHECK_CODE"), r -> {
            String phone = r.need("phone"), code = String.format("%06d", s.random.nextInt(1000000));
            if (s.checkCodes.containsKey(phone) && System.currentTimeMillis() - sentAt.get(phone) < 60000) throw new Fail(409, -1, "a code was sent less than 60 s ago");
            s.checkCodes.put(phone, code);
            sentAt.put(phone, System.currentTimeMillis());
            // No SMS is sent: the code reaches only the server's console and s.checkCodes, which
            // VERIFY_CHECK_CODE, REGISTER and RESET_PASSWORD compare against.
            System.out.println("stub server: SMS check code for " + phone + " is " + code);
            return ok();
        });
        s.on("GET,POST", api("VERIFY_CHECK_CODE"), r -> { checkCode(s, r, false); return ok(); });
        s.on("POST", api("REGISTER"), r -> {
            String phone = r.need("phone"), password = r.need("password"), role = r.p("role", "clothing");
            if (s.byPhone(phone) != null) throw new Fail(409, -1, "phone already registered");
            if (!ROLES.contains(role)) throw new Fail(400, -1, "unknown role " + role);
            String invite = r.p("inviteCode", r.p("invitedCode", ""));
            if (!invite.isEmpty() && s.byPhone(invite) == null) throw new Fail(401, -1, "invalid invite code");
            checkCode(s, r, true);
            User u = new User(s.users.size() + 1);
            u.password = password;
            JsonObject p = u.profile;
            p.add("uid", tree(u.uid));
            for (String k : new String[]{"phone", "role", "name", "subRole", "scale", "province", "city", "district", "address", "description", "enterprise",
                    "job", "factoryType", "factoryName", "factoryAddress", "factoryServiceRange", "factoryDescription", "longitude", "latitude", "hasTruck"}) p.addProperty(k, r.p(k, ""));
            p.addProperty("role", role);
            if (str(p, "name").isEmpty()) p.addProperty("name", phone);
            p.addProperty("inviteCode", invite);
            p.addProperty("score", "5.0");
            p.addProperty("verified", "false");
            p.add("verify", obj("status", 0, "enterpriseName", "", "enterpriseAddress", "", "personName", "", "idCard", "", "createdAt", ""));
            p.add("factorySize", tree(r.all("factorySize").isEmpty() ? Arrays.asList(0, 0) : r.all("factorySize")));
            p.addProperty("factoryFinishedDegree", "49");
            s.users.put(u.uid, u);
            return obj("code", 0, "data", obj("uid", u.uid), "uid", u.uid);
        });
        s.on("POST", api("RESET_PASSWORD"), r -> {
            User u = s.byPhone(r.need("phone"));
            if (u == null) throw new Fail(400, -1, "no such user");
            String password = r.need("password");
            if (!r.need("code").equals(s.checkCodes.get(u.phone()))) throw new Fail(403, -1, "code mismatch");  // the reset screen reads 403
            s.checkCodes.remove(u.phone());
            u.password = password;
            return ok();
        });
        s.on("POST", api("LOGIN_AUTH"), r -> {
            if (!"code".equals(r.p("response_type", "code"))) throw new Fail(400, -1, "unsupported response_type");
            User u = s.byPhone(r.p("username", ""));
            if (u == null || !u.password.equals(r.p("password"))) throw new Fail(401, -4, "wrong phone or password");
            String code = s.token();
            s.loginCodes.put(code, u.uid);
            return obj("code", code);
        });
        s.on("POST", api("LOGIN"), r -> {
            Integer uid;
            if (r.p("code") != null) uid = s.loginCodes.remove(r.p("code"));
            else if (r.p("refreshToken", r.p("refresh_token")) != null) uid = s.refreshTokens.remove(r.p("refreshToken", r.p("refresh_token")));
            else {  // the older version logs in with phone and password directly
                User u = s.byPhone(r.p("phone", r.p("username", "")));
                uid = u != null && u.password.equals(r.p("password")) ? u.uid : null;
            }
            if (uid == null) throw new Fail(401, -1, "invalid or expired login code");
            String access = s.token(), refresh = s.token();
            s.accessTokens.put(access, uid);
            s.refreshTokens.put(refresh, uid);
            return obj("accessToken", access, "expire", EXPIRE, "refreshToken", refresh, "access_token", access, "refresh_token", refresh, "uid", uid);
        });
        s.on("GET", api("GET_OWN_PROFILE"), r -> profile(r.me()));
        s.on("GET", api("GET_USER_PROFILE") + "/", r -> { r.me(); return profile(s.user(r.id)); });
        s.on("POST,PATCH", api("CHANGE_USER_PROFILE"), r -> {
            User u = r.me();
            int changed = 0;
            for (String k : EDITABLE) if (r.p(k) != null) { u.profile.addProperty(k, r.p(k)); changed++; }
            if (changed == 0) throw new Fail(400, -1, "nothing to change");
            return ok();
        });
        s.on("PUT,POST", api("INVITE_CODE"), r -> {
            User u = r.me(), inviter = s.byPhone(r.need("inviteCode"));
            if (!u.s("inviteCode").isEmpty()) throw new Fail(409, -1, "already has an invite code");
            if (inviter == null || inviter == u) throw new Fail(400, -1, "no such invite code");
            u.profile.addProperty("inviteCode", inviter.phone());
            return ok();
        });
        s.on("POST", api("UPLOAD_VERIFY_INFO"), r -> {
            User u = r.me();
            JsonObject v = obj("status", 1, "enterpriseName", r.p("enterpriseName", ""), "personName", r.need("personName"),
                    "idCard", r.need("idCard"), "enterpriseAddress", r.p("enterpriseAddress", ""), "createdAt", now(), "photo", new JsonArray());
            u.profile.add("verify", v);
            JsonObject data = new JsonObject();
            for (String k : new String[]{"idCard", "idCardBack", "license"})
                data.add(k, FileRoutes.grant(s, u, v.getAsJsonArray("photo"), "/verify/" + u.uid + "/" + k + ".png"));
            return obj("code", 0, "data", data);
        });
        s.on("GET", api("UPLOAD_PHOTO"), r -> {
            User u = r.me();
            String type = r.p("type", "photo");
            if (type.equals("avatar")) return FileRoutes.grant(s, u, null, "/factory/" + u.uid + ".png");
            if (type.equals("order") || type.equals("bid") || type.equals("material")) {  // photos of an order, of my bid, of a material order
                JsonObject o = (type.equals("material") ? s.materials : s.orders).get(r.need("id"));
                JsonObject target = type.equals("bid") ? OrderRoutes.bidOf(o, u.uid) : o;
                if (target == null || !type.equals("bid") && num(o, type.equals("material") ? "factoryUid" : "userUid") != u.uid) throw new Fail(403, -1, "not yours");
                return FileRoutes.grant(s, u, target.getAsJsonArray("photo"), "/" + type + "/" + str(o, "id") + "/" + u.uid + "/{n}.png");
            }
            if (!ALBUMS.contains(type)) throw new Fail(400, -1, "unknown type " + type);
            return FileRoutes.grant(s, u, album(u, type), "/user/" + u.uid + "/" + type + "/{n}.png");
        });
        // The IM token is made up here, not issued by Rong's service; RongIM's connect in this
        // document accepts any non-empty token and passes the token itself to onSuccess as the
        // user id.
        s.on("GET", api("GET_IM_TOKEN"), r -> obj("code", 0, "data", obj("token", "rong-" + r.me().uid + "-" + s.token())));
        s.on("POST", api("LAUNCH"), r -> {
            User u = r.me();
            u.profile.add("$device", obj("deviceId", r.need("deviceId"), "deviceType", r.p("deviceType", "android"), "clientVersion", r.p("clientVersion", "")));
            return ok();
        });
        s.on("GET", api("FIND_PARTNER"), r -> {
            r.me();
            String role = r.p("role", ""), subRole = r.p("subRole", ""), scale = r.p("scale", ""), province = r.p("province", ""),
                    city = r.p("city", ""), verified = r.p("verified", ""), keyword = r.p("keyword", "");
            List<JsonObject> list = s.users.values().stream().filter(u ->
                    (role.isEmpty() || u.s("role").equals(role)) && (subRole.isEmpty() || u.s("subRole").equals(subRole))
                    && (scale.isEmpty() || u.s("scale").equals(scale)) && (province.isEmpty() || u.s("province").equals(province))
                    && (city.isEmpty() || u.s("city").equals(city))
                    && (keyword.isEmpty() || (u.s("name") + " " + u.s("description") + " " + u.s("subRole")).contains(keyword))
                    && (verified.isEmpty() || verified.equals(account(u)))).map(AccountRoutes::profile).collect(Collectors.toList());
            return page(r, list);
        });
        s.on("GET", api("USER_GET_USER_COMMENT") + "/", r -> {
            r.me();
            User u = s.user(r.id);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : s.comments.all()) if (num(c, "$to") == u.uid) list.add(0, c);
            return page(r, list);
        });
    }

    /** A user's photo album of a kind ("photo", and the older version's factory albums). */
    static JsonArray album(User u, String type) {
        if (!u.profile.has("$album")) u.profile.add("$album", new JsonObject());
        JsonObject a = u.profile.getAsJsonObject("$album");
        if (!a.has(type)) a.add(type, new JsonArray());
        return a.getAsJsonArray(type);
    }

    /** The filter value FIND_PARTNER's 'verified' compares: register, verified or enterprise. */
    static String account(User u) {
        if (!u.s("enterprise").isEmpty()) return "enterprise";
        return "true".equals(u.s("verified")) ? "verified" : "register";
    }

    /** Checks the SMS code sent to the phone (401 on mismatch); consumes it when asked. */
    static void checkCode(StubServer s, StubServer.Req r, boolean consume) {
        String phone = r.need("phone"), code = r.need("code");
        if (!code.equals(s.checkCodes.get(phone))) throw new Fail(401, -1, "code mismatch");
        if (consume) s.checkCodes.remove(phone);
    }

    /** The Profile JSON as the app reads it; "enterprise" is the text "null" for a user who is no enterprise (ChargeActivity and OrderPayActivity test for it). */
    static JsonObject profile(User u) {
        JsonObject p = (JsonObject) out(u.profile);
        if (str(p, "enterprise").isEmpty()) p.addProperty("enterprise", "null");
        return p;
    }

    /** Adds a rating of a user by another (order and market comments); keeps the user's score the mean. */
    static void rate(StubServer s, User from, User to, int score, String comment) {
        s.comments.add(obj("$to", to.uid, "$score", score, "sender", obj("id", from.uid, "uid", from.uid, "name", from.s("name")),
                "createdAt", now(), "comment", comment, "score", score));
        double sum = 0; int n = 0;
        for (JsonObject c : s.comments.all()) if (num(c, "$to") == to.uid) { sum += num(c, "$score"); n++; }
        to.profile.addProperty("score", String.format(Locale.ROOT, "%.1f", sum / n));
    }

    /** The back office approving a submitted verification: personal, or enterprise when a name was given. */
    static void approve(User u) {
        JsonObject v = u.profile.getAsJsonObject("verify");
        if (num(v, "status") != 1) throw new IllegalStateException(u.phone() + " has no verification under review");
        v.addProperty("status", 2);
        u.profile.addProperty("verified", "true");
        u.profile.addProperty("enterprise", str(v, "enterpriseName"));
    }
}
