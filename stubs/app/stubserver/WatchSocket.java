// Stand-in backend (see StubServer): the watch server's socket side, reached through a SOCKS5 port.
// SOCKS5 without auth: CONNECT to any address is accepted and the stream then speaks the "BYT" protocol.
// A frame: "BYT", N (uint32 BE = bytes after offset 6), K (key index, 0 = plain),
// F (0 JSON only, 1 JSON + binary, other: the JSON is gzipped; sent so for JSON over 512 bytes), J (uint16 BE JSON
// length), JSON (UTF-8), binary (N - 4 - J bytes).
// From the app: login (-> ans), beat (-> ans id "101" recmd "beat"), audioUp (-> ans recmd "audioUp", cmdID = the
// frame's id). To the app: audioDown, photoDown, KOT. Sessions are kept by the uid they logged in with.
// A login from another phone (another device token on the account) sends the uid's earlier sessions KOT.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

class WatchSocket {
    static final int GZIP_OVER = 512;
    private final StubServer server;
    private ServerSocket listener;
    private final List<Session> sessions = new ArrayList<>();

    WatchSocket(StubServer server) {
        this.server = server;
    }

    void start(InetAddress address, int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(address, port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Session s = new Session(listener.accept());
                        synchronized (sessions) {
                            sessions.add(s);
                        }
                        Thread r = new Thread(s, "stub-socket");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "stub-socks");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    void closeAll() {
        for (Session s : copy()) {
            s.close();
        }
    }

    private List<Session> copy() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    int sessionCount(String uid) {
        int n = 0;
        for (Session s : copy()) {
            if (uid.equals(s.uid)) {
                n++;
            }
        }
        return n;
    }

    int sendTo(String uid, JsonObject json, byte[] bin) {
        return sendRaw(uid, frame(json, bin));
    }

    /** bytes as they are, no frame around them, to the uid's sessions; returns how many got them */
    int sendRaw(String uid, byte[] b) {
        int n = 0;
        for (Session s : copy()) {
            if (uid.equals(s.uid) && s.send(b)) {
                n++;
            }
        }
        return n;
    }

    /** KOT to the uid's sessions other than keep and those of keep's device, then closes them */
    int kot(String uid, Session keep) {
        int n = 0;
        for (Session s : copy()) {
            if (s != keep && uid.equals(s.uid) && (keep == null || !keep.device.equals(s.device))) {
                if (s.send(StubServer.json("id", String.valueOf(server.newId()), "userID", uid, "cmd", "KOT",
                        "para", StubServer.json("userID", uid, "dateStr", StubServer.now())), null)) {
                    n++;
                }
                s.close();
            }
        }
        return n;
    }

    /** a frame to the app; JSON longer than GZIP_OVER bytes goes gzipped (flag 2) */
    static byte[] frame(JsonObject json, byte[] bin) {
        byte[] js = StubServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        boolean zip = js.length > GZIP_OVER;
        if (zip) {
            try {
                java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
                java.util.zip.GZIPOutputStream g = new java.util.zip.GZIPOutputStream(z);
                g.write(js);
                g.close();
                js = z.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        int b = bin == null ? 0 : bin.length;
        int n = 4 + js.length + b;
        byte[] f = new byte[7 + n];
        f[0] = 'B';
        f[1] = 'Y';
        f[2] = 'T';
        f[3] = (byte) (n >>> 24);
        f[4] = (byte) (n >>> 16);
        f[5] = (byte) (n >>> 8);
        f[6] = (byte) n;
        f[7] = 0;
        f[8] = (byte) (zip ? 2 : b > 0 ? 1 : 0);
        f[9] = (byte) (js.length >>> 8);
        f[10] = (byte) js.length;
        System.arraycopy(js, 0, f, 11, js.length);
        if (b > 0) {
            System.arraycopy(bin, 0, f, 11 + js.length, b);
        }
        return f;
    }

    final class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile String uid = "";
        /** the account's device token when this session logged in: a second connection of the same phone (the
         *  Mina SocketService) is not "logged in elsewhere" */
        volatile String device = "";
        private String target = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 1);
                int first = in.read();
                if (first < 0) {
                    return;
                }
                if (first == 5) {
                    socksHandshake(new DataInputStream(in));
                    if (InfoRoutes.isPushAddress(target)) {
                        InfoRoutes.pushSession(server, in, out); // the info SDK's push connection
                        return;
                    }
                } else {
                    in.unread(first); // a client that talks to the port directly
                }
                int b = in.read();
                if (b == 0x16) {
                    // TLS (an HTTPS client that went through the SOCKS setting): not served here
                    System.err.println("stubserver socket: TLS to " + target + " refused");
                    return;
                }
                if (b >= 0) {
                    in.unread(b);
                }
                readFrames(in);
            } catch (IOException e) {
                // the app went away
            } finally {
                close();
            }
        }

        private void socksHandshake(DataInputStream in) throws IOException {
            int nMethods = in.readUnsignedByte();
            in.readFully(new byte[nMethods]);
            // Replies with method 0 (no authentication) without checking that the client offered
            // it, whereas a SOCKS5 server answers 0xFF when it supports none of the offered
            // methods.
            write(new byte[]{5, 0});
            in.readUnsignedByte(); // version
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte();
            int atyp = in.readUnsignedByte();
            // An address type other than 1, 3 or 4 is read as an empty address here, whereas a
            // SOCKS5 server answers such a request with reply code 8 (address type not supported).
            byte[] addr = new byte[atyp == 1 ? 4 : atyp == 4 ? 16 : atyp == 3 ? in.readUnsignedByte() : 0];
            in.readFully(addr);
            int port = in.readUnsignedShort();
            target = (atyp == 3 ? new String(addr, StandardCharsets.US_ASCII)
                    : java.net.InetAddress.getByAddress(addr).getHostAddress()) + ":" + port;
            if (cmd != 1) {
                write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                throw new EOFException("only CONNECT");
            }
            write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        }

