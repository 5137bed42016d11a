/*
 * Implements a JDBC driver's wire protocol over one TCP socket: the constructor connects,
 * exchanges a one-byte probe, handshakes and logs in, and later calls run statements, fetches, XA
 * requests and pings. Most requests reset the shared input and output streams, write a header
 * (protocol tag, packet type 1347571540, then 8 reserved bytes for body length, packet id and
 * sequence id), append tagged items, flush, and read one reply whose header tag must echo the
 * request's. Reply items are walked with readNext and getProtocol; afterExec turns execute and
 * prepare replies into result sets, counts or out values, and checkOk turns an error status into
 * an SQLException. Most I/O failures go through fireIOError, which alerts a pooled connection,
 * closes everything and throws SQLState 08S01. The two streams are shared by every request, so
 * requests must not overlap, and after disconnect or fatalClose the socket, streams, prop and
 * stmtId are null.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * This class has all connection-oriented protocol
 */
class cmProtocolTCP extends cmProtocol
{

    private int            hashCode = Integer.MIN_VALUE;

    /**
     * Reply stream: holds the last packet read, a read position and a last-use timestamp. It is
     * reset before most requests and is null after disconnect or fatalClose.
     */
    private TelvirelInputStream  ispIn    = null;

    /**
     * Request stream: packets are assembled here and sent by flush, and the id from getPackId is
     * passed to readFromSock to read the matching reply. Its timeStamp also feeds getIdleTime and
     * the error texts.
     */
    private TelvirelOutputStream ispOut   = null;

    /**
     * A null socket marks the connection as closed; close, disconnect, execDirect, fatalClose and
     * isClosed test it before touching the streams.
     */
    protected Socket       ispSocket = null;

