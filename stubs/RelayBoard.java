/*
 * Stand-in for the eight-switch relay board (a device), not part of the app. It listens on the
 * loopback address on the given port, takes one connection after another, prints each command
 * line it receives and answers it with the same text and CR LF, as the board confirms a switch.
 * Start: java stubs/RelayBoard.java 5000
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RelayBoard {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Relay board listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket client = server.accept()) {
                    System.out.println("Connected: " + client.getRemoteSocketAddress());
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = client.getOutputStream();
                    String line;
                    while ((line = in.readLine()) != null) {
                        System.out.println("Command: " + line);
                        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (IOException e) {
                    System.out.println("Connection lost: " + e.getMessage());
                }
                System.out.println("Disconnected");
            }
        }
    }
}