        private void readFrames(InputStream in) throws IOException {
            DataInputStream din = new DataInputStream(in);
            int b;
            while ((b = din.read()) >= 0) {
                if (b == 'B') {
                    if (din.read() != 'Y' || din.read() != 'T') {
                        continue;
                    }
                    int n = din.readInt();
                    if (n < 4 || n > 16 * 1024 * 1024) {
                        continue;
                    }
                    byte[] body = new byte[n];
                    din.readFully(body);
                    int k = body[0];
                    int f = body[1];
                    int j = ((body[2] & 0xff) << 8) | (body[3] & 0xff);
                    if (j > n - 4) {
                        continue;
                    }
                    byte[] js = new byte[j];
                    System.arraycopy(body, 4, js, 0, j);
                    byte[] bin = new byte[n - 4 - j];
                    System.arraycopy(body, 4 + j, bin, 0, bin.length);
                    if (f != 0 && f != 1) {
                        js = StubServer.readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(js)));
                    }
                    if (k != 0) {
                        System.err.println("stubserver socket: encrypted frame (key " + k + ") ignored");
                        continue;
                    }
                    handle(new String(js, StandardCharsets.UTF_8), bin);
                } else if (b == '{') {
                    // Mina's keep-alive: the Packet as JSON ({"json":"<beat>",...}) without a BYT header
                    String raw = "{" + readObjectRest(din);
                    try {
                        JsonObject o = JsonParser.parseString(raw).getAsJsonObject();
                        String inner = StubServer.str(o, "json");
                        if (!inner.isEmpty()) {
                            JsonObject p = JsonParser.parseString(inner).getAsJsonObject();
                            if ("beat".equals(StubServer.str(p, "cmd"))) {
                                send(ans("102", StubServer.str(p, "userID"), "beat", "0", ""), null);
                            }
                        }
                    } catch (RuntimeException e) {
                        System.err.println("stubserver socket: unreadable " + raw);
                    }
                }
            }
        }

        /** reads up to the brace that closes an object whose "{" was read */
        private String readObjectRest(InputStream in) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int depth = 1;
            boolean str = false;
            boolean esc = false;
            int c;
            while (depth > 0 && (c = in.read()) >= 0) {
                o.write(c);
                if (esc) {
                    esc = false;
                } else if (str) {
                    if (c == '\\') {
                        esc = true;
                    } else if (c == '"') {
                        str = false;
                    }
                } else if (c == '"') {
                    str = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}') {
                    depth--;
                }
            }
            return new String(o.toByteArray(), StandardCharsets.UTF_8);
        }

        private void handle(String json, byte[] bin) {
            JsonObject p;
            try {
                p = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                System.err.println("stubserver socket: unreadable frame " + json);
                return;
            }
            String cmd = StubServer.str(p, "cmd");
            String id = StubServer.str(p, "id").trim();
            String user = StubServer.str(p, "userID");
            JsonObject para = p.get("para") != null && p.get("para").isJsonObject() ? p.getAsJsonObject("para") : new JsonObject();
            if (server.log) {
                System.out.println("socket " + cmd + " " + (bin.length > 0 ? json.replace("\n", "") + " +" + bin.length + " bytes" : json.replace("\n", "")));
            }
            if ("login".equals(cmd)) {
                boolean ok;
                synchronized (server) {
                    Account a = server.accounts.get(user);
                    ok = a != null && a.pwd.equals(StubServer.str(para, "pwd"));
                    device = ok ? a.deviceToken : device;
                }
                if (ok) {
                    uid = user;
                    kot(user, this);
                }
                send(ans(id, user, "login", ok ? "0" : "1", id), null);
            } else if ("beat".equals(cmd)) {
                send(ans("101", user, "beat", "0", id), null);
            } else if ("audioUp".equals(cmd)) {
                String from = uid.isEmpty() ? user : uid;
                String imei = StubServer.str(para, "imei");
                boolean ok;
                synchronized (server) {
                    Watch w = server.watches.get(imei);
                    ok = w != null && w.users.contains(from) && bin.length > 0;
                    if (ok) {
                        String name = "up_" + imei + "_" + server.newId() + ".amr";
                        server.files.put(name, bin);
                        w.list("audioUp").add(StubServer.json("id", id, "uid", from, "second", StubServer.str(para, "second"),
                                "file", name, "time", StubServer.now()));
                    }
                }
                send(ans(id, from, "audioUp", ok ? "0" : "1", id), null);
            } else {
                System.err.println("stubserver socket: cmd not served: " + json);
            }
        }

        private JsonObject ans(String id, String user, String recmd, String status, String cmdId) {
            return StubServer.json("id", id, "userID", user, "cmd", "ans",
                    "para", StubServer.json("recmd", recmd, "status", status, "cmdID", cmdId, "dateStr", StubServer.now()));
        }

        boolean send(JsonObject json, byte[] bin) {
            return send(frame(json, bin));
        }

        /** the bytes as they are; a session that can't take them is closed */
        boolean send(byte[] b) {
            try {
                write(b);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        private synchronized void write(byte[] b) throws IOException {
            out.write(b);
            out.flush();
        }

        void close() {
            synchronized (sessions) {
                sessions.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

}
