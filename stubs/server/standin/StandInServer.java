/*
 * Stand-in for the operator's portal, app-store, OTA, billing and AMS servers, which are not
 * rebuilt. On 127.0.0.1 only: GET and HEAD serve the files of the data folder by path (a
 * folder's index.html for a folder, so the portal page is the root; a folder named {MAC} stands
 * for a box's MAC address in the path), POST answers the file at that path if there is one, else
 * {}, and every request is recorded; "{BASE_URL}" in a served file becomes the server's own
 * address; a UDP port records each
 * datagram it receives (the AMS reports). Plain JDK, for runs and tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The type StandInServer.
 */
public final class StandInServer {

    /**
     * One HTTP request received: method, path with query, body.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dataDir;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String> udpMessages = new CopyOnWriteArrayList<>();

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
    }

    /**
     * Starts the server on the data folder: HTTP and UDP on 127.0.0.1, ephemeral ports.
     */
    public static StandInServer start(File dataDir) {
        try {
            StandInServer server = new StandInServer(dataDir);
            server.http.start();
            Thread reader = new Thread(server::readUdp, "standin-udp");
            reader.setDaemon(true);
            reader.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public List<Request> requests() {
        return requests;
    }

    public List<String> udpMessages() {
        return udpMessages;
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private void readUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                udpMessages.add(new String(packet.getData(), packet.getOffset(), packet.getLength(),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(new Request(method, exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()),
                    body));
            File file = fileAt(exchange.getRequestURI().getRawPath());
            byte[] content;
            if (file != null) {
                // "{BASE_URL}" in a file stands for this server's address, as a real server writes its own.
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                content = text.replace("{BASE_URL}", baseUrl()).getBytes(StandardCharsets.ISO_8859_1);
            } else if ("POST".equals(method)) {
                content = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                content = null;
            }
            if (content == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(file));
                exchange.sendResponseHeaders(200, content.length);
                OutputStream out = exchange.getResponseBody();
                out.write(content);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file of the data folder at the path (a folder's index.html for a folder), or null when
     * there is none or it lies outside the data folder.
     */
    private File fileAt(String rawPath) throws IOException {
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        File file = new File(dataDir, path).getCanonicalFile();
        if (!file.exists()) {
            // A box's MAC address in the path (empty on a box without eth0) is served from a
            // folder named {MAC}, as the real server answers every box at its own address.
            file = new File(dataDir, path.replaceAll("/([0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5})?(?=/)", "/{MAC}")).getCanonicalFile();
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private static String contentType(File file) {
        if (file == null || file.getName().endsWith(".json")) {
            return "application/json";
        }
        String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server alone on a data folder (args[0], default stubs/server/data) until killed.
     */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println(server.baseUrl() + " (UDP port " + server.udpPort() + ")");
        Thread.currentThread().join();
    }
}
