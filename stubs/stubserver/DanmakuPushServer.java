package stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the service's danmaku push (chat) server: TCP on 127.0.0.1, the binary protocol of app.packet
 * (big-endian; u16 version, u16 op, u16 paramLen + "k:v\n" params, u32 blocksLen + records u64 id, u32 flags,
 * u32 len, data). It answers a bind (op 2) with op 6 "r:0" when the u param names a known room with a valid sign
 * (md5 of u + ts, as /chatroom/getinfo gives it), else "r:1" (unknown room) or "r:2" (bad sign); it answers a
 * keepalive (op 0) with op 1. The chat channel carries every room's messages: each pushed message goes, as an
 * op 3 frame of one record, to every bound connection, and clients keep those whose to.toroom is their room.
 */
public class DanmakuPushServer {

    private static final short VERSION = 6;

    private final Set<String> rooms;
    private final List<DataOutputStream> bound = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private ServerSocket serverSocket;

    public DanmakuPushServer(Set<String> rooms) {
        this.rooms = rooms;
    }

    public boolean hasRoom(String room) {
        return rooms.contains(room);
    }

    /** "127.0.0.1:port", listening from the first call on */
    public synchronized String address() throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            daemon(this::acceptLoop);
        }
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public synchronized void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /** Pushes one message to the bound connections; returns how many got it */
    public int push(String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        int delivered = 0;
        for (DataOutputStream out : bound) {
            try {
                synchronized (out) {
                    out.writeShort(VERSION);
                    out.writeShort(3);
                    out.writeShort(0);
                    out.writeInt(16 + data.length);
                    out.writeLong(nextId.getAndIncrement());
                    out.writeInt(0);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
                delivered++;
            } catch (IOException e) {
                bound.remove(out);
            }
        }
        return delivered;
    }

    static String sign(String user, String ts) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((user + ts).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                daemon(() -> serve(socket));
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                in.readShort();
                short op = in.readShort();
                if (op == 0) {
                    send(out, 1, null);
                } else if (op == 2) {
                    String result = bind(readParams(in));
                    send(out, 6, "r:" + result);
                    if (!"0".equals(result)) {
                        break;
                    }
                    bound.add(out);
                } else if (op != 1 && op != 7) {
                    break;
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            bound.remove(out);
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String bind(Map<String, String> params) {
        String user = params.containsKey("u") ? params.get("u") : "";
        String room = user.substring(user.lastIndexOf('@') + 1);
        if (!rooms.contains(room)) {
            return "1";
        }
        return sign(user, params.get("ts")).equals(params.get("sign")) ? "0" : "2";
    }

    private static Map<String, String> readParams(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        Map<String, String> params = new HashMap<>();
        for (String field : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] kv = field.split(":", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }

    private static void send(DataOutputStream out, int op, String params) throws IOException {
        synchronized (out) {
            out.writeShort(VERSION);
            out.writeShort(op);
            if (params != null) {
                byte[] bytes = params.getBytes(StandardCharsets.UTF_8);
                out.writeShort(bytes.length);
                out.write(bytes);
            }
            out.flush();
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "danmaku-push-stub");
        thread.setDaemon(true);
        thread.start();
    }
}
