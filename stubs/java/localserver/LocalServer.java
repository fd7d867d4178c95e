// A small working replacement of the app's web servers (shop "appdata" API, admin api.php, image hosts), written from the app's calls.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * Listens on 127.0.0.1 as the HTTP proxy that every run points http(s).proxyHost/Port at: plain
 * requests arrive in absolute form, HTTPS ones as CONNECT followed by TLS with the key store at
 * localserver.keystore. Every request is answered here by {@link Api}; nothing is forwarded.
 */
public class LocalServer {
    private final ServerSocket server;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "localserver");
        t.setDaemon(true);
        return t;
    });
    final Api api;

    private LocalServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/localserver.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Sets up SunJSSE now, before Robolectric puts Conscrypt first in the provider list.
        tls.createSSLEngine().getSession();
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("localserver.data", "stubs/data.json"))), StandardCharsets.UTF_8);
        api = new Api(new JSONObject(data));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                }
            } catch (IOException closed) {
                // stop() closed the socket
            }
        });
    }

    public static LocalServer start(int port) {
        try {
            return new LocalServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("localserver: proxy on 127.0.0.1:" + port);
        new CountDownLatch(1).await();
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            if (!line.startsWith("CONNECT ")) {
                exchange(line, in, c.getOutputStream(), null);
                return;
            }
            String hostPort = line.split(" ")[1];
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) { }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            String host = hostPort.substring(0, hostPort.lastIndexOf(':'));
            try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(c, host, c.getPort(), true)) {
                t.setUseClientMode(false);
                InputStream tin = t.getInputStream();
                String first = readLine(tin);
                // Each tunnel answers only its first request and then closes, and each response
                // says Connection: close, whereas a real HTTPS server behind a proxy usually keeps
                // the connection open for further requests.
                if (first != null) exchange(first, tin, t.getOutputStream(), host);
            }
        } catch (Exception e) {
            // the client hung up or spoke something else; nothing to answer
        }
    }

    /** Reads one request after its request line, answers it and flushes. */
    private void exchange(String line, InputStream in, OutputStream out, String tunnelHost) throws IOException {
        String method = line.substring(0, line.indexOf(' '));
        String target = new String(line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int i = h.indexOf(':');
            if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        byte[] body = readBody(in, headers);
        String host = tunnelHost != null ? tunnelHost : headers.get("host");
        if (target.startsWith("http://") || target.startsWith("https://")) {
            String rest = target.substring(target.indexOf("//") + 2);
            int slash = rest.indexOf('/');
            host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        Req q = new Req(method, host, target, headers.get("content-type"), body);
        Resp r = api.handle(q);
        // Every status other than 200 and 404 goes out with the reason phrase Internal Server
        // Error, whereas a real HTTP server sends the phrase that matches its status code.
        String head = "HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 404 ? " Not Found" : " Internal Server Error") + "\r\nContent-Type: " + r.type
                + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        DataInputStream d = new DataInputStream(in);
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                byte[] chunk = new byte[n];
                d.readFully(chunk);
                b.write(chunk, 0, n);
                readLine(in);
            }
            String t;
            while ((t = readLine(in)) != null && !t.isEmpty()) { }
            return b.toByteArray();
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        d.readFully(body);
        return body;
    }

    /** Byte by byte, so that nothing after the CONNECT headers (the TLS hello) is read ahead. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** One request: its parameters merged from the query string and a form or multipart body. */
    static class Req {
        final String method, host, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String host, String target, String type, byte[] body) {
            this.method = method;
            this.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            int qm = target.indexOf('?');
            path = qm < 0 ? target : target.substring(0, qm);
            if (qm >= 0) form(target.substring(qm + 1));
            if (type == null || body.length == 0) return;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body);
            }
        }

        String p(String key) {
            return params.get(key);
        }

        private void form(String s) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

        private void multipart(String boundary, byte[] body) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher n = NAME.matcher(head);
                if (!n.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (FILE.matcher(head).find()) files.put(n.group(1), bytes);
                else params.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    static class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(int code, String text) {
            return new Resp(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 160x120 striped PNG whose colour follows the seed, so different images look different. */
    static byte[] png(String seed) throws IOException {
        int w = 160, h = 120, c = seed.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int k = (x + y) / 20 % 2 == 0 ? c : c & 0x7f7f7f;
                raw.write(k >> 16);
                raw.write(k >> 8);
                raw.write(k);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
            raw.writeTo(def);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(w);
        new DataOutputStream(ihdr).writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
