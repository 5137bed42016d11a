/*
 * STAND-IN: one client session of the stand-in database server (stubs/), not the real server.
 * Each request is answered from its own content by running its SQL on HSQLDB.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Session implements Runnable
{
    static final int EXECUTE = 1162103122, PREPARE = 1347568976, EXEC_PREPARED = 1163412803, FETCH = 1179927368,
        FREE = 1179796805, PING = 1094929998, DISCONNECT = 1145652046, HANDSHAKE = 1397051990, CONNECT = 1129270862,
        XA = 1480672077;
    static final int OK = 1917799263, LAST_ROWS = 1917604692, MORE_ROWS = 1917013588, ERROR = 1917013343;
    static final int ROWS = 1716672339, ROW = 1716670295, COLUMNS = 1682132051, PREP_COLUMNS = 1883458643,
        PARAMS = 1883458633, EXEC_ROWS = 1699895123, COUNT = 1683117907, MESSAGE = 1917670215, PLAN = 1717063753,
        OUT_PARAMS = 1699696640, XA_RET = 2018657620;
    /** XA function numbers, as ABXAResource sends them. */
    static final int XA_START = 1, XA_RECOVER = 2, XA_END = 3, XA_PREPARE = 4, XA_COMMIT = 5, XA_ROLLBACK = 6, XA_FORGET = 7;
    static final int XAER_NOTA = -4, XAER_DUPID = -8, XAER_PROTO = -6;

    /** An XA branch: its Xid and the HSQLDB session that holds its work. */
    static final class Branch
    {
        final long formatId;
        final byte[] gtrid, bqual;
        final Connection conn;
        boolean prepared;

        Branch(long formatId, byte[] gtrid, byte[] bqual, Connection conn)
        {
            this.formatId = formatId;
            this.gtrid = gtrid;
            this.bqual = bqual;
            this.conn = conn;
        }
    }

    /** A statement id's state: its prepared statement, parameter descriptions and result rows. */
    static final class Stmt
    {
        PreparedStatement ps;
        boolean isQuery;
        short[][] params;
        int[] types;
        List<Object[]> rows;
        int next;
        String savepoint;
    }

    private final StandInServer server;
    private final Socket socket;
    private Connection conn;
    private String database, user, password;
    private final Map<Integer, Stmt> stmts = new HashMap<>();
    private int queryTimeout;
    private boolean explain;
    private Branch branch;

    Session(StandInServer server, Socket socket)
    {
        this.server = server;
        this.socket = socket;
    }

    void drop()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }

    public void run()
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.readByte();
            out.write(1);
            out.flush();
            while (true)
            {
                Wire.In req = Wire.In.read(in);
                int code = req.packetCode();
                if (code == DISCONNECT) break;
                Wire.Out rep = new Wire.Out(code, req.b);
                try
                {
                    answer(code, req, rep);
                }
                catch (SQLException e)
                {
                    rep = new Wire.Out(code, req.b);
                    rep.result(ERROR, e.getErrorCode()).strItem(MESSAGE, e.getMessage());
                }
                rep.send(out);
            }
        }
        catch (EOFException e)
        {
            // client went away
        }
        catch (IOException e)
        {
            // dropped
        }
        finally
        {
            close();
        }
    }

    private void close()
    {
        server.ended(this);
        drop();
        try
        {
            if (conn != null) conn.close();
        }
        catch (SQLException e)
        {
            // closing anyway
        }
    }

    private void answer(int code, Wire.In req, Wire.Out rep) throws SQLException
    {
        switch (code)
        {
            case HANDSHAKE:
                rep.result(OK, 0);
                break;
            case CONNECT:
                login(req, rep);
                break;
            case PING:
                break;
            case EXECUTE:
                execute(req, rep);
                break;
            case PREPARE:
                prepare(req, rep);
                break;
            case EXEC_PREPARED:
                executePrepared(req, rep);
                break;
            case FETCH:
                fetch(req, rep);
                break;
            case FREE:
                free(req, rep);
                break;
            case XA:
                xa(req, rep);
                break;
            default:
                throw new SQLException("unknown request " + code, "08S01", -1000);
        }
    }

    private void login(Wire.In req, Wire.Out rep) throws SQLException
    {
        while (req.next())
        {
            switch (req.code)
            {
                case 1665417806: database = req.str(); break;
                case 1666536274: user = req.str(); break;
                case 1666209604: password = req.str(); break;
                default: break;
            }
        }
        conn = server.open(database, user, password);
        rep.longItem(1665483844, 0).item(1666598226, Wire.K_LONG).i16(4).i16(5).i32(1);
        rep.longItem(1665291590, 1 << 20).longItem(1665355092, 1).strItem(1666403916, "UTF8").result(OK, 0);
    }

    private static final Pattern AUTOCOMMIT = Pattern.compile("alter\\s+session\\s+set\\s+autocommit\\s*=\\s*(\\w+)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern TIMEOUT = Pattern.compile("alter\\s+session\\s+set\\s+query_timeout\\s*=\\s*(\\d+)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPLAIN = Pattern.compile("alter\\s+session\\s+set\\s+explain\\s+plan\\s*=\\s*(\\w+)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ISOLATION = Pattern.compile("set\\s+transaction\\s+isolation\\s+level\\s+(.*?)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONNECT_USER = Pattern.compile("connect\\s+(\\S+)/(\\S+)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern SAVEPOINT = Pattern.compile("savepoint\\s+(\\S+)\\s*", Pattern.CASE_INSENSITIVE);

    /** Runs a session statement that HSQLDB doesn't take as it is; false for any other SQL. */
    private boolean sessionStatement(String sql) throws SQLException
    {
        Matcher m;
        if ((m = AUTOCOMMIT.matcher(sql)).matches())
        {
            conn.setAutoCommit(Boolean.parseBoolean(m.group(1)));
        }
        else if ((m = TIMEOUT.matcher(sql)).matches())
        {
            queryTimeout = Integer.parseInt(m.group(1));
        }
        else if ((m = EXPLAIN.matcher(sql)).matches())
        {
            explain = m.group(1).equalsIgnoreCase("on");
        }
        else if ((m = ISOLATION.matcher(sql)).matches())
        {
            String level = m.group(1).toUpperCase().replaceAll("\\s+", " ");
            conn.setTransactionIsolation(level.equals("SERIALIZABLE") ? Connection.TRANSACTION_SERIALIZABLE
                : level.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
                : level.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
                : Connection.TRANSACTION_READ_COMMITTED);
        }
        else if ((m = CONNECT_USER.matcher(sql)).matches())
        {
            Connection c = server.open(database, m.group(1).toUpperCase(), m.group(2).toUpperCase());
            c.setAutoCommit(conn.getAutoCommit());
            conn.close();
            conn = c;
            user = m.group(1).toUpperCase();
        }
        else
        {
            return false;
        }
        return true;
    }

    /** nativeSQL turns {call p(...)} into execute p(...); HSQLDB calls it with CALL. */
    private static String translate(String sql)
    {
        String s = sql.trim();
        return s.regionMatches(true, 0, "execute ", 0, 8) ? "CALL " + s.substring(8) : s;
    }

    private void execute(Wire.In req, Wire.Out rep) throws SQLException
    {
        String sql = null;
        int id = 0, fetch = 4096;
        while (req.next())
        {
            if (req.code == 1683180884) sql = req.str();
            else if (req.code == 1683179844) id = (int) req.i64();
            else if (req.code == ROWS) fetch = (int) req.i64();
        }
        if (sessionStatement(sql))
        {
            rep.longItem(COUNT, 0).result(OK, 0);
            return;
        }
        try (Statement st = conn.createStatement())
        {
            st.setQueryTimeout(queryTimeout);
            if (!st.execute(translate(sql)))
            {
                Matcher m = SAVEPOINT.matcher(sql);
                if (id > 0 && m.matches())
                {
                    Stmt s = new Stmt();
                    s.savepoint = m.group(1);
                    stmts.put(id, s);
                }
                rep.longItem(COUNT, Math.max(st.getUpdateCount(), 0)).result(OK, 0);
                return;
            }
            ResultSet rs = st.getResultSet();
            if (id == 0)
            {
                rep.longItem(COLUMNS, rs.getMetaData().getColumnCount());
                return;
            }
            Stmt s = new Stmt();
            s.types = columns(rs.getMetaData(), rep, COLUMNS);
            s.rows = materialize(rs, s.types);
            stmts.put(id, s);
            if (explain) plan(sql, rep);
            rows(s, fetch, rep);
        }
    }

    private void plan(String sql, Wire.Out rep) throws SQLException
    {
        StringBuilder p = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN PLAN FOR " + sql))
        {
            while (rs.next()) p.append(rs.getString(1)).append('\n');
        }
        byte[] v = (p + "\0").getBytes();
        rep.item(PLAN, Wire.K_STR).i64(v.length).raw(v).align(8);
    }

    private void prepare(Wire.In req, Wire.Out rep) throws SQLException
    {
        String sql = null;
        int id = 0;
        while (req.next())
        {
            if (req.code == 1884507476) sql = req.str();
            else if (req.code == 1884506436) id = (int) req.i64();
        }
        Stmt s = new Stmt();
        String hsql = translate(sql);
        s.ps = hsql.startsWith("CALL ") ? conn.prepareCall(hsql) : conn.prepareStatement(hsql);
        stmts.put(id, s);
        rep.longItem(PARAMS, s.ps.getParameterMetaData().getParameterCount());
        ResultSetMetaData md = s.ps.getMetaData();
        if (md != null && md.getColumnCount() > 0)
        {
            s.isQuery = true;
            s.types = columns(md, rep, PREP_COLUMNS);
        }
        rep.result(OK, 0);
    }

    private void executePrepared(Wire.In req, Wire.Out rep) throws SQLException
    {
        Stmt s = null;
        int fetch = 4096;
        List<Object[]> bound = new ArrayList<>();
        while (req.next())
        {
            switch (req.code)
            {
                case 1699957060:
                    s = stmts.get((int) req.i64());
                    if (s == null || s.ps == null) throw new SQLException("statement is not prepared", "HY010", -1001);
                    break;
                case ROWS:
                    fetch = (int) req.i64();
                    break;
                case 1699758848:
                    req.pos += 8;
                    s.params = new short[req.i16()][7];
                    for (short[] d : s.params)
                        for (int k = 0; k < 7; k++) d[k] = req.i16();
                    break;
                case 1699759104:
                    req.pos += 8;
                    Object[] row = new Object[req.i16()];
                    for (int i = 0; i < row.length; i++)
                    {
                        req.pos += 2;
                        row[i] = Values.read(req, s.params[i][1]);
                    }
                    bound.add(row);
                    break;
                default:
                    break;
            }
        }
        PreparedStatement ps = s.ps;
        ps.setQueryTimeout(queryTimeout);
        if (s.isQuery)
        {
            if (!bound.isEmpty()) bind(s, bound.get(0));
            try (ResultSet rs = ps.executeQuery())
            {
                s.rows = materialize(rs, s.types);
            }
            s.next = 0;
            rep.longItem(EXEC_ROWS, 0);
            rows(s, fetch, rep);
            return;
        }
        if (ps instanceof CallableStatement)
        {
            if (!bound.isEmpty()) bind(s, bound.get(0));
            ps.execute();
            rep.longItem(EXEC_ROWS, Math.max(ps.getUpdateCount(), 0));
            Values.outParams((CallableStatement) ps, s.params, rep);
        }
        else if (bound.size() > 1)
        {
            for (Object[] row : bound)
            {
                bind(s, row);
                ps.addBatch();
            }
            for (int n : ps.executeBatch()) rep.longItem(EXEC_ROWS, Math.max(n, 0));
        }
        else
        {
            if (!bound.isEmpty()) bind(s, bound.get(0));
            rep.longItem(EXEC_ROWS, ps.executeUpdate());
        }
        rep.result(OK, 0);
    }

    private void bind(Stmt s, Object[] row) throws SQLException
    {
        ParameterMetaData pmd = s.ps.getParameterMetaData();
        for (int i = 0; i < row.length; i++)
        {
            int mode = s.params[i][6];
            if (mode == ParameterMetaData.parameterModeOut || mode == ParameterMetaData.parameterModeInOut)
            {
                ((CallableStatement) s.ps).registerOutParameter(i + 1, pmd.getParameterType(i + 1));
                if (mode == ParameterMetaData.parameterModeOut) continue;
            }
            Values.bind(s.ps, pmd, i + 1, s.params[i][1], row[i]);
        }
    }

    private void fetch(Wire.In req, Wire.Out rep) throws SQLException
    {
        Stmt s = null;
        int count = 0;
        while (req.next())
        {
            if (req.code == 1716734276) s = stmts.get((int) req.i64());
            else if (req.code == ROWS) count = (int) req.i64();
        }
        if (s == null || s.rows == null) throw new SQLException("no open cursor", "24000", -1002);
        rows(s, count, rep);
    }

    /** Sends at most count rows of s, then whether more are left. */
    private void rows(Stmt s, int count, Wire.Out rep)
    {
        int n = Math.min(count, s.rows.size() - s.next);
        rep.longItem(ROWS, n);
        for (int i = 0; i < n; i++, s.next++)
        {
            rep.item(ROW, Wire.K_LONG2).i64(s.next + 1);
            Object[] row = s.rows.get(s.next);
            for (int c = 0; c < row.length; c++) Values.write(rep, s.types[c], row[c]);
        }
        rep.result(s.next < s.rows.size() ? MORE_ROWS : LAST_ROWS, 0);
    }

    private void free(Wire.In req, Wire.Out rep) throws SQLException
    {
        req.next();
        int how = req.code, id = (int) req.i64();
        Stmt s = stmts.get(id);
        if (s != null && how == 1799571780)
        {
            s.rows = null;
        }
        else if (s != null && how == 1799637316)
        {
            stmts.remove(id);
            if (s.savepoint != null)
            {
                try (Statement st = conn.createStatement())
                {
                    st.execute("RELEASE SAVEPOINT " + s.savepoint);
                }
            }
            if (s.ps != null) s.ps.close();
        }
        rep.result(OK, 0);
    }

    /** Column descriptions in the order cmProtocolTCP.getMetaData reads them; returns the driver type codes. */
    private static int[] columns(ResultSetMetaData md, Wire.Out rep, int code) throws SQLException
    {
        int n = md.getColumnCount();
        int[] types = new int[n];
        rep.longItem(code, n);
        for (int i = 1; i <= n; i++)
        {
            types[i - 1] = Values.driverType(md.getColumnType(i), md.getPrecision(i));
            byte[] name = md.getColumnLabel(i).getBytes(StandardCharsets.UTF_8);
            rep.item(1131375940, Wire.K_STR).i64(name.length).raw(name).align(8);
            long[] fields = {types[i - 1], 0, 0, md.getPrecision(i), md.getScale(i), md.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : 1};
            for (long f : fields) rep.item(1131376708, Wire.K_LONG).i64(f);
        }
        return types;
    }

    private static List<Object[]> materialize(ResultSet rs, int[] types) throws SQLException
    {
        List<Object[]> rows = new ArrayList<>();
        while (rs.next())
        {
            Object[] row = new Object[types.length];
            for (int c = 0; c < types.length; c++) row[c] = Values.convert(rs.getObject(c + 1), types[c]);
            rows.add(row);
        }
        return rows;
    }

    private void xa(Wire.In req, Wire.Out rep) throws SQLException
    {
        int func = 0, gl = 0;
        long formatId = 0;
        byte[] gtrid = null, bqual = null;
        while (req.next())
        {
            switch (req.code)
            {
                case 2017872196: func = req.i32(); break;
                case 2019050566: formatId = req.i64(); break;
                case 2019050567: gl = (int) req.i64(); break;
                case 2019050564:
                    byte[] ids = req.blob();
                    gtrid = java.util.Arrays.copyOfRange(ids, 0, gl);
                    bqual = java.util.Arrays.copyOfRange(ids, gl, ids.length);
                    break;
                default: break;
            }
        }
        if (func == XA_RECOVER)
        {
            recover(rep);
            return;
        }
        rep.item(XA_RET, Wire.K_INT).i32E(xaCall(func, formatId, gtrid, bqual)).i32(0);
    }

    private int xaCall(int func, long formatId, byte[] gtrid, byte[] bqual) throws SQLException
    {
        synchronized (server.branches)
        {
            String k = formatId + ":" + java.util.Arrays.toString(gtrid) + ":" + java.util.Arrays.toString(bqual);
            Branch b = server.branches.get(k);
            if (func == XA_START)
            {
                if (b != null) return XAER_DUPID;
                conn.setAutoCommit(false);
                branch = new Branch(formatId, gtrid, bqual, conn);
                server.branches.put(k, branch);
                return 0;
            }
            if (b == null) return XAER_NOTA;
            switch (func)
            {
                case XA_END:
                    if (b != branch) return XAER_PROTO;
                    branch = null;
                    conn = server.open(database, user, password);
                    conn.setAutoCommit(false);
                    return 0;
                case XA_PREPARE:
                    if (b == branch) return XAER_PROTO;
                    b.prepared = true;
                    return 0;
                case XA_COMMIT:
                case XA_ROLLBACK:
                    if (b == branch) return XAER_PROTO;
                    if (func == XA_COMMIT) b.conn.commit();
                    else b.conn.rollback();
                    b.conn.close();
                    server.branches.remove(k);
                    return 0;
                case XA_FORGET:
                    server.branches.remove(k);
                    return 0;
                default:
                    return XAER_PROTO;
            }
        }
    }

    /** The prepared branches, in the layout cmProtocolTCP.readXID reads, back to back. */
    private void recover(Wire.Out rep)
    {
        List<Branch> list = new ArrayList<>();
        synchronized (server.branches)
        {
            for (Branch b : server.branches.values()) if (b.prepared) list.add(b);
        }
        rep.item(XA_RET, Wire.K_INT).i32(list.size()).i32(0);
        for (Branch b : list)
        {
            rep.i32(2019050566).i32(Wire.K_LONG2).i64(b.formatId);
            rep.i32(2019050567).i32(Wire.K_LONG2).i64(b.gtrid.length);
            rep.i32(2019050562).i32(Wire.K_LONG2).i64(b.bqual.length);
            rep.i32(2019050564).i32(Wire.K_BIN).i64(b.gtrid.length + b.bqual.length);
            rep.raw(b.gtrid).raw(b.bqual);
        }
    }
}
