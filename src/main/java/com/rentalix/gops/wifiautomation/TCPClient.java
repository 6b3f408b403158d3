package com.rentalix.gops.wifiautomation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The connection to the relay board. run() blocks for as long as the connection lasts and hands
 * each line the board sends to the listener, plus "$fail$", "$Conn$" and "$dis$" for its state.
 */
public class TCPClient {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    /** Set only once the connection is open and sendMessage can write to it. */
    public volatile Socket socket;
    private final OnMessageReceived mMessageListener;
    private final String serverIp;
    private final int serverPort;
    private volatile boolean mRun;
    private PrintWriter out;

    public TCPClient(OnMessageReceived listener, String ip, int port) {
        mMessageListener = listener;
        serverIp = ip;
        serverPort = port;
    }

    /** Writes exactly the given text, line ending included, and flushes it. */
    public void sendMessage(String message) {
        if (out != null) {
            out.print(message);
            out.flush();
        }
    }

    public void stopClient() {
        mRun = false;
    }

    public void run() {
        mRun = true;
        Socket s = new Socket();
        BufferedReader in;
        try {
            s.connect(new InetSocketAddress(serverIp, serverPort), CONNECT_TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            Log.e("TCP", "Connect failed", e);
            mMessageListener.messageReceived("$fail$");
            return;
        }
        socket = s;
        mMessageListener.messageReceived("$Conn$");
        try {
            String line;
            while (mRun && (line = in.readLine()) != null) {
                mMessageListener.messageReceived(line);
            }
        } catch (IOException e) {
            Log.e("TCP", "Read failed", e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        mMessageListener.messageReceived("$dis$");
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
