// Local stand-in services on 127.0.0.1:8089, started by the tests and by the start command.
// - Google Sheets values API (a replacement doing the real work): GET
//   /v4/spreadsheets/{id}/values/{range}?key=… reads {data}/{id}.csv and answers the rows cut to the
//   range's columns, trailing empty cells left out as the real API does; no key: 403; unknown sheet: 404.
// - Gemini generateContent and OpenRouter chat completions (an AI model can't be rebuilt: a plain
//   stand-in): the reply is made from the request's text, quoting what follows its last "User input:".
package localservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LocalServices {
    public static final int PORT = 8089;
    private static HttpServer server;

    /** Starts the services (once) on 127.0.0.1:8089, serving sheets from dataDir. */
    public static synchronized void start(File dataDir) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/v4/spreadsheets/", ex -> sheets(ex, dataDir));
        server.createContext("/v1beta/models/", LocalServices::gemini);
        server.createContext("/api/v1/chat/completions", LocalServices::openRouter);
        server.start();
    }

    /** Starts them with stubs/'s own data. */
    public static void start() throws IOException {
        start(new File(System.getProperty("localservices.data", "stubs/data")));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void sheets(HttpExchange ex, File dataDir) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        // Any non-empty key value is accepted here, unlike the real Sheets API, which rejects keys
        // it does not recognize.
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            send(ex, 403, error(403, "The request is missing a valid API key."));
            return;
        }
        // /v4/spreadsheets/{id}/values/{range}
        String[] parts = ex.getRequestURI().getPath().split("/");
        if (parts.length != 6 || !"values".equals(parts[4])) {
            send(ex, 404, error(404, "Not found."));
            return;
        }
        File csv = new File(dataDir, parts[3] + ".csv");
        if (!csv.isFile()) {
            send(ex, 404, error(404, "Requested entity was not found."));
            return;
        }
        String range = parts[5];
        // Only the columns are honored: the tab name before '!' is dropped, and column() strips
        // row numbers, so every row of the file comes back, whereas the real API limits the answer
        // to the named tab and rows.
        String cols = range.substring(range.indexOf('!') + 1);
        int first = column(cols.split(":")[0]);
        int last = cols.contains(":") ? column(cols.split(":")[1]) : first;
        JsonArray values = new JsonArray();
        for (List<String> row : parseCsv(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8))) {
            JsonArray cells = new JsonArray();
            int end = Math.min(row.size(), last + 1);
            while (end > first && row.get(end - 1).isEmpty()) end--;
            for (int i = first; i < end; i++) cells.add(row.get(i));
            values.add(cells);
        }
        while (values.size() > 0 && values.get(values.size() - 1).getAsJsonArray().size() == 0) {
            values.remove(values.size() - 1);
        }
        JsonObject body = new JsonObject();
        body.addProperty("range", range);
        body.addProperty("majorDimension", "ROWS");
        body.add("values", values);
        send(ex, 200, body.toString());
    }

    /** "A" is 0, "G" is 6, "AA" is 26. */
    private static int column(String letters) {
        int n = 0;
        for (char c : letters.replaceAll("[^A-Za-z]", "").toUpperCase().toCharArray()) n = n * 26 + (c - 'A' + 1);
        return n - 1;
    }

    static List<List<String>> parseCsv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    private static void gemini(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith(":generateContent")) {
            send(ex, 404, error(404, "Not found."));
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        // The key is read only from the query string and any non-empty value passes, unlike the
        // real Gemini API, which checks the key and also takes it in an x-goog-api-key header.
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            send(ex, 403, error(403, "Method doesn't allow unregistered callers."));
            return;
        }
        JsonObject request = JsonParser.parseString(read(ex)).getAsJsonObject();
        StringBuilder prompt = new StringBuilder();
        for (var content : request.getAsJsonArray("contents")) {
            for (var part : content.getAsJsonObject().getAsJsonArray("parts")) {
                prompt.append(part.getAsJsonObject().get("text").getAsString()).append('\n');
            }
        }
        JsonObject part = new JsonObject();
        part.addProperty("text", reply(prompt.toString()));
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject content = new JsonObject();
        content.add("parts", parts);
        content.addProperty("role", "model");
        JsonObject candidate = new JsonObject();
        candidate.add("content", content);
        candidate.addProperty("finishReason", "STOP");
        JsonArray candidates = new JsonArray();
        candidates.add(candidate);
        JsonObject body = new JsonObject();
        body.add("candidates", candidates);
        send(ex, 200, body.toString());
    }

    private static void openRouter(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token passes and the request's model is never read, unlike
        // OpenRouter, which checks the key and routes by model.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            send(ex, 401, error(401, "No auth credentials found"));
            return;
        }
        JsonObject request = JsonParser.parseString(read(ex)).getAsJsonObject();
        StringBuilder prompt = new StringBuilder();
        for (var m : request.getAsJsonArray("messages")) {
            prompt.append(m.getAsJsonObject().get("content").getAsString()).append('\n');
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", reply(prompt.toString()));
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject body = new JsonObject();
        body.add("choices", choices);
        send(ex, 200, body.toString());
    }

    /** A reply made from the prompt: a bold heading and a bullet quoting the user's input. */
    static String reply(String prompt) {
        int at = prompt.lastIndexOf("User input:");
        String input = (at >= 0 ? prompt.substring(at + "User input:".length()) : prompt).trim();
        return "**" + input + "**\n* " + input.length() + " characters asked: " + input;
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body.toString();
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
