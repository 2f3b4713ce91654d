/*
 * Stand-in for Aliyun OSS storage of the bucket "jieyou": the real service cannot be had, so the
 * stand-in server answers the calls the app makes through the OSS Android SDK 2.9.5: PutObject,
 * and the InitiateMultipartUpload / UploadPart / CompleteMultipartUpload sequence of
 * utils/aliyun/MultipartUpload. With an IP endpoint that SDK sends requests to
 * http://ip:port//<objectKey> (the bucket only travels in the Host header, taken from
 * ClientConfiguration.setIpWithHeader); path-style /jieyou/<objectKey> is accepted as well.
 * GET and HEAD on either form serve stored objects back (Glide reads OSS_CDN_FILE_URL =
 * <base>/jieyou/<objectKey>). Objects live in StandInServer.STORE.objects by object key. No
 * signature is checked.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Oss {

    static final String BUCKET = "jieyou";

    private static final Pattern PART = Pattern.compile(
            "<PartNumber>\\s*(\\d+)\\s*</PartNumber>\\s*<ETag>\\s*(.*?)\\s*</ETag>", Pattern.DOTALL);

    private Oss() {
    }

    /** key = the object key, already percent-decoded, without the bucket. */
    static Http.Response handle(Http.Request req, String key) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        StandInServer.parseForm(req.rawQuery, q);
        String requestId = StandInServer.newId().toUpperCase(Locale.ROOT);
        Http.Response res;
        if (key.isEmpty()) {
            res = error(400, "InvalidObjectName", "The object key is empty.", requestId);
        } else if ("PUT".equals(req.method) && q.containsKey("uploadId")) {
            res = uploadPart(req, key, q, requestId);
        } else if ("PUT".equals(req.method)) {
            Store.OssObject o = store(key, req.body, req.header("Content-Type"), etag(req.body));
            res = new Http.Response(200, null, new byte[0]).header("ETag", o.etag);
        } else if ("POST".equals(req.method) && q.containsKey("uploads")) {
            res = initiate(req, key);
        } else if ("POST".equals(req.method) && q.containsKey("uploadId")) {
            res = complete(req, key, q.get("uploadId"), requestId);
        } else if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            res = get(key, requestId);
        } else {
            // DELETE also lands here with 405, although OSS itself supports DeleteObject and
            // AbortMultipartUpload through DELETE.
            res = error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.",
                    requestId);
        }
        return res.header("x-oss-request-id", requestId);
    }

    private static Http.Response initiate(Http.Request req, String key) {
        Store.MultipartUpload up = new Store.MultipartUpload();
        up.uploadId = StandInServer.newId().toUpperCase(Locale.ROOT);
        up.key = key;
        up.contentType = StandInServer.nz(req.header("Content-Type"));
        synchronized (StandInServer.STORE) {
            StandInServer.STORE.uploads.put(up.uploadId, up);
        }
        return xml(200, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key)
                + "</Key><UploadId>" + up.uploadId + "</UploadId></InitiateMultipartUploadResult>");
    }

    private static Http.Response uploadPart(Http.Request req, String key, Map<String, String> q, String requestId) {
        int number;
        try {
            // Any integer is accepted as a part number here, while OSS itself refuses numbers
            // outside 1 to 10000.
            number = Integer.parseInt(q.get("partNumber"));
        } catch (NumberFormatException e) {
            return error(400, "InvalidArgument", "Part number must be an integer between 1 and 10000.", requestId);
        }
        String etag = etag(req.body);
        synchronized (StandInServer.STORE) {
            Store.MultipartUpload up = StandInServer.STORE.uploads.get(q.get("uploadId"));
            if (up == null || !up.key.equals(key)) {
                return error(404, "NoSuchUpload", "The specified upload does not exist.", requestId);
            }
            up.parts.put(number, req.body);
            up.partEtags.put(number, etag);
        }
        return new Http.Response(200, null, new byte[0]).header("ETag", etag);
    }

    /** Joins the parts in the order the request lists them; each listed ETag must match. */
    private static Http.Response complete(Http.Request req, String key, String uploadId, String requestId) {
        String body = new String(req.body, StandardCharsets.UTF_8);
        Store.OssObject o;
        synchronized (StandInServer.STORE) {
            Store.MultipartUpload up = StandInServer.STORE.uploads.get(uploadId);
            if (up == null || !up.key.equals(key)) {
                return error(404, "NoSuchUpload", "The specified upload does not exist.", requestId);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder etags = new StringBuilder();
            int count = 0;
            Matcher m = PART.matcher(body);
            // Parts are joined in whatever order the list gives, and no minimum part size is
            // checked; OSS itself wants ascending part numbers and, for every part but the last,
            // at least 100 KB.
            while (m.find()) {
                int number = Integer.parseInt(m.group(1));
                String sent = trimQuotes(m.group(2));
                byte[] part = up.parts.get(number);
                if (part == null || !trimQuotes(up.partEtags.get(number)).equalsIgnoreCase(sent)) {
                    return error(400, "InvalidPart", "One or more of the specified parts could not be found.",
                            requestId);
                }
                out.write(part, 0, part.length);
                etags.append(sent);
                count++;
            }
            String etag = "\"" + md5Hex(etags.toString().getBytes(StandardCharsets.UTF_8)) + "-" + count + "\"";
            o = store(key, out.toByteArray(), up.contentType, etag);
            StandInServer.STORE.uploads.remove(uploadId);
        }
        String host = StandInServer.nz(req.header("Host"));
        // Location is path-style under whatever Host header came in, whereas OSS gives the
        // bucket's virtual-hosted URL.
        return xml(200, "<CompleteMultipartUploadResult><Location>http://" + esc(host) + "/" + BUCKET + "/" + esc(key)
                + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + esc(o.etag)
                + "</ETag></CompleteMultipartUploadResult>");
    }

    private static Http.Response get(String key, String requestId) {
        Store.OssObject o;
        synchronized (StandInServer.STORE) {
            o = StandInServer.STORE.objects.get(key);
        }
        if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.", requestId);
        // The type guessed from the extension takes priority over the type stored at upload,
        // whereas OSS returns the stored Content-Type.
        String type = guessType(key);
        if (type == null) type = o.contentType.isEmpty() ? "application/octet-stream" : o.contentType;
        // No Range header is honoured: the whole object comes back with 200, while OSS answers a
        // range request with 206.
        return new Http.Response(200, type, o.data).header("ETag", o.etag)
                .header("Last-Modified", httpDate(o.lastModified));
    }

    /** Stores an object; uploading {uid}/{uid}.png or {uid}/{uid}_bg.png renews that user's updateTime. */
    private static Store.OssObject store(String key, byte[] data, String contentType, String etag) {
        Store.OssObject o = new Store.OssObject();
        o.key = key;
        o.data = data;
        o.contentType = StandInServer.nz(contentType);
        o.etag = etag;
        o.lastModified = System.currentTimeMillis();
        synchronized (StandInServer.STORE) {
            StandInServer.STORE.objects.put(key, o);
            // Tying an upload to a user's updateTime is this server's own rule, since OSS knows
            // nothing of the app's users.
            int slash = key.indexOf('/');
            if (slash > 0) {
                String uid = key.substring(0, slash);
                String name = key.substring(slash + 1);
                Store.User u = StandInServer.STORE.users.get(uid);
                if (u != null && (name.equals(uid + ".png") || name.equals(uid + "_bg.png"))) StandInServer.bump(u);
            }
        }
        return o;
    }

    static String guessType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        int dot = k.lastIndexOf('.');
        String ext = dot < 0 ? "" : k.substring(dot + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": return "video/mp4";
            case "mov": return "video/quicktime";
            case "3gp": return "video/3gpp";
            case "mp3": return "audio/mpeg";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "json": return "application/json";
            case "txt": return "text/plain";
            default: return null;
        }
    }

    private static Http.Response xml(int status, String xml) {
        // The SDK's CompleteMultipartUpload parser wants exactly "application/xml".
        return new Http.Response(status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static Http.Response error(int status, String code, String message, String requestId) {
        // HostId is a fixed loopback address rather than the bucket endpoint host that OSS
        // reports.
        return xml(status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>"
                + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static String etag(byte[] data) {
        return "\"" + md5Hex(data) + "\"";
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String trimQuotes(String s) {
        if (s == null) return "";
        s = s.replace("&quot;", "\"").trim();
        if (s.startsWith("\"")) s = s.substring(1);
        if (s.endsWith("\"")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String httpDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }
}
