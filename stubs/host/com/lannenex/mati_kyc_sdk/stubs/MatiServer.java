package com.lannenex.mati_kyc_sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the identity-verification service that the SDK in com.lannenex.mati_kyc_sdk calls
 * (RequestManager's public and private bases), kept in memory:
 * <ul>
 * <li>GET  api/v1/merchant/me: the merchant of the bearer client id, with its configuration;</li>
 * <li>POST v1/identities: a new identity from a selfie ("photo") and "metadata[key]" fields;</li>
 * <li>POST v1/identities/{id}/faces: one more selfie for an identity;</li>
 * <li>POST v1/identities/{id}/documents: a national-id document from one side's "picture";</li>
 * <li>PUT  v1/documents/{id}: the other side's picture;</li>
 * <li>GET  v1/identities/{id}: what is stored for an identity.</li>
 * </ul>
 * Pictures must be JPEG or PNG; their format, size and dimensions are read from the bytes. No
 * pixels are read: a document's OCR fields are the text fields sent for it, its own
 * (besides type and side) and its identity's metadata. Mounted on any context path: routes are
 * taken from the request path relative to it, e.g. context "/mati/" with bases ".../mati/api/v1/"
 * and ".../mati/v1/". Errors answer {"message": ...}.
 */
public class MatiServer implements HttpHandler {

    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?i)content-type: *([^\r\n]*)");

    private final Map<String, String[]> mMerchants = new LinkedHashMap<>();
    private final Map<String, Identity> mIdentities = new LinkedHashMap<>();
    private final Map<String, Document> mDocuments = new LinkedHashMap<>();

    private static class Identity {
        final String id = newId();
        String merchant;
        final Map<String, String> metadata = new LinkedHashMap<>();
        final List<String> faces = new ArrayList<>();
        final List<Document> documents = new ArrayList<>();
    }

    private static class Document {
        final String id = newId();
        Identity identity;
        final Map<String, String> pictures = new LinkedHashMap<>();
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    private static class Part {
        String fileName;
        String contentType;
        String value;
    }

    private static class Reply extends Exception {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * A merchant account: its client id (the SDK's bearer token), its name and the configuration
     * JSON the SDK reads (globals, screens), or null for none.
     */
    public synchronized MatiServer addMerchant(String clientId, String name, String configurationJson) {
        mMerchants.put(clientId, new String[]{name, configurationJson});
        return this;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length())
                .replaceFirst("^/?(api/)?v1/", "");
        String[] segments = path.split("/");
        String method = exchange.getRequestMethod();
        int status = 200;
        String json;
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String merchant = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
            if (!mMerchants.containsKey(merchant)) {
                // Not 401: on a 401 the JVM's streaming HttpURLConnection throws instead of reading the body.
                throw new Reply(403, "Unknown client id");
            }
            if (method.equals("GET") && path.equals("merchant/me")) {
                String[] account = mMerchants.get(merchant);
                json = "{\"name\":" + quote(account[0]) + ",\"configurations\":["
                        + (account[1] == null ? "" : account[1]) + "]}";
            } else if (method.equals("POST") && path.equals("identities")) {
                Map<String, Part> parts = parts(exchange);
                Identity identity = new Identity();
                identity.merchant = merchant;
                identity.faces.add(picture(parts, "photo"));
                for (Map.Entry<String, Part> part : parts.entrySet()) {
                    Matcher key = Pattern.compile("metadata\\[(.*)]").matcher(part.getKey());
                    if (key.matches() && part.getValue().fileName == null) {
                        identity.metadata.put(key.group(1), part.getValue().value);
                    }
                }
                mIdentities.put(identity.id, identity);
                status = 201;
                json = identityJson(identity);
            } else if (method.equals("POST") && segments.length == 3 && segments[0].equals("identities")
                    && segments[2].equals("faces")) {
                Identity identity = identity(segments[1], merchant);
                identity.faces.add(picture(parts(exchange), "photo"));
                status = 201;
                json = identityJson(identity);
            } else if (method.equals("POST") && segments.length == 3 && segments[0].equals("identities")
                    && segments[2].equals("documents")) {
                Identity identity = identity(segments[1], merchant);
                Map<String, Part> parts = parts(exchange);
                if (!"national-id".equals(text(parts, "type"))) {
                    throw new Reply(400, "Unsupported document type: " + text(parts, "type"));
                }
                Document document = new Document();
                document.identity = identity;
                addPicture(document, parts);
                identity.documents.add(document);
                mDocuments.put(document.id, document);
                status = 201;
                json = documentJson(document);
            } else if (method.equals("PUT") && segments.length == 2 && segments[0].equals("documents")) {
                Document document = mDocuments.get(segments[1]);
                if (document == null || !document.identity.merchant.equals(merchant)) {
                    throw new Reply(404, "Document not found: " + segments[1]);
                }
                addPicture(document, parts(exchange));
                json = documentJson(document);
            } else if (method.equals("GET") && segments.length == 2 && segments[0].equals("identities")) {
                json = identityJson(identity(segments[1], merchant));
            } else {
                throw new Reply(404, "No such endpoint: " + method + " " + path);
            }
        } catch (Reply reply) {
            status = reply.status;
            json = "{\"message\":" + quote(reply.getMessage()) + "}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Identity identity(String id, String merchant) throws Reply {
        Identity identity = mIdentities.get(id);
        if (identity == null || !identity.merchant.equals(merchant)) {
            throw new Reply(404, "Identity not found: " + id);
        }
        return identity;
    }

    private static void addPicture(Document document, Map<String, Part> parts) throws Reply {
        String side = text(parts, "side");
        if (!"front".equals(side) && !"back".equals(side)) {
            throw new Reply(400, "side must be front or back");
        }
        String picture = picture(parts, "picture");
        document.pictures.put(side, "{\"side\":" + quote(side) + "," + picture.substring(1));
        for (Map.Entry<String, Part> part : parts.entrySet()) {
            if (part.getValue().fileName == null && !part.getKey().equals("type") && !part.getKey().equals("side")) {
                document.fields.put(part.getKey(), part.getValue().value);
            }
        }
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null || part.fileName != null ? null : part.value;
    }

    /**
     * The picture sent in the named file part, described from its bytes.
     */
    private static String picture(Map<String, Part> parts, String name) throws Reply {
        Part part = parts.get(name);
        if (part == null || part.fileName == null) {
            throw new Reply(400, "Missing picture '" + name + "'");
        }
        byte[] b = part.value.getBytes(StandardCharsets.ISO_8859_1);
        String format = null;
        int width = 0;
        int height = 0;
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            format = "png";
            width = int32(b, 16);
            height = int32(b, 20);
        } else if (b.length > 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            // Walks the segments to the frame header (SOF0..SOF15 but DHT, JPG, DAC).
            for (int i = 2; i + 9 < b.length && (b[i] & 0xff) == 0xff; i += 2 + int16(b, i + 2)) {
                int marker = b[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    format = "jpeg";
                    height = int16(b, i + 5);
                    width = int16(b, i + 7);
                    break;
                }
            }
        }
        if (format == null || width == 0 || height == 0) {
            throw new Reply(400, "'" + name + "' is not a JPEG or PNG image");
        }
        return "{\"fileName\":" + quote(part.fileName) + ",\"contentType\":" + quote(part.contentType)
                + ",\"format\":\"" + format + "\",\"width\":" + width + ",\"height\":" + height
                + ",\"bytes\":" + b.length + "}";
    }

    /**
     * The SDK's multipart body: text parts and headers in UTF-8, then files (kept byte for byte).
     */
    private static Map<String, Part> parts(HttpExchange exchange) throws IOException, Reply {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new Reply(400, "Expected multipart/form-data");
        }
        String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String chunk : body.split(Pattern.quote("\r\n--" + boundary.group(1)))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(chunk);
            if (!chunk.startsWith("\r\n") || headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String headers = utf8(chunk.substring(0, headersEnd));
            Part part = new Part();
            Matcher fileName = FILENAME.matcher(headers);
            Matcher contentType = CONTENT_TYPE.matcher(headers);
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.contentType = contentType.find() ? contentType.group(1).trim() : null;
            part.value = part.fileName == null ? utf8(chunk.substring(headersEnd + 4)) : chunk.substring(headersEnd + 4);
            parts.put(utf8(name.group(1)), part);
        }
        return parts;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String identityJson(Identity identity) {
        StringBuilder json = new StringBuilder("{\"id\":").append(quote(identity.id)).append(",\"metadata\":{");
        String separator = "";
        for (Map.Entry<String, String> entry : identity.metadata.entrySet()) {
            json.append(separator).append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
            separator = ",";
        }
        json.append("},\"faces\":[").append(String.join(",", identity.faces)).append("],\"documents\":[");
        separator = "";
        for (Document document : identity.documents) {
            json.append(separator).append(documentJson(document));
            separator = ",";
        }
        return json.append("]}").toString();
    }

    private static String documentJson(Document document) {
        Map<String, String> fields = new LinkedHashMap<>(document.identity.metadata);
        fields.putAll(document.fields);
        StringBuilder json = new StringBuilder("{\"id\":").append(quote(document.id))
                .append(",\"type\":\"national-id\",\"status\":\"")
                .append(document.pictures.size() == 2 ? "ready" : "processing").append("\",\"fields\":[");
        String separator = "";
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(separator).append("{\"id\":").append(quote(field.getKey())).append(",\"label\":")
                    .append(quote(field.getKey())).append(",\"value\":").append(quote(field.getValue()))
                    .append(",\"verified\":false,\"required\":false}");
            separator = ",";
        }
        return json.append("],\"pictures\":[").append(String.join(",", document.pictures.values())).append("]}").toString();
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static int int16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    private static int int32(byte[] b, int i) {
        return int16(b, i) << 16 | int16(b, i + 2);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
