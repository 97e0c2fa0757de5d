// Stand-in for the vendor's cloud servers, which can't be had here: a small HTTP server on this
// machine for the SDK's cloud control (POST /sdk/o/auth) and video source list (GET /ccs/o/config).
// Its configuration and data are the files stores.json and keywords.json of a folder, this one by
// default, read at each request. Run: java -cp target/classes example.vendor.VendorServer [folder [port]]
package example.vendor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

public class VendorServer {
    private final File mFolder;
    private final HttpServer mServer;

    /**
     * Listens on the loopback address, on the given port or a free one for 0.
     */
    public VendorServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/sdk/o/auth", this::auth);
        mServer.createContext("/ccs/o/config", this::config);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/example/vendor");
        VendorServer server = new VendorServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("vendor server on http://127.0.0.1:" + server.getPort() + " with " + folder);
    }

    /**
     * {"storeId":..., "solutions":[...], "sign": MD5 of "solutions=[...]&storeId=" + storeId + the
     * store's key} → NDSG00000 and each product's status; NDSG00001 for an unknown store, NDSG00002
     * for a wrong sign.
     */
    private void auth(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(body).getAsJsonObject();
            String storeId = request.get("storeId").getAsString();
            JsonObject store = read("stores.json").getAsJsonObject().getAsJsonObject(storeId);
            StringBuilder solutions = new StringBuilder();
            for (JsonElement solution : request.getAsJsonArray("solutions")) {
                solutions.append(solutions.length() == 0 ? "" : ",").append(solution.getAsString());
            }
            String input = "solutions=[" + solutions + "]&storeId=" + storeId;
            if (store == null) {
                answer.addProperty("code", "NDSG00001");
            } else if (!md5(input + store.get("key").getAsString()).equals(request.get("sign").getAsString())) {
                answer.addProperty("code", "NDSG00002");
            } else {
                answer.addProperty("code", "NDSG00000");
                JsonArray data = new JsonArray();
                for (Map.Entry<String, JsonElement> product : store.getAsJsonObject("products").entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("productId", product.getKey());
                    item.addProperty("status", product.getValue().getAsString());
                    data.add(item);
                }
                answer.add("data", data);
            }
        } catch (RuntimeException e) {
            answer.addProperty("code", "NDSG99999");
        }
        reply(exchange, answer);
    }

    /**
     * The keyword list, under data.extra.data.keyword.
     */
    private void config(HttpExchange exchange) throws IOException {
        JsonObject inner = new JsonObject();
        inner.add("keyword", read("keywords.json"));
        JsonObject extra = new JsonObject();
        extra.add("data", inner);
        JsonObject data = new JsonObject();
        data.add("extra", extra);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "A00000");
        answer.add("data", data);
        reply(exchange, answer);
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(mFolder, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