    /**
     * Opens the TCP connection and logs in. Order matters: socket options are set only after
     * connect, the one-byte pingIDC exchange must precede the first framed packet, and handshake
     * must precede connect. Host and port come from serverName (default localhost) and portNumber
     * (default 20300). A non-numeric port, a failed socket connect (including a timeout) or a
     * failed pingIDC throws SQLState 08001. Any failure closes the socket and leaves ispSocket
     * null.
     */
    cmProtocolTCP(Properties p) throws SQLException
    {
        prop = p;
        // serverName and portNumber fall back to defaults; portNumber stays a string until
        // parseInt in the connect call below.
        String host = p.getProperty("serverName", "localhost");
        String sport = p.getProperty("portNumber", "20300");

        try
        {
            ispSocket = new Socket();
            // The connect timeout is DriverManager's login timeout in seconds times 1000, so 5
            // gives 5000 ms; a login timeout of 0 passes 0, which Socket.connect treats as waiting
            // without limit.
            ispSocket.connect(new InetSocketAddress(host,
                                                    Integer.parseInt(sport)),
                              DriverManager.getLoginTimeout() * 1000);

            try // select options put after connected
            {
                // The 64 KiB sizes are only requests; the OS may grant others, and a failure here
                // is swallowed so the connection goes on with the defaults.
                ispSocket.setReceiveBufferSize(65536);
                ispSocket.setSendBufferSize(65536);
                ispSocket.setTcpNoDelay(true);
            }
            catch (Exception e)
            {} // just ignore, if fail

            // Each stream is sized from the buffer size the socket reports, not from the 65536
            // requested above.
            ispIn = new TelvirelInputStream(ispSocket.getInputStream(),
                                            ispSocket.getReceiveBufferSize());
            ispOut = new TelvirelOutputStream(ispSocket.getOutputStream(),
                                              ispSocket.getSendBufferSize());

            // On failure fatalClose already nulls the socket, so when this SQLException reaches
            // the catch below, the second fatalClose returns at once.
            if (!pingIDC()) {
                fatalClose();
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:This is NOT Telvirel Server "
                                       + host + ":"
                                       + sport, "08001");
            }

            // handshake and connect report all their errors as SQLException, and the catch below
            // closes the socket for them.
            handshake();
            // Missing user or password properties become empty strings; both values are
            // upper-cased before they are sent.
            connect(p.getProperty("user", "").toUpperCase(),
                    p.getProperty("password", "").toUpperCase());
        }
        catch (NumberFormatException e)
        {
            // parseInt runs after the unconnected Socket object is created, so the reference is
            // just dropped here without calling close.
            ispSocket = null;
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:Wrong port number:"
                                   + sport, "08001");
        }
        catch (SQLException e)
        {
            // Covers a failed probe, handshake or login; fatalClose releases the socket and
            // streams before the error is rethrown unchanged.
            fatalClose();
            throw e;
        }
        catch (IOException e)
        {
            try
            {
                // IOException from connect or from opening the socket streams; a close failure is
                // ignored so the 08001 error below is still thrown.
                ispSocket.close();
            }
            catch (IOException ce)
            {} // just ignore ...
            ispSocket = null;
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:Cannot make TCP/IP connect to: "
                                   + host + ":"
                                   + sport, "08001");
        }
    }

    /**
     * Reads every remaining item of a reply whose header the caller has already checked, updating
     * stmt as it goes. Returns 1 when stmt now has a result set to read, 0 for an update or
     * parameter count, and -1 when no item set a result, for example a reply holding only a status
     * item.
     */
    private int afterExec(TelvirelStatement stmt) throws SQLException {
        int ret = -1, rc, errorNo, count, colCount = 0;
        TelvirelResultSet rslt = null;
        StringBuffer msg;
        while (ispIn.readNext()) {
            switch (ispIn.getProtocol()) {
            // Result metadata: the column count comes first, then getMetaData reads that many
            // column descriptions into a new result set made for stmt.
            case 1682132051:
                colCount = (int) ispIn.readLong();
                rslt = new TelvirelResultSet(stmt);
                getMetaData(rslt.getTableMetaData(colCount), colCount);
                ret = 1;
                break;
            // Parameter count of a prepared statement; the cast assumes this tag only arrives for
            // a TelvirelPreparedStatement.
            case 1883458633:
                ret = 0;
                ((TelvirelPreparedStatement) stmt).setParamsCount((int) ispIn
                        .readLong());
                break;
            case 1699895123:
                // For a select the statement already holds its result set, so only its column
                // count is taken; otherwise the item carries a row count that is added to stmt.
                if (stmt.isSelect) {
                    rslt = stmt.getCurrentResultSet();
                    colCount = rslt.getTableMetaData().getColumnCount();
                    ret = 1;
                }
                else {
                    stmt.add(new Integer((int) ispIn.readLong()));
                    ret = 0;
                }
                break;
            case 1883458643:
                // Same as the metadata item above, but the result set is built from the prepared
                // statement together with the column count.
                colCount = (int) ispIn.readLong();
                rslt = new TelvirelResultSet((TelvirelPreparedStatement) stmt,
                        colCount);
                getMetaData(rslt.getTableMetaData(colCount), colCount);
                ret = 1;
                break;
            case 1884570189:
                // An item with one long payload that is read only to keep the read position in
                // step.
                ispIn.readLong();
                break;
            // This tag has no payload to read.
            case 1698909267:
                // do nothing
                break;
            case 1917143364:
                // Status item: the success code and the three fetch codes are each followed by 4
                // padding bytes. The fetch codes need rslt to have been set by an earlier item of
                // the same reply.
                rc = ispIn.readInt();
                switch (rc) {
                case 1917799263:
                    ispIn.skip(4);
                    break;
                case 1916883538:
                    break;
                case 1917604692:
                    rslt.setFetchComplete(true);
                    ispIn.skip(4);
                    break;
                case 1917865038:
                    rslt.setFetchComplete(false);
                    ispIn.skip(4);
                    break;
                case 1917013588:
                    // This code also marks stmt as a select before the result set is flagged as
                    // not yet complete.
                    stmt.isSelect = true;
                    rslt.setFetchComplete(false);
                    ispIn.skip(4);
                    break;
                default:
                    // Any other code is an error: the next int is a provisional error number, then
                    // items are scanned, error text appended to msg, until an error-number item
                    // replaces the number and ends the scan.
                    errorNo = ispIn.readInt();
                    msg = new StringBuffer();

                    while (ispIn.readNext()) {
                        if (ispIn.getProtocol() == 1917013343) {
                            errorNo = ispIn.readInt();
                            break;
                        }
                        else if (ispIn.getProtocol() == 1917670215) {
                            msg.append(ispIn.readString());
                        }
                    }
                    switch (errorNo) {
                    // Error number -1 is not thrown: the text becomes an ABCheckResultSet added to
                    // stmt, returnStatementId gets the statement id, and afterExec returns 1 at
                    // once, reading no further items.
                    case -1:
                        rslt = new ABCheckResultSet(msg
                                .toString());
                        returnStatementId(stmt.getStatementId());
                        stmt.addResultSet(rslt);
                        ret = 1;
                        return ret;
                    default:
                        // Other errors carry SQLState HY000 with the server's number as vendor
                        // code.
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                               + " ERROR:"
                                               + msg.toString(), "HY000",
                                                                   errorNo);
                    }
                }
                break;
            case 1716672339:
                // A batch of rows: the count becomes the result set's fetch size and readRow
                // decodes that many rows with the current result set's column count; a count of 0
                // reads no rows.
                int rowToFetch = (int) ispIn.readLong();
                rslt = stmt.getCurrentResultSet();
                colCount = rslt.getTableMetaData().getColumnCount();
                rslt.setFetchSize(rowToFetch);
                for (int i = 1; i <= rowToFetch; i++)
                {
                    readRow(colCount, rslt);
                }
                ret = 1;
                break;
            case 1699696640:
                // Out parameter values; the cast assumes the reply belongs to a
                // TelvirelCallableStatement.
                bindOutParam((TelvirelCallableStatement) stmt);
                break;
            case 1682132558:
                ispIn.readLong();
                break;
            case 1717063753:
                // The plan text is stored on the statement's current result set, which must
                // already exist.
                String plan = ispIn.readStringWithNTS();
                rslt = stmt.getCurrentResultSet();
                rslt.setExplainPlan(plan);
                break;
            case 1683117907:
            case 1884444499:
                // Both tags carry an affected-row count: stmt is marked as not a select, the count
                // is added to it and the result becomes 0.
                stmt.isSelect = false;
                count = (int) ispIn.readLong();
                stmt.add(new Integer(count));
                ret = 0;
                break;
            case 1934643796:
                // A message pushed by the server mid-reply: its text goes to standard error, an
                // acknowledgement with the same tag is sent, and the next packet is read into
                // ispIn so the loop goes on with its items.
                System.err.print(ispIn.readString());
                ispOut.reset();
                ispOut.writeProtocol(1934643796);
                ispOut.writeType(1347571540);
                ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

                try
                {
                    ispOut.flush();
                    ispIn.readFromSock(ispOut.getPackId());
                }
                catch (IOException e)
                {
                    // fireIOError always throws, so the break below runs only when the exchange
                    // succeeded.
                    fireIOError(e);
                }
                break;
            default:
                // Any tag not listed aborts with a plain SQLException that has no SQLState.
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:NO HANDLE _AFTEREXEC_BUFFER");
            }
        }
        return ret;
    }

    /**
     * Copies OUT parameter values from the reply into stmt.cData. Each entry holds a parameter
     * number at a 2-byte boundary, a size and a type id, followed by the value at the next 8-byte
     * boundary. The size is used only for SQL_BYTES; an unknown type throws with SQLState 08S01.
     */
    private void bindOutParam(TelvirelCallableStatement stmt) throws SQLException
    {
        int len, type;
        // cData is the statement's own row object, so each setOut call below stores straight into
        // stmt.
        ColumnDataRow cData = stmt.cData;
        ispIn.skip(2 * 4); // result, out_col_count
        // The number of out entries that follow; 0 leaves every parameter untouched.
        int outColCount = ispIn.readShort();  

        for (int i = 1; i <= outColCount; i++)
        {
            // align to 2 bytes before the parameter number
            ispIn.pos += ispIn.pos & 1;
            // The parameter number read from the reply picks the ColumnData that receives this
            // entry's value.
            ColumnData cd = cData.at(ispIn.readShort());
            len = ispIn.readShort(); // _COL_SIZE
            type = ispIn.readShort(); // _COL_TYPE_ID
            // The reply's type id replaces the column's type before the value is decoded by the
            // switch below.
            cd._COL_TYPE_ID = type;
            ispIn.allign8();
            switch (type)
            {
                case TelvirelTypes.SQL_BIGINT:
                    // Unlike readRow, DECIMAL, FLOAT and NUMERIC out values are all decoded with
                    // readSQL_FLOAT here.
                    cd.setOut(ispIn.readLongE());
                    break;
                case TelvirelTypes.SQL_DECIMAL:
                    cd.setOut(ispIn.readSQL_FLOAT());
                    break;
                case TelvirelTypes.SQL_FLOAT:
                    cd.setOut(ispIn.readSQL_FLOAT());
                    break;
                case TelvirelTypes.SQL_INTEGER:
                    cd.setOut(ispIn.readIntE());
                    break;
                case TelvirelTypes.SQL_NUMERIC:
                    cd.setOut(ispIn.readSQL_FLOAT());
                    break;
                case TelvirelTypes.SQL_REAL:
                    cd.setOut(ispIn.readFloat());
                    break;
                case TelvirelTypes.SQL_SMALLINT:
                    cd.setOut(ispIn.readShortE());
                    break;
                case TelvirelTypes.SQL_DATE:
                    // readTimestamp aligns to 4 bytes on its own and returns null for the
                    // null-date marker.
                    cd.setOut(readTimestamp());
                    break;
                case TelvirelTypes.SQL_TIMEINTERVAL:
                    cd.setOut(new Double(ispIn.readSQL_TIMEINTERVAL()));
                    break;
                case TelvirelTypes.SQL_CHAR:
                    cd.setOut(ispIn.readSQL_CHAR(charSetStr));
                    break;
                case TelvirelTypes.SQL_VARCHAR:
                    cd.setOut(ispIn.readSQL_CHAR(charSetStr));
                    break;
                case TelvirelTypes.SQL_CLOB:
                    cd.setOut(ispIn.readSQL_CHAR(charSetStr));
                    break;
                case TelvirelTypes.SQL_BINARY:
                    cd.setOut(ispIn.readSQL_BINARY());
                    break;
                case TelvirelTypes.SQL_DOUBLE:
                    cd.setOut(ispIn.readDouble());
                    break;
                case TelvirelTypes.SQL_NULL:
                    cd.setOut(ispIn.readSQL_NULL());
                    break;
                case TelvirelTypes.SQL_NIBBLE:
                    cd.setOut(ispIn.readSQL_NIBBLE());
                    break;
                case TelvirelTypes.SQL_BYTES:
                    // len, the entry's size field, is the byte count for this type only.
                    cd.setOut(ispIn.readSQL_BYTES(len));
                    break;
                case TelvirelTypes.SQL_GEOMETRY:
                    // readSQL_GEOMETRY reads its own 48-byte header and gives null for the empty
                    // shape types.
                    cd.setOut(readSQL_GEOMETRY());
                    break;
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:Illegal TelvirelTypes",
                                           "08S01",
                                           0);
            }
        }
    }

    /**
     * The one-argument form adds no text before the server's error text.
     */
    private void checkOk(int rc) throws SQLException {
        checkOk(rc, "");
    }

    /**
     * Returns normally only for the success code 1917799263, after skipping its 4 padding bytes.
     * Any other code is an error: the next int is a provisional error number, then items are
     * scanned, error text appended after msg, until an error-number item replaces it; HY000 is
     * then thrown with that vendor code. connect passes a space and the user name as msg.
     */
    private final void checkOk(int rc, String msg) throws SQLException {
        if (rc == 1917799263)
        {
            ispIn.skip(4); // for Align.
        }
        else
        {
            int errorNo = ispIn.readInt();
            while (ispIn.readNext())
            {
                if (ispIn.getProtocol() == 1917013343)
                {
                    errorNo = ispIn.readInt();
                    break;
                }
                else if (ispIn.getProtocol() == 1917670215)
                {
                    msg += ispIn.readString();
                }
            }
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:"
                                   + msg, "HY000", errorNo);
        }
    }

    /**
     * Asks the server to free statement id, written under the item tag passed as uniqueid. No
     * socket or a negative id sends nothing; an IOException is swallowed here, so close returns
     * normally and leaves the socket open.
     */
    void close(int id, int uniqueid) throws SQLException
    {
        if (ispSocket == null || id < 0)
            return;
        try
        {
            ispIn.reset();
            ispOut.reset();
            ispOut.writeProtocol(1179796805);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID
            ispOut.writeProtocol(uniqueid);
            ispOut.writeType(1431064135);
            ispOut.writeLong(id); // id, opt
            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());
            // The reply header must echo the request's tag; anything else is a protocol error with
            // SQLState 08S01.
            if (ispIn.getProtocol() != 1179796805)
            {
                ispIn.reset();
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmFREE_PROTOCOL => "
                                       + cmProtocol.protocolToString(ispIn.getProtocol()),
                                       "08S01",
                                       0);
            }
            ispIn.readNext();
            // The reply's first item is a status code that checkOk checks; on error it throws
            // HY000.
            checkOk(ispIn.readInt());
        }
        catch (IOException e)
        {}
    }

    /**
     * Sends the login request and applies the server's reply items: version string, output buffer
     * size, byte order, character set and status. Always returns 0; every failure is thrown, with
     * IOException mapped to 08S01 rather than passed to fireIOError.
     */
    final int connect(String user, String passwd) throws SQLException
    {
        try
        {
            ispOut.reset();
            ispOut.writeProtocol(1129270862);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(1666598226);
            ispOut.writeType(1431064135);
            // writeVersion sends the three numbers 4, 5 and 1 in this item.
            ispOut.writeVersion((short) 4, (short) 5, 1);

            ispOut.writeProtocol(1665354825);
            // Strings here are encoded with the charSetStr held before the reply's character-set
            // item updates it.
            ispOut.writeString("JDBC", charSetStr);

            ispOut.writeProtocol(1665417806);
            // databaseName defaults to mydb when the property is missing.
            ispOut.writeString(prop.getProperty("databaseName", "mydb"),
                                charSetStr);
            ispOut.writeProtocol(1666536274);
            ispOut.writeString(user, charSetStr);

            ispOut.writeProtocol(1666209604);
            ispOut.writeString(passwd, charSetStr);

            ispOut.writeProtocol(1666469204);
            ispOut.writeType(1431064135);
            // The last item is a single long of 0.
            ispOut.writeLong(0L);

            ispOut.flush();
            // No packet id is given here, as in handshake, which also runs before any statement.
            ispIn.readFromSock();

            if (ispIn.getProtocol() != 1129270862)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmCONNECT_PROTOCOL => "
                                       + cmProtocol.protocolToString(ispIn.getProtocol()),
                                       "08S01",
                                       0);
            }
            while (ispIn.readNext())
            {
                switch (ispIn.getProtocol())
                {

                    case 1666598226 :
                        // Built as major.minor.build from two shorts and an int; for example 7, 2
                        // and 3 give "7.2.3".
                        versionString =
                            new StringBuffer().append(String.valueOf(ispIn.readShort())).append('.')
                                .append(String.valueOf(ispIn.readShort()))
                                .append('.')
                                .append(String.valueOf(ispIn.readInt())).toString();
                        break;
                    case 1917670215 :
                        // Text items are passed over without reading their string.
                        break;
                    case 1665291590:
                        // The server's long value, narrowed to int, sets the size the output
                        // buffer is made ready for.
                        ispOut.sureBufSize((int) ispIn.readLong());
                        break;
                    case 1665483844 :
                        // 1 means big-endian and any other value little-endian; both streams
                        // switch at once, so every later read and write uses the server's order.
                        isBigEndian = (ispIn.readLong() == 1);
                        ispIn.isBigEndian = isBigEndian;
                        ispOut.isBigEndian = isBigEndian;
                        break;
                    case 1665355092:
                        ispIn.readLong();
                        break;
                    case 1666403916 :
                        // A set encoding property overrides the server's character set name; the
                        // server string is read either way, as the default argument, which keeps
                        // the read position in step.
                        setCharSetCode(this.prop.getProperty("encoding",
                                ispIn.readString()));
                        break;
                    case 1917143364 :
                        // A failed login throws HY000 with the user name before the server's text.
                        checkOk(ispIn.readInt(), new StringBuffer().append(" ")
                                .append(user)
                                .toString());
                        break;
                    default :
                        // Any other item aborts login with SQLState 08S01 and the tag both as a
                        // number and as its text form.
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                               + " ERROR:Not HANDLE cmPROTOL:"
                                               + ispIn.getProtocol()
                                               + cmProtocol.protocolToString(ispIn.getProtocol()),
                                               "08S01",
                                               0);
                }
            }
        }
        catch (IOException e)
        {
            // The constructor's SQLException catch then calls fatalClose, so a failed login leaves
            // no open socket.
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:"
                                   + e.getMessage(), "08S01", 0);
        }
        return 0;
    }

    /**
     * Sends a header-only packet and closes the socket without waiting for a reply. The finally
     * block always nulls the socket, streams, prop and stmtId, so later calls find the connection
     * closed.
     */
    void disconnect() throws SQLException
    {
        if (ispSocket == null) return;
        try
        {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1145652046);
            ispOut.writeType(1347571540);

            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID
            ispOut.flush();
            // Closing the socket right after flush means no reply to the packet is read.
            ispSocket.close();
        }
        catch (IOException e)
        {
            fatalClose(); // the socket is closed all the same
        }
        finally
        {
            ispSocket = null;
            ispOut = null;
            ispIn = null;
            prop = null;
            stmtId = null;
        }
    }

    /**
     * Runs sql with no statement id and returns its affected-row count; with no socket it returns
     * 0 and sends nothing. An unexpected reply item means the SQL did something other than an
     * update and is thrown as HY000.
     */
    int execDirect(String sql) throws SQLException
    {
        int errorNo = 0, ret = -1, count = 0;
        StringBuffer msg;

        if (ispSocket == null)
        {
            return 0;
        }
        try
        {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1162103122);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(1683180884);
            ispOut.writeString(sql, charSetStr);

            ispOut.writeProtocol(1683179844);
            ispOut.writeType(1431064135);
            // Writes 0 in the id item where execSQL writes a new statement id.
            ispOut.writeLong(0);
            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());

            // The error text carries the request time, the connection's hash code, the SQL and a
            // dump of the reply for diagnosis.
            if (ispIn.getProtocol() != 1162103122)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol =>  cmEXECDIRECT_PROTOCOL :"
                                       + cmProtocol.protocolToString(ispIn.getProtocol())
                                       + "\ntime:"
                                       + new Timestamp(ispOut.timeStamp).toString()
                                       + " con:"
                                       + this.hashCode()
                                       + "\n DIRECT_SQL: "
                                       + sql
                                       + "\n DUMP###>: "
                                       + ispIn.toString(), "08S01", 0);
            }
            msg = new StringBuffer();
            while (ispIn.readNext())
            {
                switch (ispIn.getProtocol())
                {
                    case 1683117907:
                        count = (int) ispIn.readLong();
                        break;
                    case 1682132558:
                        ispIn.readLong();
                        break;
                    case 1917143364:
                        // ret keeps the last status code; unlisted codes read nothing more here.
                        ret = ispIn.readInt();
                        switch (ret)
                        {
                            case 1917799263 :
                                ispIn.skip(4);
                                break;
                            case 1917013343 :
                                // This code is followed by the error number used as vendor code in
                                // the exception below.
                                errorNo = ispIn.readInt();
                                break;
                            case 1917013588 :
                            case 1917604692 :
                            case 1917865038 :
                                // don't warning..skip
                                ispIn.skip(4);
                                break;
                        }
                        break;
                    case 1917670215:
                        // Error text is collected across items and used only if the final status
                        // is not success.
                        msg.append(ispIn.readString());
                        break;
                    default:
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                               + " ERROR:Tnis isn't update statement: "
                                               + sql, "HY000", errorNo);
                }
            }
            // Only a final success status ends normally; a reply with no status item leaves ret at
            // -1 and throws, with errorNo 0 unless an error number was read.
            if (ret != 1917799263)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:"
                                       + msg.toString(), "HY000", errorNo);
            }
        }
        catch (IOException e)
        {
            fireIOError(e);
        }
        // Reached only without an I/O error, since fireIOError always throws.
        return count;
    }

    /**
     * Asks the server for the next fetchSize rows of statement id and reads reply packets until
     * that many rows have come or a status ends the fetch. For example, fetch size 100 answered by
     * batches of 60 and 40 reads two packets. A fetch size of 0 or less sends the request but
     * reads no reply.
     */
    void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException
    {
        int rc, rowToFetch, fetchSize = rslt.getFetchSize();

        // The request is built outside the try, so only flush and the reads below can raise
        // IOException.
        ispOut.reset();
        ispOut.writeProtocol(1179927368);

        ispOut.writeType(1347571540);
        ispOut.skip(8);
        ispOut.writeProtocol(1716734276);
        ispOut.writeType(1431064135);
        ispOut.writeLong(id);
        ispOut.writeProtocol(1716672339);
        ispOut.writeType(1431064135);
        ispOut.writeLong(fetchSize); // reqRowCount
        try
        {
            // ispIn is reset once; each pass of the loop reads a fresh packet into it.
            ispIn.reset();
            ispOut.flush();
            while (fetchSize > 0)
            {
                // Every extra packet is read under the same request's packet id.
                ispIn.readFromSock(ispOut.getPackId());
                if (ispIn.getProtocol() != 1179927368)
                {
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:invalid protocol : cmFETCH_PROTOCOL =>"
                                           + cmProtocol.protocolToString(ispIn.getProtocol()),
                                           "08S01",
                                           0);
                }

                while (ispIn.readNext())
                {
                    switch (ispIn.getProtocol())
                    {
                        case 1716672339:
                            rowToFetch = (int) ispIn.readLong();
                            // The remaining count drops by each batch, so the outer loop ends once
                            // all requested rows have arrived.
                            fetchSize -= rowToFetch;
                            for (int i = 1; i <= rowToFetch; i++)
                            {
                                readRow(colCount, rslt);
                            }
                            break;
                        case 1717063753:
                            String plan = ispIn.readStringWithNTS();
                            rslt.setExplainPlan(plan);
                            break;
                        case 1917143364:
                            rc = ispIn.readInt();
                            switch (rc)
                            {
                                // This code ends the fetch without marking the result set
                                // complete.
                                case 1917865038 :
                                    fetchSize = 0;
                                    ispIn.skip(4); // for Align.
                                    break;
                                case 1917013588 :
                                    ispIn.skip(4); // for Align.
                                    break;
                                case 1917604692 :
                                    // This code ends the fetch and marks the result set complete,
                                    // so no further fetch is needed.
                                    fetchSize = 0;
                                    rslt.setFetchComplete(true);
                                    ispIn.skip(4);
                                    break;
                                default :
                                    // checkOk returns only for the success code, after which
                                    // reading goes on; any other code throws HY000.
                                    checkOk(rc);
                                    break;
                            }
                            break;
                        default :
                            // Any unlisted item tag aborts the fetch with a plain SQLException.
                            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                                   + " ERROR:NO HANDLE _EXEC_FETCH_LOST_BUFFER");
                    }
                }
            }
        }
        catch (IOException e)
        {
            fireIOError(e);
        }
    }

    /**
     * Executes a prepared statement, sending its bound rows over as many request packets as the
     * output buffer needs. Each packet carries the statement id, the fetch size for a select, a
     * row-count slot patched after writing, parameter metadata when it changed, and as many rows
     * as fit; afterExec decodes each reply and the last one's result is returned.
     */
    int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {
        int ret = -1, mark, id = -1;
        // rowsCount counts the bound rows not yet sent and drives the outer loop.
        int rowsCount = stmt.getRowsCount();

        do
        {
            int rowsBacket = 0;
            try
            {
                ispOut.reset();
                ispIn.reset();

                ispOut.writeProtocol(1163412803);
                ispOut.writeType(1347571540);
                ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

                ispOut.writeProtocol(1699957060);
                ispOut.writeType(1431064135);
                id = stmt.getStatementId();
                ispOut.writeLong(id); // id, opt
                if (stmt.isSelect)
                {
                    ispOut.writeProtocol(1716672339);
                    ispOut.writeType(1431064135);
                    ispOut.writeLong(stmt.getFetchSize()); // user fetch size
                }

                ispOut.writeProtocol(1699895123);
                ispOut.writeType(1431064135);
                // the row count is filled in once the bound rows are written
                mark = ispOut.count;
                // mark is the byte offset of this 8-byte slot; writeLongTo stores the real row
                // count there once the rows are written.
                ispOut.skip(8);

                if (stmt.getParamsCount() != 0)
                {
                    // Metadata goes out once after a change; the flag is cleared first, so later
                    // packets of the same run carry only rows.
                    if (stmt.isMetaChange)
                    {
                        stmt.isMetaChange= false;
                        writeParameterMetaData(stmt);
                    }
                    rowsBacket = 0;
                    while (rowsCount > 0)
                    {
                        // Stops adding rows once the estimated size of one row is at least the
                        // free space, leaving the rest for the next packet. With an estimate of
                        // 300 bytes, rows are written until 300 bytes or fewer remain.
                        if (stmt.getEstmateBufSize() >= ispOut.getFreeBufferSize())
                        {
                            break; // Exit Bind value write 
                        }
                        writeBindingValues(stmt);
                        --rowsCount;
                        rowsBacket++;
                    }
                }
                // With 5 rows of which 3 fit, this packet's slot gets 3 and the next pass sends
                // the other 2.
                ispOut.writeLongTo(mark, rowsBacket);

                ispOut.flush();

                ispIn.readFromSock(ispOut.getPackId());
                if (ispIn.getProtocol() != 1163412803)
                {
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:invalid protocol : cmERROR_PROTOCOL =>"
                                           + cmProtocol.protocolToString(ispIn.getProtocol()),
                                           "08S01",
                                           0);
                }

                // Each pass overwrites ret, so the method returns the result of the last packet's
                // reply.
                ret = afterExec(stmt);
            }
            catch (IOException e)
            {
                fireIOError(e);
            }
        }
        while (rowsCount > 0);

        return ret;
    }

    /**
     * Executes sql under a new statement id, also sending the statement's fetch size, and lets
     * afterExec decode the reply. On SQLException the id is given back when positive; an
     * IOException goes to fireIOError, whose SQLException this method's own catch clause below
     * does not catch, so that path skips returning the id.
     */
    int execSQL(TelvirelStatement stmt, String sql) throws SQLException {
        int ret = -1, id;

        id = stmt.newStatementId();
        try {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1162103122);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(1683180884);
            ispOut.writeString(sql, charSetStr);

            ispOut.writeProtocol(1683179844);
            ispOut.writeType(1431064135);
            // This id is also what afterExec passes to returnStatementId when the server reports
            // error -1.
            ispOut.writeLong(id);            
            ispOut.writeProtocol(1716672339);
            ispOut.writeType(1431064135);
            ispOut.writeLong(stmt.getFetchSize());
            
            ispOut.flush();

            ispIn.readFromSock(ispOut.getPackId());
            if (ispIn.getProtocol() != 1162103122)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmEXECDIRECT_PROTOCOL ==>"
                                       + cmProtocol.protocolToString(ispIn.getProtocol())
                                       + "\ntime:"
                                       + new Timestamp(ispOut.timeStamp).toString()
                                       + " con:"
                                       + this.hashCode()
                                       + "\n"
                                       + sql
                                       + "\n DUMP###>: "
                                       + ispIn.toString(), "08S01", 0);
            }
            ret = afterExec(stmt);
        }
        catch (IOException e) {
            fireIOError(e);
        }
        catch (SQLException e) {
            // Ids of 0 or less are not handed back.
            if (id > 0) returnStatementId(id);
            throw e;
        }

        return ret;
    }

    /**
     * Closes both streams and then the socket, ignoring each failure, and always nulls the shared
     * state; a second call returns at once because the socket is already null.
     */
    void fatalClose()
    {
        if (ispSocket == null)
        {
            return;
        }

        try
        {
            // Separate try blocks make sure a failing output close still lets the input stream and
            // the socket be closed.
            try
            {
                ispOut.close();
            }
            catch (IOException ioe)
            {}
            try
            {
                ispIn.close();
            }
            catch (IOException ioe)
            {}
            ispSocket.close();
        }
        catch (IOException e)
        {} // just ignore ...
        finally
        {
            ispSocket = null;
            ispOut = null;
            ispIn = null;
            prop = null;
            stmtId = null;
        }
    }

    /**
     * Turns an I/O failure into SQLState 08S01, notifies the pooled connection if there is one,
     * closes everything and throws; it never returns normally. A null message becomes "read time
     * out".
     */
    private final void fireIOError(IOException ioe) throws SQLException
    {
        String msg = ioe.getMessage();
        msg = (msg == null) ? "read time out" : msg;

        SQLException sex = new SQLException("Telvirel JDBC $Revision: 14502 $"
                                            + " ERROR:"
                                            + msg, "08S01", 0);

        if (pooledConnection != null)
        {
            // The pool is told before fatalClose runs, while this object still holds its state.
            pooledConnection.fireConnectionFatalError(sex);
        }
        fatalClose();
        throw sex;
    }
    
    public long getIdleTime()
    {
        // Milliseconds since the later of the two streams' timestamps; with out at 1000, in at
        // 1500 and now at 4000 it gives 2500. It needs open streams, which are null after a close.
        return System.currentTimeMillis() - (ispOut.timeStamp > ispIn.timeStamp ? ispOut.timeStamp : ispIn.timeStamp);
    }

    /**
     * Reads count column descriptions in order into tMetaData. Each field begins on an 8-byte
     * boundary with an 8-byte key that is skipped without checking, so the fields must come in
     * this exact order: a string decoded with charSetCode, then type, language, flags, precision,
     * scale and nullability, each a long narrowed to int.
     */
    private void getMetaData(TableMetaData tMetaData, int count) throws SQLException {
        for (int i = 0; i < count; i++) {
            ispIn.allign8();
            ispIn.skip(8); // COL_ID
            ColumnMetaData cmd = new ColumnMetaData(charSetCode, ispIn
                    .readSTRG());
            ispIn.allign8();
            ispIn.skip(8); // TYPE_ID
            cmd.setTYPE_ID((int) ispIn.readLong());
            ispIn.skip(8); // LANG_ID
            cmd.setLANG_ID((int) ispIn.readLong());
            ispIn.skip(8); // flag_id
            cmd.setFLAG_ID((int) ispIn.readLong());
            ispIn.skip(8); // PREC_ID
            cmd.setPREC_ID((int) ispIn.readLong());
            ispIn.skip(8); // SCAL_ID
            cmd.setSCAL_ID((int) ispIn.readLong());
            ispIn.skip(8); // NULL_ID
            cmd.setNULL_ID((int) ispIn.readLong());

            tMetaData.set(i, cmd);
        }
    }

    public int getSoTimeout() throws SocketException
    {
        // The value read is cached in ioTimeout, which ping(int) restores after a timed ping.
        ioTimeout = ispSocket.getSoTimeout();
        return ioTimeout;
    }

    /**
     * Sends a header-only packet and expects the same tag back followed by a status item for
     * checkOk. A wrong tag gives SQLState 08004 and an I/O failure 08S01; the constructor's catch
     * then closes the socket.
     */
    private void handshake() throws SQLException
    {
        try
        {
            ispOut.writeProtocol(1397051990); // cmHS_SVC_PROTOCOL
            ispOut.writeType(1347571540);

            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID
            ispOut.flush();
            // No packet id is passed here, since this is the first framed exchange of the
            // connection.
            ispIn.readFromSock();
            if (ispIn.getProtocol() != 1397051990)
            {
                ispIn.reset();
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmHS_SVC_PROTOCOL =>"
                                       + cmProtocol.protocolToString(ispIn.getProtocol()),
                                       "08004",
                                       0);
            }
            ispIn.readNext();
            checkOk(ispIn.readInt());
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:"
                                   + e.getMessage(), "08S01", 0);
        }
    }

    /**
     * Synchronized; a null socket means closed, otherwise a round-trip ping decides, so each call
     * sends a packet and may wait for the reply.
     */
    public synchronized boolean isClosed()
    {
        if (ispSocket != null)
        {
            return !ping();
        }
        else
        {
            return true;
        }
    }

    /**
     * Sends a header-only packet and returns true only when the reply header carries the same tag.
     * Any exception, including one from streams already nulled by a close, gives false instead of
     * being thrown.
     */
    public boolean ping()
    {
        try
        {
            ispOut.writeProtocol(1094929998);
            ispOut.writeType(1347571540);

            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID
            ispOut.flush();
            ispIn.readFromSock(ispOut.getPackId());
            return ispIn.getProtocol() == 1094929998;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns the round-trip time of a ping in milliseconds, or -1 when it fails. A positive
     * timeout is set on the socket for this ping only and ioTimeout is restored afterward; 0 or
     * less keeps the current one. With a 2000 ms limit and a reply after 35 ms it returns 35.
     */
    public int ping(int timeout)
    {
        long start = System.currentTimeMillis();
        int ret = -1;

        try
        {
            if (timeout > 0) ispSocket.setSoTimeout(timeout);
            ret = ping() ? (int) (System.currentTimeMillis() - start) : -1;
            if (timeout > 0) ispSocket.setSoTimeout(this.ioTimeout);
        } 
        catch (SocketException se) 
        {
            // If setting or restoring the timeout fails, the result is -1 even when the ping
            // itself succeeded.
            ret = -1;
        }
        return ret;
    }
    
    /**
     * Sends the single byte 1 and reads one byte back, whose value is not examined; true only when
     * both the write and the read complete without an exception.
     */
    boolean pingIDC()
    {
        try
        {
            byte[] sEndian = new byte[1];
            sEndian[0] = 1;
            ispOut.reset();
            ispOut.write(sEndian, 1);
            ispOut.flush();

            // SERVER ENDIAN
            byte[] b_proto_buffer = new byte[1];
            ispIn.read(b_proto_buffer, 0, 1);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Asks the server to list XA branch ids for rmid with function code 2 and the given flags, and
     * returns them. The reply's first int is the count and a negative count is thrown as that XA
     * error code. Any SQLException or IOException, including a wrong reply header, becomes
     * XAER_RMERR, and the connection is left open.
     */
    Xid[] processXArecover(int rmid, long flags) throws XAException
    {
        Xid[] recoverXID = new Xid[0];
        int ret = 0;
        try
        {
            ispOut.reset();
            ispIn.reset();
            ispOut.writeProtocol(1480672077);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(2017872196);
            ispOut.writeType(1397313108);
            ispOut.writeInt(2); // XA recover function
            // Each 4-byte int item is padded to the next 8-byte boundary before the next tag.
            ispOut.align8();

            ispOut.writeProtocol(2018658628);
            ispOut.writeType(1397313108);
            ispOut.writeInt(rmid);
            ispOut.align8();

            ispOut.writeProtocol(2017676884);
            ispOut.writeType(1397509703);
            // This item always carries the long 1024.
            ispOut.writeLong(1024L);

            ispOut.writeProtocol(2017872967);
            ispOut.writeType(1397509703);
            ispOut.writeLong(flags);

            ispOut.flush();
            ispIn.readFromSock(ispOut.getPackId());
            if (ispIn.getProtocol() != 1480672077)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmXA_PROTOCOL => "
                                       + cmProtocol.protocolToString(ispIn.getProtocol())); 
            }
            ispIn.readNext();
            ret = ispIn.readInt();
            if (ret >= 0)
            {
                recoverXID = new Xid[ret];
                ispIn.readInt(); // xa flag, not used
                // Slots fill from the end backward: a count of 3 puts the first Xid read at index
                // 2 and the last at index 0, so the array holds them in reverse reply order.
                for (int i = ret; i > 0; --i)
                {
                    recoverXID[--ret] = readXID();
                }
                return recoverXID;
            }
            else
            {
                throw new ABXAException(ret);
            }
        }
        catch (SQLException ioe)
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        catch (IOException ioe)
        { 
            throw new ABXAException(XAException.XAER_RMERR);
        }
    }

    /**
     * Sends XA function funcId for rmid, with an optional Xid and flags, and returns the server's
     * result. A status item goes through checkOk and leaves 0 on success; a result item sets the
     * return value via readIntE; an rmid item is read into the parameter without changing the
     * result. An unlisted first item also leaves 0.
     */
    int processXid(Xid id, int funcId, int rmid, long flags) throws SQLException
    {
        int ret = 0;
        try
        {
            ispOut.reset();
            ispIn.reset();

            ispOut.writeProtocol(1480672077);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(2017872196);
            ispOut.writeType(1397313108);
            ispOut.writeInt(funcId);
            ispOut.align8();

            if (id != null)
            {
                // With a null Xid the request carries only the function, rmid and flags items.
                ispOut.writeXid(id);
            }

            ispOut.writeProtocol(2018658628);
            ispOut.writeType(1397313108);
            ispOut.writeInt(rmid);
            ispOut.align8();

            ispOut.writeProtocol(2017872967);
            ispOut.writeType(1397509703);
            ispOut.writeLong(flags);

            ispOut.flush();
            ispIn.readFromSock(ispOut.getPackId());
            if (ispIn.getProtocol() != 1480672077)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmXA_PROTOCOL => "
                                       + cmProtocol.protocolToString(ispIn.getProtocol()));
            }
            ispIn.readNext();
            switch (ispIn.getProtocol())
            {
                case 1917143364:
                    this.checkOk(ispIn.readInt());
                    break;
                case 2018658628:
                    rmid = ispIn.readInt();
                    break;
                case 2018657620:
                    ret = ispIn.readIntE();
                    break;
            }
        }
        catch (IOException e)
        {
            // I/O failures here become an SQLException with no SQLState and do not go through
            // fireIOError, so the connection stays open.
            throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                   + " ERROR:"
                                   + e.getMessage());
        }
        return ret;
    }

    final void rAlign8()
    {
        // This and the other small read and write delegates are package-visible for the shapes:
        // readSQL_GEOMETRY passes this object to the Point, LineString and Polygon constructors,
        // and writeSQL_GEOMETRY passes it to their writeSelf.
        ispIn.allign8();
    }

    final double readDouble()
    {
        return ispIn.readDouble();
    }

    final int readIntE()
    {

        return ispIn.readIntE();
    }

    long readLongE()
    {
        return ispIn.readLongE();
    }

    /**
     * Decodes one row item. After its header and 8 bytes of id and flag comes one value per
     * column, in metadata order from 1 to colCount, and the row is then appended. The column
     * precision serves as the length only for SQL_BYTES; an unknown type throws with SQLState
     * 08S01.
     */
    private void readRow(int colCount, TelvirelResultSet rslt) throws SQLException
    {
        int len, type;
        // readNext moves to the row item without checking its tag.
        ispIn.readNext(); // OP
        ispIn.skip(8); // id and flag
        TelvirelRow row = new TelvirelRow(colCount);
        Object col = null;
        for (int i = 1; i <= colCount; i++)
        {
            // Each value's type and precision come from the result set's metadata, not from the
            // wire, so that metadata must match the rows the server sends.
            type = rslt.getTableMetaData().getColumnType(i);
            len = rslt.getTableMetaData().getPrecision(i);
            switch (type)
            {
                case TelvirelTypes.SQL_BIGINT:
                    col = ispIn.readSQL_BIGINT();
                    break;
                case TelvirelTypes.SQL_DECIMAL:
                    // DECIMAL, FLOAT and NUMERIC columns are all read as BigDecimal.
                    col = ispIn.readBigDecimal();
                    break;
                case TelvirelTypes.SQL_DOUBLE:
                    col = ispIn.readSQL_DOUBLE();
                    break;
                case TelvirelTypes.SQL_FLOAT:
                    col = ispIn.readBigDecimal();
                    break;
                case TelvirelTypes.SQL_INTEGER:
                    col = ispIn.readSQL_INTEGER();
                    break;
                case TelvirelTypes.SQL_NUMERIC:
                    col = ispIn.readBigDecimal();
                    break;
                case TelvirelTypes.SQL_REAL:
                    col = ispIn.readSQL_REAL();
                    break;
                case TelvirelTypes.SQL_SMALLINT:
                    col = ispIn.readSQL_SMALLINT();
                    break;
                case TelvirelTypes.SQL_DATE:
                    // readTimestamp returns null for the null-date marker, which becomes a null
                    // entry in the row.
                    col = readTimestamp();
                    break;
                case TelvirelTypes.SQL_TIMEINTERVAL:
                    // The interval value is boxed as a Double.
                    col = new Double(ispIn.readSQL_TIMEINTERVAL());
                    break;
                case TelvirelTypes.SQL_CHAR:
                    col = ispIn.readSQL_CHAR(charSetStr);
                    break;
                case TelvirelTypes.SQL_VARCHAR:
                    col = ispIn.readSQL_VARCHAR(charSetStr);
                    break;
                case TelvirelTypes.SQL_CLOB:
                    col = ispIn.readSQL_VARCHAR(charSetStr);
                    break;
                case TelvirelTypes.SQL_BINARY:
                    col = ispIn.readSQL_BINARY();
                    break;
                case TelvirelTypes.SQL_NULL:
                    col = ispIn.readSQL_NULL();
                    break;
                case TelvirelTypes.SQL_NIBBLE:
                    col = ispIn.readSQL_NIBBLE();
                    break;
                case TelvirelTypes.SQL_BYTES:
                    col = ispIn.readSQL_BYTES(len);
                    break;
                case TelvirelTypes.SQL_GEOMETRY:
                    col = readSQL_GEOMETRY();
                    break;
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:Illegal TelvirelTypes",
                                           "08S01",
                                           0);
            }
            row.add(col);
        }
        // The row is appended only after all colCount values are decoded, so an unknown type
        // throws before a partial row is added.
        rslt.addRow(row);
    }

    /**
     * Aligns to 8 bytes, reads a one-byte type and skips 47 more, so the header spans 48 bytes.
     * Types 1, 2 and 3 build a Point, LineString or Polygon that reads its own body through this
     * object; types 0 and 4 to 7 give null and any other type throws 08S01.
     */
    final private Geometry readSQL_GEOMETRY() throws SQLException
    {
        rAlign8();
        int type = ispIn.readByte();
        rSkip(47);
        switch (type)
        {
            case 0 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
                return null;
            case 1 :
                return new Point(this);
            case 2 :
                return new LineString(this);
            case 3 :
                return new Polygon(this);
            default :
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:Unsuported Geometric type",
                                       "08S01",
                                       0);
        }
    }

    private Timestamp readTimestamp() throws SQLException
    {
        // The date starts on a 4-byte boundary and takes 8 bytes: a year short, a packed short and
        // a packed int.
        ispIn.allign4();
        int year = ispIn.readShortE();
        int mon_day_hour = ispIn.readShortE();
        // month: bits 10-13, day: bits 5-9, hour: bits 0-4
        int min_sec_mic = ispIn.readIntE();
        // minute: bits 26-31, second: bits 20-25, microsecond: bits 0-19
        byte month = (byte) ((mon_day_hour & 0x03C00) >>> 10);
        // For example, mon_day_hour 0x1A4A gives month 6, day 18 and hour 10.
        byte day = (byte) ((mon_day_hour & 0x003E0) >>> 5);
        byte hour = (byte) (mon_day_hour & 0x0001F);
        // The mask keeps the sign bit, but >>> shifts in zeros, so the minute stays in 0 to 63.
        byte minute = (byte) ((min_sec_mic & 0xFC000000) >>> 26);
        byte second = (byte) ((min_sec_mic & 0x03F00000) >>> 20);
        int micro = (min_sec_mic & 0x000FFFFF);
        // The smallest short as year marks SQL NULL.
        if (year == Short.MIN_VALUE) { // null timestamp
            // All fields are read before this check, so a null date still consumes its full 8
            // bytes.
            return null;
        }
        month--; // Telvirel month start '1' java start '0'
        // The old Timestamp constructor takes the year minus 1900, a 0-based month and
        // nanoseconds; the largest micro, 1048575, times 1000 is about 1.05 billion and fits in an
        // int.
        return new Timestamp(year - 1900, month, day, hour, minute, second,
                micro * 1000);
    }

    /**
     * Reads one Xid as four tagged fields in fixed order, each tag a 4-byte int followed by 4
     * bytes of padding: format id, global id length and branch length as longs, then a fourth tag
     * followed by 12 skipped bytes and the two id byte arrays. A wrong tag, or a length outside 0
     * to MAXGTRIDSIZE or 0 to MAXBQUALSIZE (64 each), throws XAER_RMERR.
     */
    private final XID readXID() throws XAException
    {
        if (2019050566 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        long formatId = ispIn.readLong();

        if (2019050567 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }

        ispIn.skip(4);
        int gidLen = (int) ispIn.readLong();

        if (2019050562 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(4);
        int bqLen = (int) ispIn.readLong();

        if (2019050564 != ispIn.readInt())
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        ispIn.skip(12); // thread ID,
        // The lengths are checked before any bytes are read, so a bad length never sizes the
        // arrays.
        if (gidLen < 0 || gidLen > Xid.MAXGTRIDSIZE
            || bqLen < 0 || bqLen > Xid.MAXBQUALSIZE)
        {
            throw new ABXAException(XAException.XAER_RMERR);
        }
        byte[] globalId = ispIn.readBytes(gidLen);
        byte[] branchId = ispIn.readBytes(bqLen);
        return new XID(formatId, globalId, branchId, 0);
    }


    public void resetIdleTimer()
    {
        // Both timestamps get the same instant, so getIdleTime right after this returns about 0.
        ispOut.timeStamp = System.currentTimeMillis();
        ispIn.timeStamp = ispOut.timeStamp;
    }

    final void rSkip(int skips)
    {
        ispIn.skip(skips);
    }

    /**
     * Prepares stmt.sqlStmt under a new statement id, marked prepared before the request
     * goes out. afterExec then reads the parameter count or result metadata from the reply.
     */
    int setPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {

        int ret = -1, id;

        id = stmt.newStatementId();
        stmt.setState(TelvirelStatement.STMT_STATE_PREPARED);
        try
        {
            ispOut.reset();
            ispIn.reset();
            
            ispOut.writeProtocol(1347568976);
            ispOut.writeType(1347571540);
            ispOut.skip(8); // BODYBULEN + PACKETID + SEQ ID

            ispOut.writeProtocol(1884507476);
            // The SQL text item comes first, then the id item with the id just allocated.
            ispOut.writeString(stmt.sqlStmt, charSetStr);

            ispOut.writeProtocol(1884506436);
            ispOut.writeType(1431064135);
            ispOut.writeLong(id);

            ispOut.flush();
            // The reply is decoded by afterExec, which for a prepare normally yields a parameter
            // count or result metadata.
            ispIn.readFromSock(ispOut.getPackId());
            if (ispIn.getProtocol() != 1347568976)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:invalid protocol : cmPREPARE_PROTOCOL ==>"
                                       + cmProtocol.protocolToString(ispIn.getProtocol())
                                       + "\ntime:"
                                       + new Timestamp(ispOut.timeStamp).toString()
                                       + " con:"
                                       + this.hashCode()
                                       + "\nPREP_SQL:"
                                       + stmt.sqlStmt
                                       + "\nDUMP###>: "
                                       + ispIn.toString(), "08S01", 0);
            }
            ret = afterExec(stmt);
        }
        catch (IOException e)
        {
            // fireIOError throws, so ret is returned only after a complete exchange.
            fireIOError(e);
        }
        return ret;
    }

    public void setSoTimeout(int i) throws SocketException
    {
        // The socket is changed first and ioTimeout cached afterward, so a failing call leaves the
        // cached value unchanged.
        ispSocket.setSoTimeout(i);
        ioTimeout = i;
    }

    final void wAlign8()
    {
        ispOut.align8();
    }

    /**
     * Writes one bound row as an item whose 8-byte length slot is marked first and filled by
     * writeMarkLegth after the values. The body is the parameter count, then for each parameter
     * its 0-based index and its value encoded by the row's parameter type.
     */
    private void writeBindingValues(TelvirelPreparedStatement stmt) throws SQLException, IOException
    {
        ispOut.writeProtocol(1699759104);
        ispOut.writeType(1112100441);
        ispOut.mark();
        ispOut.skip(8); // skip the Length

        // The row comes from getBatchRow, while writeParameterMetaData describes parameters from
        // getLastBindRow.
        ColumnDataRow cData = stmt.getBatchRow();
        int paramsCount = stmt.getParamsCount();
        ispOut.writeShort((short) paramsCount);

        for (int i = 0; i < paramsCount; i++)
        {
            ColumnData cd = (ColumnData) cData.get(i);
            // The 0-based index matches the para_no written in the parameter metadata.
            ispOut.writeShort((short) i);

            switch (cData.getParameterType(i))
            {
                case TelvirelTypes.SQL_DATE :
                    ispOut.writeTimestamp((java.sql.Timestamp) cd.get());
                    break;
                case TelvirelTypes.SQL_BINARY :
                    ispOut.writeSQL_BINARY((byte[]) cd.get());
                    break;
                case TelvirelTypes.SQL_BYTES :
                    ispOut.writeSQL_BYTES((byte[]) cd.get());
                    break;
                case TelvirelTypes.SQL_VARCHAR :
                case TelvirelTypes.SQL_CHAR :
                case TelvirelTypes.SQL_CLOB :
                    ispOut.writeSQL_CHAR((byte[]) cd.get());
                    break;
                case TelvirelTypes.SQL_DECIMAL :
                case TelvirelTypes.SQL_NUMERIC :
                    ispOut.writeSQL_NULL();
                    break;
                case TelvirelTypes.SQL_DOUBLE :
                    ispOut.writeDouble(cd.getdouble());
                    break;
                case TelvirelTypes.SQL_FLOAT :
                case TelvirelTypes.SQL_REAL :
                    ispOut.writeFloat(cd.getfloat());
                    break;
                case TelvirelTypes.SQL_INTEGER :
                    ispOut.writeSQLInt(cd.getint());
                    break;
                case TelvirelTypes.SQL_BIGINT :
                    ispOut.writeSQLLong(cd.getlong());
                    break;
                case TelvirelTypes.SQL_SMALLINT :
                    ispOut.writeSQLShort(cd.getshort());
                    break;
                case TelvirelTypes.SQL_NIBBLE :
                    ispOut.writeSQL_NIBBLE((byte[]) cd.get());
                    break;
                case TelvirelTypes.SQL_NULL :
                    ispOut.writeSQL_NULL();
                    break;
                case TelvirelTypes.SQL_GEOMETRY :
                    // writeSQL_GEOMETRY writes a single zero long when the value is null.
                    writeSQL_GEOMETRY((Geometry) cd.get());
                    break;
                default :
                    // Any unlisted parameter type aborts the row with SQLState 08S01.
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:Illegal TelvirelTypes OUT",
                                           "08S01",
                                           0);
            }
        }
        ispOut.writeMarkLegth();
    }

    final void writeByte(byte x)
    {
        ispOut.writeByte(x);
    }

    final void writeIntE(int v)
    {
        ispOut.writeIntE(v);
    }

    final void writeLongE(long v)
    {
        ispOut.writeLongE(v);
    }

    /**
     * Writes the parameter description item: a length slot, the count, then seven shorts per
     * parameter (index, type, language id, argument flag, precision, scale, mode). It records an
     * estimated row size of 32 plus all precisions, which execPrepareStatement compares with free
     * buffer space; two VARCHAR parameters of precision 100 and 20 give 152.
     */
    private void writeParameterMetaData(TelvirelPreparedStatement stmt) throws SQLException
    {

        short arguments;
        int type;
        ColumnData cd;
        ispOut.writeProtocol(1699758848);
        ispOut.writeType(1112100441);
        ispOut.mark();
        ispOut.skip(8); // skip the Length
        int estmateBufSize = 32;
        int paramsCount = stmt.getParamsCount();
        ispOut.writeShort((short) paramsCount);
        ColumnDataRow cData = stmt.getLastBindRow();
        for (int i = 0; i < paramsCount; i++)
        {
            arguments = 0;
            cd = (ColumnData) cData.get(i);
            // A mode of 0 means the parameter was never bound, reported as SQLState 07002.
            if (cd.mode == 0)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                       + " ERROR:You have to set bind value",
                                       "07002",
                                       0);
            }
            type = cd.getParameterType();
            // Only the binary and character types set the argument flag to 1; for all other types
            // it stays 0 and cd remains the last bound row's entry.
            switch (type)
            {
                case TelvirelTypes.SQL_BINARY :
                case TelvirelTypes.SQL_NIBBLE :
                case TelvirelTypes.SQL_BYTES :
                    arguments = 1; // has length & precision paramater
                    // select the maximum value of length and precision for
                    // binding parameter
                    cd = stmt.getMaxPrecisionColumn(i);
                    break;
                case TelvirelTypes.SQL_VARCHAR :
                case TelvirelTypes.SQL_CHAR :
                case TelvirelTypes.SQL_CLOB :
                    arguments = 1;
                    // select the maximum value of length and precision for
                    // binding parameter
                    cd = stmt.getMaxPrecisionColumn(i);
                    break;
            }
            ispOut.writeShort((short) i); // para_no   
            ispOut.writeShort((short) type); // type no     
            ispOut.writeShort((short) cd._COL_LANG_ID);
            ispOut.writeShort(arguments);
            ispOut.writeShort((short) cd.getPrecision());
            // The precision added is that of the widest bound row for variable-length types, so
            // the estimate covers the largest value sent.
            estmateBufSize += cd.getPrecision();
            ispOut.writeShort((short) cd.getScale());
            ispOut.writeShort((short) cd.getParameterMode());
        }
        ispOut.writeMarkLegth();
        stmt.setEstmateBufSize(estmateBufSize);
    }

    /**
     * Writes a shape as a short length, a type byte, 3 padding bytes, the body size as an int, the
     * bounding box as four doubles in raw bit form, and then the shape's own body via writeSelf. A
     * null value is written as a single zero long instead.
     */
    final void writeSQL_GEOMETRY(Geometry v) throws SQLException
    {
        if (v == null)
        {
            ispOut.writeLong(0);
        }
        else
        {
            // The 40 matches the 1 + 3 + 4 + 32 bytes written after this short, so a 16-byte body
            // gives a length of 56.
            ispOut.writeShort((short) (40 + v.getSize()));
            writeByte((byte) v.geometryType());
            wSkip(3);

            writeIntE(v.getSize());

            // Box values go through writeLongE as raw double bits, in the order min x, min y, max
            // x, max y.
            writeLongE(Double.doubleToLongBits(v.getMinX()));
            writeLongE(Double.doubleToLongBits(v.getMinY()));
            writeLongE(Double.doubleToLongBits(v.getMaxX()));
            writeLongE(Double.doubleToLongBits(v.getMaxY()));
            switch (v.geometryType())
            {
                case 1 :
                    ((Point) v).writeSelf(this);
                    break;
                case 2 :
                    ((LineString) v).writeSelf(this);
                    break;
                case 3 :
                    ((Polygon) v).writeSelf(this);
                    break;
                default :
                    // Only types 1 to 3 have a body writer; any other type throws 08S01 after the
                    // header above is already in the buffer.
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
                                           + " ERROR:Illegal Geometric Type to OUT",
                                           "08S01",
                                           0);
            }
        }
    }
    void wSkip(int skips)
    {
        ispOut.skip(skips);
    }
}
