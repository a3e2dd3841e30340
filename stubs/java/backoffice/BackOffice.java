/*
 * Stand-in for the back-office server that the till app talks to: a small POS back end listening
 * on 127.0.0.1 on a port it is given, with its state in memory, seeded from seed.json beside this
 * class. Every reply is computed from the call and the state.
 *
 * Start: java -cp CLASSPATH backoffice.BackOffice PORT [--seed FILE] [--udp ADDRESS [--url URL]]
 * (PORT 0 takes a free port; --udp also answers the app's till search on UDP 6011 at ADDRESS).
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

import org.codehaus.jackson.map.ObjectMapper;

public class BackOffice {

    /** One endpoint: computes the reply (a JSON object, a page as text, or a file's bytes) for a call. */
    interface Endpoint {
        Object reply(Call call) throws Call.Refusal, IOException;
    }

    private HttpServer http;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final State state;

    private BackOffice(int port, URL seed) throws IOException {
        state = new State(seed);
        SystemApi.register(this);
        InfoApi.register(this);
        UserApi.register(this);
        OrderApi.register(this);
        BillApi.register(this);
        TabApi.register(this);
        PayApi.register(this);
        BookingApi.register(this);
        ReportApi.register(this);
        PromptApi.register(this);
        listen(port);
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the back office on 127.0.0.1 at the port (0 for a free one), seeded from seed.json. */
    public static BackOffice start(int port) throws IOException {
        return start(port, BackOffice.class.getResource("seed.json"));
    }

    /** Starts the back office seeded from another seed file. */
    public static BackOffice start(int port, URL seed) throws IOException {
        return new BackOffice(port, seed);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Listens again at its port after stop(), with the state it had: the back office back after an outage. */
    public void restart() throws IOException {
        listen(getPort());
    }

    /** What the device working as the till last sent with system/test_connection (SystemApi). */
    public Map<String, Object> probe(int tillNo) {
        synchronized (state) {
            return new HashMap<>(state.tills.get(tillNo).probe);
        }
    }

    void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        // The app's API URL may carry a path of its own before the endpoint, so the endpoint is
        // matched on the last two parts of the path, then on the last one.
        String[] parts = path.split("/");
        Endpoint endpoint = parts.length >= 2 ? endpoints.get(parts[parts.length - 2] + "/" + parts[parts.length - 1]) : null;
        if (endpoint == null) {
            endpoint = endpoints.get(parts[parts.length - 1]);
        }

        int status = 200;
        Object reply;
        String contentType = "application/json;charset=UTF-8";
        try {
            if (endpoint == null) {
                throw new Call.Refusal(404, "The back office has no endpoint " + path + ".");
            }
            Map<String, Object> params = readParams(exchange.getRequestBody());
            Call call = new Call(exchange.getRequestHeaders().getFirst("Host"), params, state);
            synchronized (state) {
                reply = endpoint.reply(call);
            }
            if (reply instanceof byte[]) {
                contentType = "application/vnd.android.package-archive";
            } else if (reply instanceof String) {
                contentType = "text/html;charset=UTF-8";
            }
        } catch (Call.Refusal refusal) {
            status = refusal.status;
            reply = obj("nextAction", refusal.nextAction);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            status = 400;
            reply = obj("nextAction", action(NextAction.Code.ERROR, "Please notice", "The back office could not handle /" + path + ": " + e));
        }

        byte[] body = reply instanceof byte[] ? (byte[]) reply
                : reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8)
                : mapper.writeValueAsBytes(reply);
        System.out.println("[back office] " + exchange.getRequestMethod() + " /" + path + " " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readParams(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        String text = buffer.toString(StandardCharsets.UTF_8.name()).trim();
        if (text.isEmpty()) {
            return new HashMap<>();
        }
        return mapper.readValue(text, Map.class);
    }

    /** A JSON object from name, value pairs, keeping their order. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> obj = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            obj.put((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    /** A nextAction object (model.NextAction) with its title and message. */
    static Map<String, Object> action(int action, String title, String message) {
        Map<String, Object> nextAction = obj("action", action);
        if (title != null) {
            nextAction.put("title", title);
        }
        if (message != null) {
            nextAction.put("message", message);
        }
        return nextAction;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        URL seed = BackOffice.class.getResource("seed.json");
        String udpAddress = null;
        String url = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--seed".equals(args[i])) {
                seed = new File(args[i + 1]).toURI().toURL();
            } else if ("--udp".equals(args[i])) {
                udpAddress = args[i + 1];
            } else if ("--url".equals(args[i])) {
                url = args[i + 1];
            }
        }
        BackOffice backOffice = start(port, seed);
        System.out.println("[back office] listening on http://127.0.0.1:" + backOffice.getPort() + "/");
        if (udpAddress != null) {
            ApiTillResponder.start(InetAddress.getByName(udpAddress),
                    url != null ? url : "http://127.0.0.1:" + backOffice.getPort() + "/", backOffice.state);
        }
    }
}
