// Stand-in for Microsoft SQL Server, the brochure server: a TDS server on 127.0.0.1:1433 that speaks
// the part of TDS 7.1 ("TDS 8.0") that the jTDS 1.3.1 driver uses with its defaults, and hands every
// statement to H2 in MSSQLServer mode, in memory, seeded from stubs/data/brosur.sql when it starts
// (paths are relative to the project folder). Any user and password are taken. Every column is sent
// as NVARCHAR; DATETIME values as the text jTDS's getString gives for a real DATETIME.
// Start it alone with: java -cp <h2 jar>:<classes> standin.SqlServerStandIn
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlServerStandIn {

    private static final String H2 = "jdbc:h2:mem:brosur;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static final String SEED = "stubs/data/brosur.sql";
    // SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, flags, sort order 52 (jTDS maps it to Cp1252).
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final int PACKET = 4096;
    // Packet types (client to server).
    private static final int SQL_BATCH = 0x01, RPC = 0x03, ATTENTION = 0x06, LOGIN7 = 0x10, PRELOGIN = 0x12;
    // DONE status bits.
    private static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10, ATTN = 0x20;
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final Pattern MARKER = Pattern.compile("@P(\\d+)");

    // Started once per JVM: the mark is a system property, since Robolectric loads this class anew in
    // each of its sandbox class loaders.
    private static final String STARTED = "standin.sqlserver.started";

    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        try {
            ServerSocket server;
            try {
                server = new ServerSocket(1433, 50, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                return; // one started alone (main) already serves on 1433
            }
            try (Connection db = h2()) {
                db.createStatement().execute("RUNSCRIPT FROM '" + SEED + "' CHARSET 'UTF-8'");
            }
            daemon(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        daemon(() -> serve(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            System.setProperty(STARTED, "true");
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("brochure server stand-in did not start", e);
        }
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        System.out.println("SQL Server stand-in on 127.0.0.1:1433");
        Thread.currentThread().join();
    }

    // H2 straight from its driver class, not through DriverManager, which may refuse a driver that
    // another class loader (Robolectric's) registered.
    private static Connection h2() throws SQLException {
        return new org.h2.Driver().connect(H2, new Properties());
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "sqlserver-standin");
        t.setDaemon(true);
        t.start();
    }

    // One client: read a request message (one or more packets), answer it, until the client closes.
    private static void serve(Socket socket) {
        Map<Integer, String> prepared = new HashMap<>();
        try (Socket s = socket; Connection db = h2()) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                do {
                    if (in.read(header, 0, 1) < 0) return;
                    in.readFully(header, 1, 7);
                    byte[] data = new byte[(((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) - 8];
                    in.readFully(data);
                    message.write(data);
                } while ((header[1] & 0x01) == 0); // status bit 0: last packet of the message
                ByteBuffer p = ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Reply r = new Reply();
                switch (header[0]) {
                    case PRELOGIN: r.preLogin(); break;
                    case LOGIN7: r.login(); break;
                    case SQL_BATCH: batch(db, r, ucs2(p, p.remaining())); break;
                    case RPC: rpc(db, r, p, prepared); break;
                    case ATTENTION: r.done(DONE, ATTN, 0); break; // answers already sent: just acknowledge
                    default: throw new IOException("packet type " + header[0]);
                }
                r.send(out);
            }
        } catch (IOException | SQLException e) {
            // client gone or unknown request: the connection ends
        }
    }

    // A batch may hold several statements, one a line or split by ';' (jTDS's opening batch is
    // "SELECT @@MAX_PRECISION" and SET lines). Each gets its own answer and DONE.
    private static void batch(Connection db, Reply r, String text) {
        String[] statements = text.trim().split("\\s*[;\r\n]+\\s*");
        for (int i = 0; i < statements.length; i++) {
            execute(db, r, statements[i], new ArrayList<>(), DONE, i < statements.length - 1 ? MORE : 0);
        }
    }

    // RPC by TDS 8 procedure id: 10 sp_executesql, 11 sp_prepare, 12 sp_execute, 15 sp_unprepare.
    private static void rpc(Connection db, Reply r, ByteBuffer p, Map<Integer, String> prepared) throws IOException {
        int nameLength = p.getShort() & 0xFFFF;
        int proc = nameLength == 0xFFFF ? p.getShort() : -1;
        if (proc < 0) p.position(p.position() + nameLength * 2);
        p.getShort(); // option flags
        List<Object> params = new ArrayList<>();
        while (p.hasRemaining()) params.add(param(p));
        switch (proc) {
            case 10: // sp_executesql @stmt, @params, values...
                execute(db, r, (String) params.get(0), params.subList(2, params.size()), DONEINPROC, MORE);
                break;
            case 11: // sp_prepare @handle OUTPUT, @params, @stmt, @options: compiled now, so that a
                     // statement H2 can't run fails here and jTDS falls back to sp_executesql
                String sql = (String) params.get(2);
                try {
                    db.prepareStatement(toH2(sql, new ArrayList<>(), new ArrayList<>())).close();
                    int handle = prepared.size() + 1;
                    prepared.put(handle, sql);
                    r.returnValue(handle);
                } catch (SQLException e) {
                    r.error(e.getMessage());
                    r.done(DONEPROC, ERROR, 0);
                    return;
                }
                break;
            case 12: // sp_execute @handle, values...
                execute(db, r, prepared.get(((Number) params.get(0)).intValue()), params.subList(1, params.size()),
                        DONEINPROC, MORE);
                break;
            case 15: // sp_unprepare: handles are kept as long as the connection
                break;
            default:
                r.error("Could not find stored procedure.");
                r.done(DONEPROC, ERROR, 0);
                return;
        }
        r.done(DONEPROC, 0, 0);
    }

    // One RPC parameter: name, status, then the value of the types jTDS sends for them
    // (INTN for handles and ints, NVARCHAR for strings and SQL text, NTEXT for long text).
    private static Object param(ByteBuffer p) throws IOException {
        int name = p.get() & 0xFF;
        p.position(p.position() + name * 2 + 1); // name, status
        int type = p.get() & 0xFF;
        switch (type) {
            case 0x26: { // INTN
                p.get();
                int n = p.get();
                return n == 0 ? null : n == 8 ? (Object) p.getLong() : n == 4 ? p.getInt() : n == 2 ? p.getShort() : p.get();
            }
            case 0xE7: { // NVARCHAR
                p.position(p.position() + 2 + 5); // max length, collation
                int n = p.getShort() & 0xFFFF;
                return n == 0xFFFF ? null : ucs2(p, n);
            }
            case 0x63: { // NTEXT
                p.position(p.position() + 4 + 5);
                return ucs2(p, p.getInt());
            }
            default:
                throw new IOException("parameter type " + type);
        }
    }

    // The SQL as H2 runs it; the only translations, for the two T-SQL pieces H2 can't run as they are:
    // H2 has no @@ globals, and @@MAX_PRECISION is 38 as on SQL Server 2000 and later; an unqualified
    // rownum is H2's own row counter even where a column is named so (the app's list query), quoted it
    // is the column. jTDS writes parameters as " @P0 ", " @P1 "…: they become H2's ? markers, their
    // values bound in that order.
    private static String toH2(String sql, List<Object> values, List<Object> bound) {
        sql = sql.replace("@@MAX_PRECISION", "38").replaceAll("(?i)\\brownum\\b", "\"ROWNUM\"");
        Matcher m = MARKER.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            bound.add(i < values.size() ? values.get(i) : null);
            m.appendReplacement(out, "?");
        }
        return m.appendTail(out).toString();
    }

    // Runs one statement; writes its rows (if any) and a DONE-type token, or ERROR and DONE with the
    // error bit. A SET that H2 lacks (T-SQL session options) is taken as done.
    private static void execute(Connection db, Reply r, String sql, List<Object> values, int doneToken, int more) {
        List<Object> bound = new ArrayList<>();
        try (PreparedStatement st = db.prepareStatement(toH2(sql, values, bound))) {
            for (int i = 0; i < bound.size(); i++) st.setObject(i + 1, bound.get(i));
            int count;
            if (st.execute()) {
                ResultSet rs = st.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                r.columns(md);
                count = 0;
                while (rs.next()) {
                    r.b(0xD1); // ROW
                    for (int c = 1; c <= md.getColumnCount(); c++) r.nvarchar(text(rs, c));
                    count++;
                }
            } else {
                count = st.getUpdateCount();
            }
            r.done(doneToken, more | COUNT, count);
        } catch (SQLException e) {
            if (sql.toUpperCase().startsWith("SET ")) {
                r.done(doneToken, more, 0);
            } else {
                r.error(e.getMessage());
                r.done(doneToken, more | ERROR, 0);
            }
        }
    }

    // A column value as jTDS's getString gives it for the SQL Server type. DATETIME keeps 1/300 s
    // ticks and jTDS prints it as "yyyy-MM-dd HH:mm:ss.SSS" without up to two trailing zeros
    // ("2024-05-01 00:00:00.0", "2024-05-01 14:03:07.123"), as Timestamp.toString does.
    private static String text(ResultSet rs, int c) throws SQLException {
        Object v = rs.getObject(c);
        if (!(v instanceof Timestamp)) return v == null ? null : rs.getString(c);
        LocalDateTime t = ((Timestamp) v).toLocalDateTime();
        long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 3e-7);
        return Timestamp.valueOf(t.toLocalDate().atStartOfDay().plusSeconds(ticks / 300)
                .plusNanos(Math.round(ticks % 300 * 1000 / 300f) * 1_000_000L)).toString();
    }

    private static String ucs2(ByteBuffer p, int bytes) {
        byte[] b = new byte[bytes];
        p.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    // The answer to one request: tokens, sent as reply packets (type 4) of at most PACKET bytes.
    private static final class Reply {
        private final ByteArrayOutputStream t = new ByteArrayOutputStream();

        void b(int v) { t.write(v); }
        void s(int v) { b(v); b(v >> 8); }
        void i(int v) { s(v); s(v >> 16); }
        void ucs2(String v) { t.writeBytes(v.getBytes(StandardCharsets.UTF_16LE)); }
        void bVarchar(String v) { b(v.length()); ucs2(v); }

        // PRELOGIN answer: VERSION and ENCRYPTION options, encryption 2 = not supported.
        void preLogin() {
            b(0x00); s(0x0B00); s(0x0600); // option, offset 11, length 6 (big-endian)
            b(0x01); s(0x1100); s(0x0100); // option, offset 17, length 1
            b(0xFF);
            b(8); b(0); b(0x07); b(0xF7); s(0); // version 8.0.2039, sub-build 0
            b(0x02);
        }

        // LOGIN7 answer: LOGINACK (TDS 7.1), ENVCHANGEs for database, collation and packet size, DONE.
        void login() {
            envChange(1, "brosur", "master");
            b(0xE3); s(8); b(7); b(5); t.writeBytes(COLLATION); b(0); // ENVCHANGE collation
            String product = "Microsoft SQL Server";
            b(0xAD); s(10 + product.length() * 2); b(1); // LOGINACK, interface SQL
            b(0x07); b(0x01); b(0x00); b(0x00); // TDS 7.1
            bVarchar(product);
            b(8); b(0); b(0x07); b(0xF7); // server version 8.0.2039
            envChange(4, String.valueOf(PACKET), String.valueOf(PACKET));
            done(DONE, 0, 0);
        }

        void envChange(int type, String value, String old) {
            b(0xE3); s(3 + 2 * (value.length() + old.length())); b(type); bVarchar(value); bVarchar(old);
        }

        // COLMETADATA: every column nullable NVARCHAR(4000).
        void columns(ResultSetMetaData md) throws SQLException {
            b(0x81); s(md.getColumnCount());
            for (int c = 1; c <= md.getColumnCount(); c++) {
                s(0); s(0x0001); // user type, flags (nullable)
                b(0xE7); s(8000); t.writeBytes(COLLATION);
                bVarchar(md.getColumnLabel(c));
            }
        }

        void nvarchar(String v) {
            if (v == null) { s(0xFFFF); return; }
            s(v.length() * 2); ucs2(v);
        }

        // RETURNVALUE of sp_prepare's @handle OUTPUT parameter (INTN 4).
        void returnValue(int handle) {
            b(0xAC); s(0); bVarchar(""); b(1); s(0); s(0); b(0x26); b(4); b(4); i(handle);
        }

        void error(String message) {
            String server = "standin";
            b(0xAA); s(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2);
            i(50000); b(1); b(16); // number, state, class 16 (user error)
            s(message.length()); ucs2(message);
            bVarchar(server); bVarchar(""); s(1); // server, procedure, line
        }

        void done(int token, int status, int count) {
            b(token); s(status); s(0); i(count);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = t.toByteArray();
            int off = 0, id = 1;
            boolean last;
            do {
                int n = Math.min(PACKET - 8, data.length - off);
                last = off + n == data.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
                out.write(data, off, n);
                off += n;
            } while (!last);
            out.flush();
        }
    }
}
