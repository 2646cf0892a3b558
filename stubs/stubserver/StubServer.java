/*
 * Stand-in for the SDK's own servers (login, pre-pay, activation, crash upload and info, login event, statistics, scan,
 * photo sign): a small HTTP server on this machine that answers each path in the shape the code
 * parses, built from what it received. Start it as the README says (exec:java, main class
 * stubserver.StubServer) or from a test with StubServer.start(StubServer.PORT).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** The port that src/main/assets/*.cfg name. */
    public static final int PORT = 18090;

    /** Every request received, as "path body", in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Reply> routes = new ConcurrentHashMap<>();

    private static HttpServer server;

    /** Statistics config: "1" tells the SDK to only cache events and send them from its polling thread. */
    public static volatile String statisSendMethod = "0";

    /** QR scan sessions by connectionid: what the web page opened them with (form fields). */
    public static final Map<String, Map<String, String>> scanSessions = Collections.synchronizedMap(new HashMap<>());

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server once per process; waits while another process holds the port. */
    public static synchronized HttpServer start(int port) throws IOException, InterruptedException {
        if (server != null) {
            return server;
        }
        for (int i = 0; ; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                break;
            } catch (BindException e) {
                if (i >= 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = read(ex.getRequestBody());
                String query = ex.getRequestURI().getRawQuery();
                String in = query != null && body.isEmpty() ? query : body;
                String path = ex.getRequestURI().getPath();
                received.add(path + " " + in);
                Reply reply = routes.get(path);
                byte[] out = (reply == null ? "" : reply.answer(in)).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });

        // channel core: login check, pre-pay order, activation, crash upload and info, login event, erating
        route("/login", body -> {
            Map<String, String> form = form(body);
            boolean ok = !isEmpty(form.get("userId")) && !isEmpty(form.get("sign"));
            return "{\"ret_status\":1,\"data\":{\"result\":" + (ok ? 1 : 0) + ",\"token\":\"tk-"
                    + form.get("userId") + "\",\"userId\":\"" + (ok ? form.get("userId") : "") + "\"}}";
        });
        route("/prepay", body -> {
            Map<String, String> form = form(body);
            boolean ok = !isEmpty(form.get("productId")) && !isEmpty(form.get("sign"));
            return "{\"result\":\"" + (ok ? 1 : 0) + "\",\"payMentId\":\"pm-" + form.get("attach")
                    + "\",\"expandInfo\":{\"orderID\":\"u8-" + form.get("attach") + "\",\"extension\":\""
                    + form.get("productId") + "\"}}";
        });
        route("/activate", body -> "{\"result\":1,\"length\":" + body.length() + "}");
        route("/crash", body -> "{\"result\":1,\"length\":" + body.length() + "}");
        route("/crashinfo", body -> "{\"result\":" + (isEmpty(form(body).get("crashType")) ? 0 : 1) + "}");
        route("/loginevent", body -> "{\"result\":" + (body.isEmpty() ? 0 : 1) + ",\"length\":" + body.length() + "}");
        route("/erating", body -> {
            int un = body.indexOf("UN&gt;");
            String user = un < 0 ? "" : body.substring(un + 6, body.indexOf("&lt;", un));
            return "\n<agip><body><result_code>" + (un < 0 ? 0 : 1) + "</result_code><user_name>" + user
                    + "</user_name></body></agip>";
        });

        // photo upload (com.taldatec.t3): the sign for deleting a stored photo, made from its id
        route("/photosign", query -> {
            Map<String, String> q = form(query);
            String id = q.get("fileid");
            boolean ok = "del".equals(q.get("type")) && !isEmpty(id);
            return "{\"sign\":\"" + (ok ? java.util.Base64.getEncoder().encodeToString(("del:" + id).getBytes(StandardCharsets.UTF_8)) : "") + "\"}";
        });

        // statistics SDK (com.taldatec.statistics): encrypted events posted to data.url, and its config
        route("/statis", body -> "{\"status\":" + (body.isEmpty() ? 0 : 1) + ",\"length\":" + body.length() + "}");
        route("/statis/getParameter", body -> body.isEmpty() ? "{}"
                : "{\"logoutSendMethod\":\"" + statisSendMethod + "\"}");

        // QR scan (com.lk.plugin.scan.Scan): the web page opens a session, gets its connectionid for
        // the QR code "connectionid:host:port"; the phone then posts ScanFinish and LoginOK to "/".
        route("/scan/open", body -> {
            Map<String, String> session = form(body);
            String id = "c" + (scanSessions.size() + 1);
            scanSessions.put(id, session);
            return id;
        });
        route("/", body -> {
            org.json.JSONObject json;
            org.json.JSONObject reply = new org.json.JSONObject();
            try {
                json = new org.json.JSONObject(body);
                Map<String, String> session = scanSessions.get(json.optString("connectionid"));
                String command = json.optString("command");
                if (session == null) {
                    reply.put("result", "0");
                } else if ("ScanFinish".equals(command)) {
                    org.json.JSONObject sdkinfo = new org.json.JSONObject(session);
                    sdkinfo.put("scanType", session.containsKey("amount") ? "charge" : "login");
                    reply.put("result", "1").put("sdkinfo", sdkinfo.toString());
                } else if ("LoginOK".equals(command)) {
                    boolean ok = !isEmpty(json.optString("uid")) && !isEmpty(json.optString("token"));
                    if (ok) {
                        session.put("uid", json.optString("uid"));
                    }
                    reply.put("result", ok ? "1" : "0");
                } else {
                    reply.put("result", "0");
                }
            } catch (org.json.JSONException e) {
                return "{\"result\":\"0\"}";
            }
            return reply.toString();
        });
        server.start();
        return server;
    }

    /** Answers path with the text that reply makes from the request body (or query); returns the reply it replaces. */
    public static Reply route(String path, Reply reply) {
        return routes.put(path, reply);
    }

    public interface Reply {
        String answer(String body);
    }

    /** Parses an application/x-www-form-urlencoded body or query. */
    public static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toString(StandardCharsets.UTF_8);
    }
}
