// Replacement for the three servers that the app calls and that can't be had here: the backup
// download (data-server.example), the backup upload (your-server.com) and the update check
// (updates.example). One HTTPS server on 127.0.0.1:443 that serves a folder; runs and tests point
// the three host names at it with a hosts file and trust the certificate of its key store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    private static final String BACKUPS = "/apps/hisabkitab/dbs/";
    private static final String APP_VERSION = "/apps/hisabkitab/appversion.php";

    /**
     * Serves the folder: GET /apps/hisabkitab/dbs/ID answers dbs/ID, GET
     * /apps/hisabkitab/appversion.php answers appversion.json, each 404 when missing; POST /upload
     * stores the multipart part named "file" as uploads/FILENAME. A failure answers 500.
     */
    public static HttpsServer start(File folder, File keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BACKUPS, exchange -> answer(exchange, () ->
                serve(exchange, new File(folder, "dbs/" + exchange.getRequestURI().getPath().substring(BACKUPS.length())), "application/octet-stream")));
        server.createContext(APP_VERSION, exchange -> answer(exchange, () ->
                serve(exchange, new File(folder, "appversion.json"), "application/json")));
        server.createContext("/upload", exchange -> answer(exchange, () -> store(exchange, new File(folder, "uploads"))));
        server.start();
        return server;
    }

    private interface Step {
        void run() throws IOException;
    }

    private static void answer(HttpExchange exchange, Step step) throws IOException {
        try {
            step.run();
        } catch (IOException e) {
            reply(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void serve(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.exists()) {
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static void store(HttpExchange exchange, File uploads) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Prefixing CRLF lets the first boundary be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(data, boundary, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"") && headers.contains("filename=\"")) {
                String name = headers.substring(headers.indexOf("filename=\"") + 10);
                name = new File(name.substring(0, name.indexOf('"'))).getName();
                uploads.mkdirs();
                Files.write(new File(uploads, name).toPath(), Arrays.copyOfRange(data, headersEnd + 4, end));
                reply(exchange, 200, "stored".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            start = end;
        }
        reply(exchange, 400, "no part named file".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
