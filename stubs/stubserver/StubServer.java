// Stand-in for every server the app talks to (notice, update, API/licence, data, translation hosts): a small
// HTTP proxy on loopback that answers each request by its host from the catalogue in stubs/data/.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {

    /** One received request, as the log keeps it. */
    public record Req(String method, String host, String path, Map<String, String> headers, String body) {
        /** A header's value by its name, any case; null when absent. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }
    }

    /** One answer: status, content type, body and any extra headers. */
    record Res(int status, String type, byte[] body, Map<String, String> headers) {
        Res(int status, String type, byte[] body) {
            this(status, type, body, Map.of());
        }

        static Res text(int status, String type, String body) {
            return new Res(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final int LOG_MAX = 500;
    private static final ArrayDeque<Req> LOG = new ArrayDeque<>();
    private static final Set<Socket> OPEN = Collections.synchronizedSet(new HashSet<>());
    private static volatile boolean cardPaid;
    private static volatile boolean newUpdate;
    private static ServerSocket server;
    private static ExecutorService pool;
    private static SSLContext tls;

    private StubServer() {
    }

    /** Starts listening on 127.0.0.1 at http.proxyPort (default 18089); does nothing when already running. */
    public static synchronized void start() {
        if (server != null && !server.isClosed()) return;
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort", 18089)));
            server = ss;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen", e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket ss = server;
        ExecutorService p = pool;
        p.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    OPEN.add(s);
                    p.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Closes the listening socket and every open connection. */
    public static synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
        synchronized (OPEN) {
            for (Socket s : OPEN) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            OPEN.clear();
        }
        if (pool != null) pool.shutdownNow();
        pool = null;
    }

    /** Test hook: makes the card payment (1-1-6) answer paid; default unpaid. */
    public static void setCardPaid(boolean paid) {
        cardPaid = paid;
    }

    static boolean isCardPaid() {
        return cardPaid;
    }

    /** Test hook: update.json offers the newer version of stubs/data/update_new.json; default update.json. */
    public static void setNewUpdate(boolean offered) {
        newUpdate = offered;
    }

    static String updateFile() {
        return newUpdate ? "update_new.json" : "update.json";
    }

    /** Test hook: back to unpaid, no update, empty log. */
    public static void reset() {
        cardPaid = false;
        newUpdate = false;
        clearRequests();
    }

    /** The requests received so far, oldest first (the last 500). */
    public static List<Req> requests() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    public static void clearRequests() {
        synchronized (LOG) {
            LOG.clear();
        }
    }

    private static void serve(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String tlsHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                if (parts.length < 3) return;
                String method = parts[0].toUpperCase(Locale.ROOT);
                String target = parts[1];
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
                Req probe = new Req(method, "", target, headers, "");
                if ("100-continue".equalsIgnoreCase(probe.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, probe);
                if (method.equals("CONNECT")) {
                    String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                    log(new Req(method, host, target, headers, ""));
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Unlike the real hosts, which present their own certificates, this ends TLS
                    // here with the key in target/stub-tls.jks, so the client must trust that
                    // certificate.
                    SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    tlsHost = host;
                    continue;
                }
                String host;
                String path;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI u = URI.create(target);
                    host = u.getHost();
                    path = (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath())
                            + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
                } else {
                    String h = tlsHost != null ? tlsHost : probe.header("Host");
                    host = h == null ? "" : h.replaceAll(":\\d+$", "");
                    path = target;
                }
                Req req = new Req(method, host.toLowerCase(Locale.ROOT), path, headers,
                        new String(body, StandardCharsets.UTF_8));
                log(req);
                Res res;
                try {
                    res = StubAnswers.answer(req);
                } catch (Exception e) {
                    res = Res.text(500, "text/plain", String.valueOf(e));
                }
                boolean close = "close".equalsIgnoreCase(req.header("Connection")) || parts[2].equals("HTTP/1.0");
                // Every reply says HTTP/1.1 whatever the request's version, and any status other
                // than 2xx or 404 gets the reason phrase "Error" rather than its standard one.
                StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(res.status()).append(' ')
                        .append(res.status() < 300 ? "OK" : res.status() == 404 ? "Not Found" : "Error").append("\r\n");
                sb.append("Content-Type: ").append(res.type()).append("\r\n");
                sb.append("Content-Length: ").append(res.body().length).append("\r\n");
                for (Map.Entry<String, String> e : res.headers().entrySet())
                    sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                if (!method.equals("HEAD")) out.write(res.body());
                out.flush();
                if (close) return;
            }
        } catch (Exception ignored) {
        } finally {
            OPEN.remove(sock);
        }
    }

    private static void log(Req req) {
        synchronized (LOG) {
            if (LOG.size() >= LOG_MAX) LOG.removeFirst();
            LOG.addLast(req);
        }
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance(new File(System.getProperty("user.dir"), "target/stub-tls.jks"), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx;
        }
        return tls;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Req head) throws IOException {
        String len = head.header("Content-Length");
        if (len != null) return in.readNBytes(Integer.parseInt(len.trim()));
        if (!"chunked".equalsIgnoreCase(head.header("Transfer-Encoding"))) return new byte[0];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) {
                while ((size = readLine(in)) != null && !size.isEmpty()) {
                }
                return b.toByteArray();
            }
            b.write(in.readNBytes(n));
            readLine(in);
        }
    }
}
