/*
 * Stand-in for the camera vendor's SDK class CamWrapper (tortenia.com.GPCamLib), which is not
 * published. It does the SDK's part for the members the app calls: a TCP connection to the
 * camera's command port, its status, the download path and the parameter-file request, sent over
 * that connection as one line of text.
 */
package tortenia.com.GPCamLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CamWrapper {
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_FAILED = 3;

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final CamWrapper instance = new CamWrapper();
    private static volatile String mediaPath = "";

    private volatile int status = STATUS_DISCONNECTED;
    private Socket socket;

    public CamWrapper() {
    }

    public static CamWrapper getComWrapperInstance() {
        return instance;
    }

    /** The download path last set, "" before any. */
    public static String getMediaPath() {
        return mediaPath;
    }

    /** Connects to ip:port in the background; the status tells how it goes. */
    public synchronized void GPCamConnectToDevice(final String ip, final int port) {
        GPCamDisconnect();
        final Socket s = new Socket();
        socket = s;
        status = STATUS_CONNECTING;
        Thread worker = new Thread(() -> {
            try {
                s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                setStatusIfCurrent(s, STATUS_CONNECTED);
                InputStream in = s.getInputStream();
                while (in.read() != -1) {
                    // The camera's answers are not used; reading only tells when the link ends.
                }
            } catch (IOException e) {
                // Refused, timed out or broken: handled below.
            }
            setStatusIfCurrent(s, STATUS_FAILED);
        }, "CamWrapper-" + ip + ":" + port);
        worker.setDaemon(true);
        worker.start();
    }

    private synchronized void setStatusIfCurrent(Socket s, int newStatus) {
        // A connection that was closed or replaced no longer speaks for the status.
        if (socket == s) {
            status = newStatus;
        }
    }

    public int GPCamGetStatus() {
        return status;
    }

    public synchronized void GPCamDisconnect() {
        Socket s = socket;
        socket = null;
        status = STATUS_DISCONNECTED;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void SetGPCamSetDownloadPath(String path) {
        mediaPath = path;
    }

    /** Asks the camera for a parameter file; false when there is no connection to ask over. */
    public synchronized boolean SetGPCamSendGetParameterFile(String fileName) {
        if (socket == null || status != STATUS_CONNECTED) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(("GetParameterFile " + fileName + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
