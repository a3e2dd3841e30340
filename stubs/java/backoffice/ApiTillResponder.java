/*
 * Stand-in for the back-office server's answer to the app's till search (dialogs.DialogApiTills):
 * it listens on UDP 6011 at the address it is given and answers each "REQUEST_API_TILLS" with
 * "API_TILL;number;url;Y|N;networkId" for the API till named in the seed's apiTill section (a till
 * with no networkId there answers without that last field).
 * Broadcasts reach a socket bound to the wildcard (0.0.0.0) or to the subnet's broadcast address,
 * not one bound to a single host address.
 */
package backoffice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class ApiTillResponder {

    static final int PORT = 6011;
    static final String REQUEST = "REQUEST_API_TILLS";

    /** Binds UDP 6011 at the address and answers on a daemon thread until the socket is closed. */
    static DatagramSocket start(InetAddress address, String url, State state) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(address, PORT));
        Thread thread = new Thread(() -> answer(socket, url, state), "api-till-responder");
        thread.setDaemon(true);
        thread.start();
        System.out.println("[back office] answering " + REQUEST + " on " + address.getHostAddress() + ":" + PORT);
        return socket;
    }

    private static void answer(DatagramSocket socket, String url, State state) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).trim();
                // The app hears its own broadcast too; only requests are answered.
                if (!REQUEST.equals(text)) {
                    continue;
                }
                Map<String, Object> till;
                synchronized (state) {
                    till = state.map("apiTill");
                }
                String line = "API_TILL;" + State.num(till.get("number")) + ";" + url + ";"
                        + (Boolean.TRUE.equals(till.get("master")) ? "Y" : "N")
                        + (till.containsKey("networkId") ? ";" + State.num(till.get("networkId")) : "");
                byte[] reply = line.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, request.getAddress(), request.getPort()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[back office] till search: " + e);
                }
            }
        }
    }
}
