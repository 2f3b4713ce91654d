/*
 * Stand-in server plumbing: a minimal HTTP/1.1 exchange over a plain socket (one request per
 * connection, answered with "Connection: close"). com.sun.net.httpserver is not used because it
 * rewrites response header names ("ETag" → "Etag", "Content-Type" → "Content-type"), and the
 * OSS Android SDK looks its response headers up case-sensitively ("ETag", "Content-Type").
 */
package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Http {

    private Http() {
    }

    static final class Request {
        String method;
        /** Percent-decoded path. */
        String path;
        String rawQuery;
        /** Header names in lower case. */
        final Map<String, String> headers = new HashMap<>();
        byte[] body;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Extra headers, written with exactly this spelling. */
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Reads one request from the socket, answers it through the handler and closes the socket. */
    static void serve(Socket socket, Handler handler) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Request req = read(in, out);
            if (req == null) return;
            Response res;
            try {
                res = handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = Response.text(500, String.valueOf(e));
            }
            write(out, req, res);
        } catch (IOException e) {
            // client went away
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        // The version token of the request line is never read, so a request of any HTTP version is
        // answered as HTTP/1.1.
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Request req = new Request();
        req.method = parts[0];
        // Split by hand: java.net.URI would read the OSS SDK's "//objectKey" as an authority.
        String target = parts[1];
        int q = target.indexOf('?');
        req.path = percentDecode(q < 0 ? target : target.substring(0, q));
        req.rawQuery = q < 0 ? null : target.substring(q + 1);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                // A repeated header keeps only its last value, whereas HTTP treats repeated field
                // values as one comma-joined list.
                req.headers.put(name, line.substring(colon + 1).trim());
            }
        }
        // Any other Expect value is ignored here rather than refused with 417.
        if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while ((line = readLine(in)) != null && !line.isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (req.header("Content-Length") != null) {
            copy(in, body, Long.parseLong(req.header("Content-Length")));
        }
        req.body = body.toByteArray();
        return req;
    }

    /** %XX escapes as UTF-8; "+" stays "+" (path rules). */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, long n) throws IOException {
        byte[] buf = new byte[64 * 1024];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) throw new IOException("body ended early");
            to.write(buf, 0, r);
            n -= r;
        }
    }

    /** One header line in ISO-8859-1 without its CR LF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            line.write(c);
        }
        if (c < 0 && line.size() == 0) return null;
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static void write(OutputStream out, Request req, Response res) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(res.status).append(' ').append(reason(res.status)).append("\r\n");
        if (res.contentType != null) head.append("Content-Type: ").append(res.contentType).append("\r\n");
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (!res.headers.containsKey("Content-Length")) {
            head.append("Content-Length: ").append(res.body.length).append("\r\n");
        }
        // Unlike a default HTTP/1.1 server, no connection is kept alive, so each answered request
        // ends with the socket closing.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(req.method)) out.write(res.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            // Codes not listed, such as 201 or 304, get the placeholder reason phrase "Status";
            // HTTP does not require clients to read the phrase.
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }
}
