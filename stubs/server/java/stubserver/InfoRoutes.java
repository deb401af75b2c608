// Stand-in for the Dorlerio app's backend, written for this project: config (banners, activities,
// service pages), usage reports, and the news host with its articles and comments (also in the
// older version's "fashion" form). The content is loaded at start from stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import static stubserver.StubServer.*;

final class InfoRoutes {
    private InfoRoutes() { }
    static final Map<String, String> FASHION_CATEGORIES = new HashMap<>();
    static { FASHION_CATEGORIES.put("man", "男装"); FASHION_CATEGORIES.put("woman", "女装"); FASHION_CATEGORIES.put("child", "童装"); }

    static void install(StubServer s) {
        load(s);
        s.on("GET", "/config/ad/", r -> {  // <role>: index or news
            r.me();
            JsonArray a = new JsonArray();
            String role = r.id.isEmpty() ? "index" : r.id;
            JsonElement list = s.data.getAsJsonObject("banners").get(role);
            if (list == null) throw new Fail(404, -1, "no banners for " + role);
            int i = 0;
            for (JsonElement b : list.getAsJsonArray())
                a.add(obj("img", s.base() + "/cdn" + art(s, "/config/ad/" + role + "/" + ++i + ".png", b), "url", url(s, b), "title", str(b.getAsJsonObject(), "title")));
            return a;
        });
        s.on("GET", "/config/activity", r -> {
            r.me();
            JsonArray a = new JsonArray();
            int i = 0;
            for (JsonElement b : s.data.getAsJsonArray("activities"))
                a.add(obj("banner", s.base() + "/cdn" + art(s, "/config/activity/" + ++i + ".png", b), "url", url(s, b), "title", str(b.getAsJsonObject(), "title")));
            return a;
        });
        s.on("GET", "/h5/", r -> {
            JsonElement page = s.data.getAsJsonObject("pages").get(r.id);
            if (page == null) throw new Fail(404, -1, "no page " + r.id);
            return html(page.getAsString());
        });
        s.on("GET", "/h5/enterprise/", r -> {  // <uid>: the enterprise site of a seller
            User u = s.user(r.id);
            return html("<h1>" + u.s("enterprise") + "</h1><p>" + u.s("name") + "</p><p>" + u.s("address") + "</p><p>" + u.s("description") + "</p>");
        });
        s.on("POST", "/stat/report", r -> {
            User u = r.me();
            String key = r.need("key");
            if (!key.equals("IMChat") && !key.equals("phoneCall")) throw new Fail(400, -1, "unknown key " + key);
            User seller = s.user(r.need("value"));
            s.reports.add(obj("key", key, "value", seller.uid, "uid", u.uid, "createdAt", now()));
            return ok();
        });
        s.on("GET", "/news/api/top", r -> {
            r.me();
            List<JsonObject> list = s.news.all();
            list.sort(Comparator.comparingDouble((JsonObject n) -> -num(n, "clickNum")));
            return page(r, items(s, list));
        });
        s.on("GET", "/news/api/category", r -> {
            r.me();
            String category = r.p("category", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : s.news.all()) if (category.isEmpty() || category.equals(str(n, "category"))) list.add(0, n);
            return page(r, items(s, list));
        });
        s.on("GET", "/news/api/search", r -> { r.me(); return page(r, items(s, search(s, r.need("keyword")))); });
        s.on("GET", "/news/api/comment/", r -> page(r, comments(s, s.news.get(r.id))));
        s.on("POST", "/news/api/comment/", r -> comment(s, r, s.news.get(r.id)));
        s.on("GET", "/news/details/", r -> {
            JsonObject n = s.news.get(r.id);
            n.addProperty("clickNum", (int) num(n, "clickNum") + 1);
            StringBuilder b = new StringBuilder("<h1>" + str(n, "title") + "</h1><p><img src=\"" + s.base() + "/news" + str(n, "$avatar") + "\">" + str(n, "author") + "</p><img src=\"" + s.base() + "/news" + str(n, "$img") + "\"><p>" + str(n, "content") + "</p><h2>评论</h2>");
            for (JsonObject c : comments(s, n)) b.append("<p>").append(str(c.getAsJsonObject("user"), "name")).append(": ").append(str(c, "comment")).append("</p>");
            return html(b.toString());
        });
        s.on("GET", "/news/", r -> FileRoutes.image(s, "/news/" + r.id));
        StubServer.Route fashion = r -> {  // the older version's news portal: ?co&op=...
            if (!r.id.isEmpty() || r.p("op") == null) throw new Fail(404, -1, "no route " + r.path);
            String op = r.p("op");
            if (op.equals("comments")) return page(r, comments(s, s.news.get(r.need("p"))));
            if (op.equals("comment")) return comment(s, r, s.news.get(r.need("p")));
            if (op.equals("like")) {
                JsonObject n = s.news.get(r.need("p"));
                n.addProperty("like", (int) num(n, "like") + 1);
                return obj("code", 0, "like", n.get("like"));
            }
            if (!op.equals("search")) throw new Fail(400, -1, "unknown op " + op);
            String cat = r.p("cat", "");
            List<JsonObject> list = r.p("s") != null ? search(s, r.p("s")) : s.news.all();
            if (cat.equals("top")) list.sort(Comparator.comparingDouble((JsonObject n) -> -num(n, "clickNum")));
            JsonArray a = new JsonArray();
            for (JsonObject n : list)
                if (!FASHION_CATEGORIES.containsKey(cat) || FASHION_CATEGORIES.get(cat).equals(str(n, "category")))
                    a.add(obj("ID", n.get("id"), "post_title", n.get("title"), "guid", s.base() + "/news/details/" + str(n, "id"),
                            "comment_count", n.get("commentNum"), "like", n.get("like")));
            return a;
        };
        s.on("GET,POST", "/fashion/", fashion);
        s.on("GET,POST", "/", fashion);
    }

