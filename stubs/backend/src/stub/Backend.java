// Stand-in for the ISC Sender backend, which can't be had here: a small HTTP server on 127.0.0.1
// serving the same paths from stubs/backend/data.json and from what it is sent. See README.md.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Backend {
    public static final File UPLOADS = new File("target/backend-uploads");
    private static final String WS = "/ws/index.php/virtual_account/";
    private static HttpServer server;
    private static JSONObject data;

    /** Serves on the port of the iscsender.host property, with the data file's contents afresh. */
    public static synchronized void start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()),
                StandardCharsets.UTF_8));
        if (server != null)
            return;
        int port = URI.create(System.getProperty("iscsender.host", "http://127.0.0.1:18080/")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            synchronized (Backend.class) {
                if (path.equals("/infrax/act_uploadba.php"))
                    answer = upload(form);
                else if (path.startsWith(WS))
                    answer = answer(path.substring(WS.length()), form);
                else
                    answer = null;
            }
            if (answer == null) {
                code = 404;
                answer = "Not Found";
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String upload(Map<String, String> form) throws IOException {
        byte[] image = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
        UPLOADS.mkdirs();
        File file = new File(UPLOADS, new File(form.getOrDefault("filename", "upload.jpg")).getName());
        Files.write(file.toPath(), image);
        return "Uploaded " + file.getName();
    }

    private static String answer(String name, Map<String, String> form) throws JSONException {
        String uid = form.getOrDefault("uid", "");
        String pwd = form.getOrDefault("pwd", "");
        JSONArray senders = data.getJSONArray("senders");
        JSONArray sales = data.getJSONArray("sales");
        JSONArray list = new JSONArray();
        switch (name) {
            case "loginsender":
                for (int i = 0; i < senders.length(); i++) {
                    JSONObject s = senders.getJSONObject(i);
                    if (s.getString("uid").equals(uid) && s.getString("pwd").equals(pwd))
                        return status("OK").put("data", new JSONObject().put("Nama", s.get("Nama"))
                                .put("Email", s.get("Email")).put("NoHp", s.get("NoHp"))).toString();
                }
                return status("FAIL").toString();
            case "registersender":
                if (uid.isEmpty() || pwd.isEmpty() || find(senders, "uid", uid) != null)
                    return status("FAIL").toString();
                senders.put(new JSONObject().put("uid", uid).put("pwd", pwd)
                        .put("Nama", form.getOrDefault("nama", "")).put("Email", form.getOrDefault("email", ""))
                        .put("NoHp", form.getOrDefault("nohp", "")));
                return status("OK").toString();
            case "membersales":
                for (int i = 0; i < sales.length(); i++) {
                    JSONObject s = sales.getJSONObject(i);
                    if (s.getString("sender").equals(form.get("id_sender")) && !s.has("BA"))
                        list.put(new JSONObject().put("ID_Sales", s.get("ID_Sales")).put("NoID", s.get("NoID"))
                                .put("Nama", s.get("Nama")).put("Alamat", s.get("Alamat")).put("Total", s.get("Total")));
                }
                return list.toString();
            case "membersalesdetails":
                JSONObject sale = find(sales, "ID_Sales", form.get("id_sales"));
                return sale == null ? list.toString() : sale.getJSONArray("items").toString();
            case "badaddress":
                JSONObject reported = find(sales, "ID_Sales", form.get("id_sales"));
                if (reported == null || reported.has("BA") || !reported.getString("sender").equals(form.get("sender")))
                    return status("FAIL").toString();
                reported.put("BA", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                        .put("BA_desc", form.get("desc")).put("BA_lat", form.get("lat")).put("BA_lon", form.get("lon"));
                return status("OK").toString();
            case "badaddressproductlist":
                for (int i = 0; i < sales.length(); i++) {
                    JSONObject s = sales.getJSONObject(i);
                    if (s.getString("sender").equals(form.get("id_sender")) && s.optString("BA").equals(form.get("tgl_ba")))
                        for (int j = 0; j < s.getJSONArray("items").length(); j++)
                            list.put(s.getJSONArray("items").getJSONObject(j));
                }
                return list.toString();
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).getString(key).equals(value))
                return array.getJSONObject(i);
        return null;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }
}
