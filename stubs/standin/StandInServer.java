/*
 * Stand-in for the servers the app calls, which can't be had here: the E-KYC API's
 * CustomerUploadImage and TransactionUploadImage, the face-detect service and the bot service's
 * text query (query), whose reply only repeats the query: it understands nothing. One small HTTP program on localhost, routed by
 * the last part of the path; it checks what it receives and answers from it, and keeps what the
 * upload routes accepted (GET on a route lists it). Every route answers 401 without an
 * Authorization header.
 * Start: java standin.StandInServer PORT (README), or StandInServer.start(port) in-process.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every request goes to handle, which picks a reply by the last part of the path. Requests without
 * an Authorization header are refused first, and any value of that header passes. Next, a GET for
 * a route already in accepted lists what that route stored, ahead of the route's own handling.
 * Uploads are stored only after refusal finds the required fields non-empty and Photo decodes as
 * base64, so SecretKey and PinCode are checked only for being present. The accepted map and its
 * lists are concurrent because the cached thread pool can handle several requests at once.
 */
public class StandInServer {
    private static final Gson GSON = new Gson();

    /** What each upload route accepted, in the order it came. */
    public static final Map<String, List<JsonObject>> accepted = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Serves on the loopback address; port 0 takes a free one (getAddress().getPort() tells it). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            reply(exchange, 401, answer(false, "Authorization is missing"));
        } else if (exchange.getRequestMethod().equals("GET") && accepted.containsKey(route)) {
            reply(exchange, 200, GSON.toJsonTree(accepted.get(route)));
        } else if (route.equals("face-detect")) {
            reply(exchange, 200, faceDetect(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (route.equals("CustomerUploadImage")) {
            upload(exchange, route, body, request -> "Stored the " + (text(request, "DOC_TYPE") + " "
                    + text(request, "Customer_ID_Type")).trim() + " of " + text(request, "CustomerName"),
                    "SecretKey", "PinCode", "CustomerID", "CustomerName");
        } else if (route.equals("TransactionUploadImage")) {
            upload(exchange, route, body, request -> "Stored receipt " + text(request, "ReferencePin")
                    + " for transaction " + text(request, "Tranno"), "SecretKey", "PinCode", "Tranno", "ReferencePin");
        } else if (route.equals("query")) {
            reply(exchange, 200, botReply(json(body)));
        } else {
            reply(exchange, 404, answer(false, "No route " + path));
        }
    }

    /** The stand-in detects no face: a readable image is handed back whole as the face. */
    private static JsonObject faceDetect(String contentType, byte[] body) throws IOException {
        byte[] image = part(contentType, body, "DocumentImage");
        if (image == null) return answer(false, "DocumentImage is missing");
        if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
            return answer(false, "DocumentImage is not a readable image");
        }
        JsonObject answer = answer(true, "Image verified");
        answer.addProperty("FaceImage", Base64.getEncoder().encodeToString(image));
        return answer;
    }

    /** An answer in the bot service's form, its speech made from the request's query. */
    private static JsonObject botReply(JsonObject request) {
        JsonElement query = request == null ? null : request.get("query");
        if (query != null && query.isJsonArray()) query = query.getAsJsonArray().get(0);
        String text = query == null ? "" : query.getAsString();
        JsonObject fulfillment = new JsonObject(), result = new JsonObject(), status = new JsonObject(), answer = new JsonObject();
        fulfillment.addProperty("speech", "You said: " + text);
        result.addProperty("resolvedQuery", text);
        result.add("fulfillment", fulfillment);
        status.addProperty("code", 200);
        status.addProperty("errorType", "success");
        answer.add("result", result);
        answer.add("status", status);
        return answer;
    }

    /** Why the request is refused (a required field is empty, or Photo is not base64), or null. */
    private static String refusal(JsonObject request, String... required) {
        if (request == null) return "The request is not JSON";
        for (String field : required) {
            if (text(request, field).isEmpty()) return field + " is missing";
        }
        String photo = text(request, "Photo").replaceAll("\\s", "");
        try {
            if (!photo.isEmpty() && Base64.getDecoder().decode(photo).length > 0) return null;
        } catch (IllegalArgumentException e) {
            // not base64
        }
        return "Photo is not a base64 image";
    }

    /** Checks an upload's JSON request; keeps it and answers the message, or answers why it is refused. */
    private static void upload(HttpExchange exchange, String route, byte[] body, Function<JsonObject, String> message,
                               String... required) throws IOException {
        JsonObject request = json(body);
        String refusal = refusal(request, required);
        if (refusal == null) accepted.computeIfAbsent(route, r -> new CopyOnWriteArrayList<>()).add(request);
        reply(exchange, 200, refusal != null ? answer(false, refusal) : answer(true, message.apply(request)));
    }

    private static JsonObject json(byte[] body) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String text(JsonObject request, String field) {
        JsonElement value = request.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject answer(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Code", success ? "200" : "400");
        answer.addProperty("Success", success);
        answer.addProperty("Message", message);
        return answer;
    }

    /** The content of the multipart/form-data part with this name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