    /** Reads stubs/server/data.json (or the file named by -Ddorlerio.server.data); the articles go into the news table. */
    static void load(StubServer s) {
        try {
            String name = System.getProperty("dorlerio.server.data");
            File f = name != null ? new File(name) : null;
            for (File dir = new File("").getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile())
                if (new File(dir, "stubs/server/data.json").isFile()) f = new File(dir, "stubs/server/data.json");
            InputStream in = f != null ? Files.newInputStream(f.toPath()) : InfoRoutes.class.getResourceAsStream("/stubserver/data.json");
            if (in == null) throw new IllegalStateException("stubs/server/data.json not found from " + new File("").getAbsolutePath());
            try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) { s.data = new JsonParser().parse(rd).getAsJsonObject(); }
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        Map<String, JsonObject> categories = new HashMap<>();
        int c = 0;
        for (JsonElement e : s.data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            categories.put(str(cat, "name"), obj("_id", String.valueOf(++c), "name", cat.get("name"), "keywords", cat.get("keywords"), "img", ""));
        }
        for (JsonElement e : s.data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject(), n = new JsonObject();
            for (Map.Entry<String, JsonElement> x : a.entrySet()) n.add(x.getKey(), x.getValue());
            s.news.add(n);
            String id = str(n, "id");
            n.addProperty("_id", id);
            n.add("categoryInfo", categories.getOrDefault(str(a, "category"), obj("_id", "0", "name", str(a, "category"), "keywords", "", "img", "")));
            n.addProperty("$img", "/img/blogpicture/" + id + ".png");  // the article page's JS opens the pictures under blogpicture
            n.addProperty("$avatar", "/img/author/" + Math.abs(str(a, "author").hashCode()) + ".png");
            art(s, "/news" + str(n, "$img"), n);
            s.art.put("/news" + str(n, "$avatar"), str(a, "author"));
            n.addProperty("commentNum", 0);
            n.addProperty("like", 0);
            n.addProperty("createdAt", now());
            n.add("$comments", new JsonArray());
        }
    }

    /** Registers generated art (drawn from the item's title on first request) under a path; returns the path. */
    static String art(StubServer s, String path, JsonElement item) {
        s.art.put(path, str(item.getAsJsonObject(), "title"));
        return path;
    }

    static String url(StubServer s, JsonElement b) { return str(b.getAsJsonObject(), "url").replace("{base}", s.base()); }

    /** News items as the app's NewsItemBean reads them. */
    static List<JsonObject> items(StubServer s, List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : list)
            out.add(obj("_id", n.get("_id"), "title", n.get("title"), "discription", n.get("discription"), "sImg", n.get("$img"), "authorAvatar", n.get("$avatar"),
                    "author", n.get("author"), "categoryInfo", n.get("categoryInfo"), "clickNum", str(n, "clickNum"), "commentNum", str(n, "commentNum"),
                    "createdAt", n.get("createdAt")));
        return out;
    }

    static List<JsonObject> search(StubServer s, String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : s.news.all())
            if ((str(n, "title") + str(n, "discription") + str(n, "content") + str(n, "author") + str(n, "category")).contains(keyword)) list.add(n);
        return list;
    }

    static List<JsonObject> comments(StubServer s, JsonObject n) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : n.getAsJsonArray("$comments")) list.add(0, c.getAsJsonObject());
        return list;
    }

    static JsonObject comment(StubServer s, Req r, JsonObject n) {
        User u = r.me();
        JsonArray all = n.getAsJsonArray("$comments");
        all.add(obj("id", all.size() + 1, "user", obj("uid", u.uid, "name", u.s("name")), "comment", r.need("comment"), "createdAt", now()));
        n.addProperty("commentNum", all.size());
        return ok();
    }

    static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
