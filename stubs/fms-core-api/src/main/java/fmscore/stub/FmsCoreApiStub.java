/*
 * STAND-IN for the FMS core API, the fleet service that owns the crew and driver records and
 * cannot be had here. It serves only what the UAA's FmsCoreFeignClient calls:
 *   GET  /crew/crud/employee/v2   all crew records
 *   POST /crew/crud/employee/v2   crew records, filtered by parameter.filter.id
 *   POST /crud/config/driver/v1   driver records, filtered by parameter.filter.uuid
 * Records come from fms-core-data.json; answers take the foundation Response shape.
 */
package fmscore.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FmsCoreApiStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private FmsCoreApiStub() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", args.length > 0 ? args[0] : "8090"));
        start(port);
        System.out.println("FMS core API stand-in listening on 127.0.0.1:" + port);
    }

    /**
     * Starts the stand-in on 127.0.0.1 (0 picks a free port) and returns the running server.
     */
    public static HttpServer start(int port) throws IOException {
        JsonNode data;
        try (InputStream in = FmsCoreApiStub.class.getResourceAsStream("/fms-core-data.json")) {
            data = MAPPER.readTree(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/crew/crud/employee/v2", exchange -> answer(exchange, data.get("crew"), "id"));
        server.createContext("/crud/config/driver/v1", exchange -> answer(exchange, data.get("drivers"), "uuid"));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonNode records, String key) throws IOException {
        JsonNode request = MAPPER.createObjectNode();
        if ("POST".equals(exchange.getRequestMethod())) {
            request = MAPPER.readTree(exchange.getRequestBody().readAllBytes());
        }
        List<JsonNode> found = filter(records, request.path("parameter").path("filter").path(key), key);

        JsonNode paging = request.path("paging");
        long total = found.size();
        long limit = paging.path("limit").isNumber() ? paging.path("limit").asLong() : total;
        long page = paging.path("page").isNumber() ? paging.path("page").asLong() : 1;
        ArrayNode result = MAPPER.createArrayNode();
        long from = (page - 1) * limit;
        for (long i = from; i < Math.min(from + limit, total); i++) {
            result.add(found.get((int) i));
        }

        ObjectNode body = MAPPER.createObjectNode();
        body.putObject("status").put("responseCode", "200").put("responseDesc", "Success fetch data!");
        body.set("result", result);
        body.putObject("paging").put("page", page).put("limit", limit)
                .put("totalPage", limit == 0 ? 0 : (total + limit - 1) / limit).put("totalRecord", total);
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A missing filter keeps every record; one value or a list of values keeps the matching ones.
    private static List<JsonNode> filter(JsonNode records, JsonNode wanted, String key) {
        Set<String> values = new HashSet<>();
        if (wanted.isArray()) {
            wanted.forEach(v -> values.add(v.asText()));
        } else if (wanted.isValueNode() && !wanted.isNull()) {
            values.add(wanted.asText());
        }
        boolean all = wanted.isMissingNode() || wanted.isNull();
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode record : records) {
            if (all || values.contains(record.path(key).asText())) {
                found.add(record);
            }
        }
        return found;
    }
}
