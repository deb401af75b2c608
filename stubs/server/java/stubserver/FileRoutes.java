// Stand-in for the Dorlerio app's backend, written for this project: the upload server (form upload
// with a policy and signature the server handed out) and the CDN that serves the stored bytes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.User;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.*;

final class FileRoutes {
    private FileRoutes() { }
    private static final Pattern AVATAR = Pattern.compile("/factory/(\\d+)\\.png");

    static void install(StubServer s) {
        Route upload = r -> {
            User u = r.me();
            String policy = r.need("policy");
            if (!sign(s, policy).equals(r.need("signature")) || !s.uploadTargets.containsKey(policy)) throw new Fail(403, -1, "bad signature");
            JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
            if (num(p, "uid") != u.uid) throw new Fail(403, -1, "policy of another user");
            if (num(p, "expiration") < System.currentTimeMillis() / 1000) throw new Fail(403, -1, "policy expired");
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Fail(400, -1, "missing file");
            JsonArray target = s.uploadTargets.get(policy);
            String key = str(p, "save-key").replace("{n}", String.valueOf(target == null ? 1 : target.size() + 1));
            s.files.put(key, file);
            if (target != null && !target.contains(tree(key))) target.add(key);
            return obj("code", 0, "url", key, "path", key, "message", "ok");
        };
        s.on("POST", "/upload", upload);
        s.on("POST", "/upload/", upload);
        s.on("GET", "/cdn/", r -> image(s, "/" + r.id));
    }

    /** Upload credentials for one user: files go to 'key' ("{n}" numbers several files), their paths are added to 'target'. */
    static JsonObject grant(StubServer s, User u, JsonArray target, String key) {
        JsonObject p = obj("save-key", key, "uid", u.uid, "expiration", System.currentTimeMillis() / 1000 + 24 * 3600, "nonce", s.token());
        String policy = Base64.getEncoder().encodeToString(p.toString().getBytes(StandardCharsets.UTF_8));
        s.uploadTargets.put(policy, target);
        return obj("policy", policy, "signature", sign(s, policy));
    }

    static String sign(StubServer s, String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder b = new StringBuilder();
            for (byte x : mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The stored bytes of a path (any "!style" suffix gives the same image); a drawn placeholder for a user's avatar not yet uploaded. */
    static Reply image(StubServer s, String path) throws IOException {
        String key = path.replaceAll("!(small|medium|avatar)$", "");
        byte[] b = s.files.get(key);
        Matcher m = AVATAR.matcher(key);
        if (b == null && m.matches() && s.users.containsKey(Integer.parseInt(m.group(1))))
            b = art(s.users.get(Integer.parseInt(m.group(1))).s("name"), 120, 120);
        if (b == null && s.art.containsKey(key)) s.files.put(key, b = art(s.art.get(key), 600, 240));
        if (b == null) throw new Fail(404, -1, "no such file " + key);
        return new Reply(200, key.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    /** Placeholder art: one solid rounded shape on white, its colour taken from the seed. */
    static byte[] art(String seed, int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xFF) / 255f, 0.5f, 0.85f));
        g.fillRoundRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10, h / 4, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A PNG with the given lines of text on a plain background (contract previews). */
    static byte[] png(String text, int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0E0E0 ^ (text.hashCode() & 0x1F1F1F)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        int y = 20;
        for (String line : text.split("\n")) { g.drawString(line, 10, y); y += 20; }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
