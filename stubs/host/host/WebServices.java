/*
 * Stand-in for the web services of mobi.synotor.api: MusicBrainz (ws/1 release search and artist
 * lookup, ws/2 artist search), the Cover Art Archive (release metadata, images), Amazon cover
 * images, Last.fm (album.search, artist.gettopalbums) and the config service (https). One HTTP
 * proxy on 127.0.0.1 that start() points the JVM proxy settings at, so the code keeps its URLs;
 * https comes as CONNECT and meets a certificate made at start that the JVM then trusts. Answers
 * are searched from the catalogue stubs/data/web_services.tsv; images are made at its sizes.
 */
package host;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class WebServices {
    private static final List<String[]> rows = new ArrayList<>();
    private static int port;
    private static SSLContext tls;

    /** Starts the stand-in once, points the JVM's proxy and trust settings at it; gives its port. */
    public static synchronized int start() throws Exception {
        if (port == 0) {
            System.setProperty("java.awt.headless", "true");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    WebServices.class.getResourceAsStream("/web_services.tsv"), UTF_8))) {
                for (String l; (l = r.readLine()) != null; )
                    if (!l.isEmpty() && !l.startsWith("#")) rows.add(l.split("\t"));
            }
            makeCertificate();
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            port = server.getLocalPort();
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        new Thread(() -> serve(s)).start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }, "web-services");
            t.setDaemon(true);
            t.start();
        }
        for (String p : new String[] {"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", Integer.toString(port));
        }
        return port;
    }

    /** keytool makes the server's key; a trust store holding its certificate becomes the JVM's. */
    private static void makeCertificate() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("web-services").toFile();
        File keys = new File(dir, "server.p12"), trust = new File(dir, "trust.p12");
        char[] pw = "changeit".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ws", "-keyalg", "RSA", "-dname", "CN=config-service.example",
                "-ext", "SAN=dns:config-service.example", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12"), ts = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { ks.load(in, pw); }
        ts.load(null, pw);
        ts.setCertificateEntry("ws", ks.getCertificate("ws"));
        try (OutputStream out = new FileOutputStream(trust)) { ts.store(out, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The default context may have been made before the properties were set: give it the store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private static void serve(Socket s) {
        try (Socket c = s) {
            String[] req = head(c.getInputStream());
            if (!req[0].equals("CONNECT")) {
                answer(c.getOutputStream(), URI.create(req[1]));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            String host = req[1].split(":")[0];
            // Whatever host the CONNECT names, the handshake offers the one certificate made for
            // config-service.example, so a client that checks host names gets through only for
            // that host; the real services each present a certificate for their own name.
            try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(c, host, 443, true)) {
                t.setUseClientMode(false);
                answer(t.getOutputStream(), URI.create("https://" + host + head(t.getInputStream())[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the request line and headers (no further), skips the body; gives method and target. */
    private static String[] head(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        int length = 0;
        for (StringBuilder b = new StringBuilder(); ; ) {
            int ch = in.read();
            if (ch < 0) throw new EOFException();
            if (ch != '\n') {
                if (ch != '\r') b.append((char) ch);
                continue;
            }
            if (b.length() == 0) break;
            String l = b.toString();
            if (l.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(l.substring(15).trim());
            lines.add(l);
            b.setLength(0);
        }
        in.readNBytes(length);
        return lines.get(0).split(" ");
    }

    private static void answer(OutputStream out, URI uri) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null)
            for (String kv : uri.getRawQuery().split("&"))
                q.put(kv.split("=")[0], URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        Object[] r = route(uri.getHost(), uri.getPath(), q);
        if (r == null) r = new Object[] {404, "text/plain", "Not Found"};
        byte[] body = r[2] instanceof byte[] ? (byte[]) r[2] : r[2].toString().getBytes(UTF_8);
        String cache = r[1].toString().startsWith("image/") ? "Cache-Control: max-age=86400\r\n" : "";
        // The reason phrase is always X, whatever the status, and every answer closes the
        // connection, so each request needs a new connection (and, over https, a new handshake);
        // real servers send phrases such as OK and keep connections open.
        out.write(("HTTP/1.1 " + r[0] + " X\r\nContent-Type: " + r[1] + "\r\nContent-Length: " + body.length
                + "\r\n" + cache + "Connection: close\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    /**
     * Gives {status, content type, body}, null for not found. Catalogue rows: artist (1 MBID, 2 name,
     * 3 type, 4 disambiguation), release (1 MBID, 2 artist MBID, 3 ASIN, 4 Amazon size, 5 archive
     * size, 6 playcount, 7 title), config (1 application id, 2 force, 3 version codes, 4 URL).
     */
    private static Object[] route(String host, String path, Map<String, String> q) throws IOException {
        Matcher m;
        if (host.equals("musicbrainz.org") && path.equals("/ws/1/release")) {
            StringBuilder b = new StringBuilder();
            for (String[] r : search("release", 7, q.get("title")))
                b.append(String.format("<release id=\"%s\" type=\"Album Official\" ext:score=\"%d\"><title>%s</title>%s"
                        + "<artist id=\"%s\"><name>%s</name></artist></release>", r[1], score(q.get("title"), r[7]),
                        esc(r[7]), asin(r), r[2], esc(find("artist", 1, r[2])[2])));
            return xml("mmd-1.0#", "ext-1.0#", "release-list", b);
        }
        if (host.equals("musicbrainz.org") && (m = match("/ws/1/artist/([^/]+)", path)) != null) {
            String[] a = find("artist", 1, m.group(1));
            if (a == null) return null;
            StringBuilder b = new StringBuilder(String.format("<artist id=\"%s\" type=\"%s\"><name>%s</name>"
                    + "<sort-name>%s</sort-name>", a[1], a[3], esc(a[2]), esc(a[2].replaceFirst("^The (.*)", "$1, The"))));
            for (String[] r : all("release", 2, a[1]))
                b.append(String.format("<release-group id=\"%s\" type=\"Album\"><title>%s</title>%s</release-group>",
                        r[1], esc(r[7]), asin(r)));
            return new Object[] {200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-1.0#\">" + b + "</artist></metadata>"};
        }
        if (host.equals("musicbrainz.org") && path.equals("/ws/2/artist")) {
            StringBuilder b = new StringBuilder();
            for (String[] a : search("artist", 2, q.get("query")))
                b.append(String.format("<artist id=\"%s\" type=\"%s\" ext:score=\"%d\"><name>%s</name>%s</artist>",
                        a[1], a[3], score(q.get("query"), a[2]), esc(a[2]),
                        a.length > 4 ? "<disambiguation>" + esc(a[4]) + "</disambiguation>" : ""));
            return xml("mmd-2.0#", "ext#-2.0", "artist-list", b);
        }
        if (host.endsWith("coverartarchive.org") && (m = match("/release/([^/]+)(/(\\d)(-(\\d+))?\\.jpg)?", path)) != null) {
            String[] r = find("release", 1, m.group(1));
            if (r == null || r[5].equals("-")) return null;
            if (m.group(2) != null)
                return image("jpeg", m.group(5) != null ? m.group(5) + "x" + m.group(5) : r[5], r[1] + m.group(3));
            String img = "http://coverartarchive.org/release/" + r[1] + "/";
            return json(200, String.format("{\"images\":[{\"front\":false,\"back\":true,\"image\":\"%s2.jpg\"},"
                    + "{\"front\":true,\"back\":false,\"image\":\"%s1.jpg\",\"thumbnails\":{\"large\":\"%s1-500.jpg\"}}],"
                    + "\"release\":\"http://musicbrainz.org/release/%s\"}", img, img, img, r[1]));
        }
        if (host.equals("rcm-images.amazon.com") && (m = match("/images/P/(.+)\\.01\\.[LM]Z+\\.jpg", path)) != null) {
            String[] r = find("release", 3, m.group(1));
            // Amazon answers an ASIN that it has no image for with a 1x1 GIF
            return r == null || r[4].equals("-") ? image("gif", "1x1", "") : image("jpeg", r[4], r[3]);
        }
        if (host.equals("ws.audioscrobbler.com") && "album.search".equals(q.get("method"))) {
            List<String> albums = search("release", 7, q.get("album")).stream().map(r -> String.format(
                    "{\"name\":\"%s\",\"artist\":\"%s\",\"image\":%s,\"mbid\":\"%s\"}",
                    r[7], find("artist", 1, r[2])[2], images(r), r[1])).collect(Collectors.toList());
            return json(200, "{\"results\":{\"albummatches\":{\"album\":" + list(albums) + "}}}");
        }
        if (host.equals("ws.audioscrobbler.com") && "artist.gettopalbums".equals(q.get("method"))) {
            String[] a = rows.stream().filter(r -> r[0].equals("artist") && r[2].equalsIgnoreCase(q.get("artist")))
                    .findFirst().orElse(null);
            if (a == null) return json(400, "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}");
            List<String[]> rs = all("release", 2, a[1]);
            rs.sort(Comparator.comparingInt((String[] r) -> -Integer.parseInt(r[6])));
            List<String> albums = new ArrayList<>();
            // Ranks run from 1 over the whole catalogue list for the artist, since nothing is
            // paged here as Last.fm does.
            for (String[] r : rs)
                albums.add(String.format("{\"name\":\"%s\",\"playcount\":\"%s\",\"mbid\":\"%s\",\"artist\":{\"name\":\"%s\","
                        + "\"mbid\":\"%s\"},\"image\":%s,\"@attr\":{\"rank\":\"%d\"}}",
                        r[7], r[6], r[1], a[2], a[1], images(r), albums.size() + 1));
            return json(200, "{\"topalbums\":{\"album\":" + list(albums) + "}}");
        }
        if (host.equals("config-service.example") && path.equals("/config")) {
            String[] c = find("config", 1, q.get("application_id"));
            return c == null ? json(404, "{\"error\":\"unknown application\"}") : json(200, String.format(
                    "{\"force_update\":%s,\"version_codes\":[%s],\"update_url\":\"%s\",\"upgrade_url\":\"%3$s\"}",
                    c[2], c[3], c[4]));
        }
        return null;
    }

    /** Share of the query's words that the name holds, in percent (as a search score). */
    private static int score(String query, String name) {
        List<String> qw = words(query), nw = words(name);
        // Unlike the real search services, whose scores come from their own ranking, this score is
        // integer arithmetic on shared words: query "abbey road" against "Abbey Road (Remastered)"
        // gives 100 * 2 / max(2, 3) = 66.
        return 100 * (int) qw.stream().filter(nw::contains).count() / Math.max(1, Math.max(qw.size(), nw.size()));
    }

    private static List<String> words(String s) {
        return Arrays.stream(s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty())
                .collect(Collectors.toList());
    }

    /** Rows of the kind whose column col scores above 0 for the query, best first. */
    private static List<String[]> search(String kind, int col, String query) {
        // Every matching row comes back in one list; limit and offset in the query are ignored,
        // where MusicBrainz and Last.fm page their results.
        return rows.stream().filter(r -> r[0].equals(kind) && score(query, r[col]) > 0)
                .sorted(Comparator.comparingInt(r -> -score(query, r[col]))).collect(Collectors.toList());
    }

    private static List<String[]> all(String kind, int col, String value) {
        return rows.stream().filter(r -> r[0].equals(kind) && r[col].equals(value)).collect(Collectors.toList());
    }

    private static String[] find(String kind, int col, String value) {
        return all(kind, col, value).stream().findFirst().orElse(null);
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String asin(String[] release) {
        return release[3].equals("-") ? "" : "<asin>" + release[3] + "</asin>";
    }

    private static Object[] xml(String ns, String ext, String list, StringBuilder items) {
        return new Object[] {200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata xmlns=\""
                + "http://musicbrainz.org/ns/" + ns + "\" xmlns:ext=\"http://musicbrainz.org/ns/" + ext + "\"><" + list
                + " offset=\"0\">" + items + "</" + list + "></metadata>"};
    }

    private static Object[] json(int status, String body) {
        return new Object[] {status, "application/json; charset=UTF-8", body};
    }

    /** Last.fm sends one album as an object, several as an array. */
    private static String list(List<String> items) {
        return items.size() == 1 ? items.get(0) : "[" + String.join(",", items) + "]";
    }

    /** Last.fm's four sizes, here served by the archive; empty when it has no image. */
    private static String images(String[] r) {
        List<String> l = new ArrayList<>();
        for (String s : new String[] {"small:34", "medium:64", "large:174", "extralarge:300"})
            l.add(String.format("{\"#text\":\"%s\",\"size\":\"%s\"}", r[5].equals("-") ? ""
                    : "http://coverartarchive.org/release/" + r[1] + "/1-" + s.split(":")[1] + ".jpg", s.split(":")[0]));
        return "[" + String.join(",", l) + "]";
    }

    /** An image of the given WxH size, filled with a colour that the seed picks. */
    private static Object[] image(String format, String size, String seed) throws IOException {
        String[] wh = size.split("x");
        BufferedImage img = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        // Each image is one flat colour from the seed's hash, so a given release and image number
        // always give the same colour at every size; the real archive and Amazon serve the scanned
        // covers.
        g.setColor(new Color(seed.hashCode() & 0xffffff));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new Object[] {200, "image/" + format, out.toByteArray()};
    }
}
