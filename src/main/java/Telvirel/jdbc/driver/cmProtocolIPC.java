/*
 * Implements the database wire protocol over a native inter-process channel: the static block
 * loads the native library, and the constructor opens a connection whose integer handle, kept in
 * the hashCode field, is passed to every native call. Execution methods (execSQL,
 * setPrepareStatement, execPrepareStatement, execFetch, execDirect) write a request through native
 * calls and then read tagged reply items with readNext/getProtocol. afterExec turns those replies
 * into update counts, parameter counts or TelvirelResultSet objects. readRow, bindOutParam and the
 * readSQL_* helpers decode typed values, while writeParameterMetaData, writeBindingValues and the
 * write* helpers encode bind parameters. The timeStamp field records activity for getIdleTime, and
 * disconnect resets the handle so later calls can tell the connection is gone.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

class cmProtocolIPC extends cmProtocol
{
    /**
     * The native library must be loaded and init() run before any instance exists, since every
     * other native method in this class depends on it.
     */
    static
    {
        System.loadLibrary("cmProtocolIPC");
        init();
    }
    private byte[]         byteNLS   = null;
    /**
     * Handle returned by the native connect and passed as the first argument of each native call;
     * Integer.MIN_VALUE marks "not connected", which disconnect checks and restores.
     */
    private int            hashCode  = Integer.MIN_VALUE;
    /**
     * Time of the last activity in milliseconds; Long.MAX_VALUE makes getIdleTime negative, which
     * is the state both before the first timed call and while execDirect is running.
     */
    private long           timeStamp = Long.MAX_VALUE;

    cmProtocolIPC(Properties prop) throws SQLException
    {
        this.prop = prop;
        try
        {
            // User name and password are upper-cased before sending, and the port defaults to
            // 20300 when the property is absent; the returned value becomes the connection handle.
            hashCode = connect(prop.getProperty("user", "").toUpperCase(),
                               prop.getProperty("password", "").toUpperCase(),
                               Integer.parseInt(prop.getProperty("portNumber", "20300")));
        }
        catch (NumberFormatException e)
        {
            // Only a non-numeric portNumber reaches here, reported with SQLState 08001 like the
            // I/O failure below.
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Wrong port number:" + prop.getProperty("portNumber"),
                                   "08001");
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08001", 0);
        }
        // An explicit "encoding" property wins; otherwise the inherited charSetStr default is used
        // to choose the character set code.
        String lang = prop.getProperty("encoding");
        if (lang != null)
            super.setCharSetCode(lang);
        else
            super.setCharSetCode(charSetStr);
    }

    private native void sendAckOfPRINT(int hashCode) throws IOException;

    /**
     * Reads reply items until readNext reports none are left and returns -1 if nothing relevant
     * arrived, 0 for an update count or parameter description, and 1 when a result set was built
     * or fetched; later items overwrite ret, so the last such item decides the result.
     */
    private final int afterExec(TelvirelStatement statement) throws SQLException
    {
        int colCount = 0;
        TelvirelResultSet rslt = null;
        int ret = -1;
        try
        {
            // Each pass consumes exactly one tagged item, and every case must read its full
            // payload or the next getProtocol call would land mid-item.
            while (readNext(hashCode) == true)
            {
                switch (getProtocol(hashCode))
                {
                // Server-side print output goes to standard error and must be acknowledged before
                // the server sends more.
                case 1934643796: // PRINT
                    System.err.println(readString());
                    sendAckOfPRINT(hashCode);
                    break;
                // Sets the parameter count from the server, replacing the count
                // setPrepareStatement estimated by scanning for '?' characters.
                case 1883458633: // _DESCRIBE_PARAMS
                    ((TelvirelPreparedStatement) statement).setParamsCount((int) readLong(hashCode));
                    ret = 0;
                    break;
                // Builds a fresh result set sized to the column count and fills its column
                // metadata from the items that follow.
                case 1883458643: // _DESCRIBE_COLUMNS_
                    colCount = (int) readLong(hashCode);
                    rslt = new TelvirelResultSet((TelvirelPreparedStatement) statement, colCount);
                    getMetaData(rslt.getTableMetaData(colCount), colCount);
                    ret = 1;
                    break;
                case 1698909267:
                    break;
                // For a select the already-open result set is reported again; otherwise the value
                // read is the update count added to the statement.
                case 1699895123: // _FREE_STMT
                    if (statement.isSelect == true)
                    {
                        rslt = statement.getCurrentResultSet();
                        colCount = rslt.getTableMetaData().getColumnCount();
                        ret = 1;
                    }
                    else
                    {
                        statement.add(new Integer((int) readLong(hashCode)));
                        ret = 0;
                    }
                    break;
                // Both tags clear isSelect and record the value read as an update count.
                case 1884444499: // _EXECUTE_FOR_PARAM_INFO_GET
                case 1683117907: // _FETCH_FREE_STMT
                    statement.isSelect = false;
                    statement.add(new Integer((int) readLong(hashCode)));
                    ret = 0;
                    break;
                // Reads the announced number of rows into the current result set; it also sets the
                // result set's fetch size to that count.
                case 1716672339: // _FETCH_STMT_END
                    int rowToFetch = (int) readLong(hashCode);
                    rslt = statement.getCurrentResultSet();
                    colCount = rslt.getTableMetaData().getColumnCount();
                    rslt.setFetchSize(rowToFetch);
                    for (int i = 1; i <= rowToFetch; i++)
                        readRow(colCount, rslt);
                    ret = 1;
                    break;
                case 1699696640: // _END_FETCH_PSM_OUTPUT
                    bindOutParam((TelvirelCallableStatement) statement);
                    break;
                case 1682132558:
                    readLong(hashCode);
                    break;
                // Unlike _DESCRIBE_COLUMNS_, the result set here is built from the statement alone
                // before its metadata is sized to colCount.
                case 1682132051: //_ACK_STMT_BEGIN
                    colCount = (int) readLong(hashCode);
                    rslt = new TelvirelResultSet(statement);
                    getMetaData(rslt.getTableMetaData(colCount), colCount);
                    ret = 1;
                    break;
                case 1884570189: //_ACK_STMT_FREE
                    readLong(hashCode);
                    break;
                // Attaches an explain plan string to the statement's current result set.
                case 1717063753:
                    String plan = readString();
                    rslt = statement.getCurrentResultSet();
                    rslt.setExplainPlan(plan);
                    break;
                // The status word carries a result code in its high 32 bits and an error number in
                // its low 32; for example, code 0x0000000500000007 gives rc 5 and errorNo 7.
                case 1917143364: //_ACK_ERROR_STMT_END
                    long code = readLong(hashCode);                    
                    int rc = (int) (code >>> 32);
                    int errorNo = (int) (code & 0xffffffffL );
                    switch (rc)
                    {
                    case 1916883538: //_ERR_STMT_END_NO_RESULTSET_
                        break;
                    // The COMPLETE and HAS_MORE branches use rslt as set by an earlier result-set
                    // item in this same call, then skip 4 trailing bytes of the item.
                    case 1917604692: //_ERR_STMT_END_RESULTSET_COMPLETE_
                        rslt.setFetchComplete(true);
                        skip(hashCode, 4);
                        break;
                    case 1917013588: //_ERR_STMT_END_RESULTSET_HAS_MORE_
                        statement.isSelect = true;
                        rslt.setFetchComplete(false);
                        skip(hashCode, 4);
                        break;
                    case 1917865038: //_ERR_STMT_END_RESULTSET_CANCEL_
                        rslt.setFetchComplete(false);
                        break;
                    case 1917799263: //_ERR_STMT_END_EXECUTE_ARRAY_CONTINUING_
                        break;
                    // Any other result code is an error: the remaining items are joined as the
                    // message text.
                    default:
                    {
                        StringBuffer msg = new StringBuffer();
                        while (readNext(hashCode) == true)
                            msg.append(readString());
                        // Error number -1 is not thrown; the message is wrapped as a result set,
                        // the statement id is handed back, and 1 is returned at once without
                        // reading further items.
                        if (errorNo == -1)
                        {
                            rslt = new ABCheckResultSet(msg.toString());
                            returnStatementId(statement.getStatementId());
                            statement.addResultSet(rslt);
                            return 1;
                        }
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + msg.toString(), "HY000", errorNo);
                    }
                    }// inner switch end.
                    break;
                // An unknown tag aborts the whole reply, because its payload length cannot be
                // known.
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:NO HANDLE _AFTEREXEC_BUFFER");
                }// outer switch end.
            }// for end
            return ret;
        }// try end
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Fatal error IPC connection I/O");
        }
    }

    private native void align8(int hashCode);

    private native int beginBINARY(int id, int entity) throws IOException;

    private native void dump(int hashCode, int index);

    /**
     * Copies OUT parameter values of a callable statement into its ColumnDataRow: a short count,
     * then per parameter the short index, length and type, an 8-byte alignment, and the value.
     */
    private void bindOutParam(TelvirelCallableStatement cstmt) throws SQLException
    {
        ColumnDataRow cData = cstmt.cData;
        // Indices come from the server, so parameters may arrive in any order; cData.at(idx)
        // selects the target slot.
        int outColCount = readShort(hashCode);
        int i, idx, len, type;
        try
        {
            ColumnData cd;
            for (i = 1; i <= outColCount; i++)
            {
                idx = readShort(hashCode);
                cd = cData.at(idx);
                len = readShort(hashCode); //length
                type = readShort(hashCode); //data type
                cd._COL_TYPE_ID = type;
                // The value itself starts on an 8-byte boundary, so the alignment must follow the
                // three header shorts.
                align8(hashCode);
                switch (type)
                {
                case TelvirelTypes.SQL_NULL:
                    cd.setOut(readSQL_NULL(hashCode));
                    break;
                case TelvirelTypes.SQL_NUMERIC:
                case TelvirelTypes.SQL_DECIMAL:
                case TelvirelTypes.SQL_FLOAT:
                    cd.setOut(readBigDecimal());
                    break;
                case TelvirelTypes.SQL_INTEGER:
                    cd.setOut(readIntE(hashCode));
                    break;
                case TelvirelTypes.SQL_BIGINT:
                    cd.setOut(readLongE(hashCode));
                    break;
                case TelvirelTypes.SQL_SMALLINT:
                    cd.setOut(readShortE(hashCode));
                    break;
                case TelvirelTypes.SQL_REAL:
                    cd.setOut(readSQLReal(hashCode));
                    break;
                case TelvirelTypes.SQL_DOUBLE:
                    cd.setOut(Double.longBitsToDouble(readLongE(hashCode)));
                    break;
                case TelvirelTypes.SQL_CHAR:
                case TelvirelTypes.SQL_VARCHAR:
                case TelvirelTypes.SQL_CLOB:
                    cd.setOut(readSQL_CHAR(getCharSetCode()));
                    break;
                case TelvirelTypes.SQL_DATE:
                    cd.setOut(readSQLTimestamp(hashCode));
                    break;
                case TelvirelTypes.SQL_GEOMETRY:
                    cd.setOut(readSQL_GEOMETRY());
                    break;
                case TelvirelTypes.SQL_TIMEINTERVAL:
                    cd.setOut(readSQL_TIMEINTERVAL());
                    break;
                case TelvirelTypes.SQL_NIBBLE:
                    // Only the nibble, binary and bytes types use the length sent in the header;
                    // the other types have fixed or self-describing encodings.
                    cd.setOut(readSQL_NIBBLE(hashCode, len));
                    break;
                case TelvirelTypes.SQL_BINARY:
                    cd.setOut(readSQL_BINARY(hashCode, len));
                    break;
                case TelvirelTypes.SQL_BYTES:
                    cd.setOut(readSQL_BYTES(hashCode, len));
                    break;
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal TelvirelTypes", "08S01", 0);
                }
            }
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    void close(int stmtID, int how) throws SQLException
    {
        try
        {
            close(hashCode, stmtID, how);
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    private native int close(int hashCode, int stmtID, int how) throws IOException;

    private synchronized native int connect(String userName, String passwd, int portno) throws IOException;

    /**
     * Calling this again after a disconnect is a no-op, because the handle was already reset.
     */
    void disconnect() throws SQLException
    {
        if(hashCode == Integer.MIN_VALUE)
        {
            return;
        }
        try
        {
            disconnect(hashCode);
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
        finally
        {
            // The handle is cleared even when the native disconnect throws, so the connection is
            // treated as closed either way.
            hashCode = Integer.MIN_VALUE;
        }
    }

    private native void disconnect(int hashCode) throws IOException;

    private native int endBINARY(int id, int entity) throws IOException;

    private native int execDirect(int id, byte[] sql, int sql_len) throws IOException;

    /**
     * Runs SQL without building result sets; the string is encoded with the platform default
     * charset.
     */
    int execDirect(String sql) throws SQLException
    {
        try
        {
            // Setting the timestamp to Long.MAX_VALUE makes getIdleTime negative while the call
            // runs, so the connection never looks idle during a long statement.
            timeStamp = Long.MAX_VALUE;
            int ret = execDirect(hashCode, sql.getBytes(), 0);
            timeStamp = System.currentTimeMillis();
            return ret;
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    private native int execFetch(int hashCode, int id, int fetchSize) throws IOException;

    private native int readFetch(int hashCode) throws IOException;

    /**
     * Fetches further rows for an open result set until the requested count arrives or the server
     * reports the result set complete.
     */
    void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException
    {
        timeStamp = System.currentTimeMillis();
        int fetchSize = rslt.getFetchSize();
        try
        {
            // The native call returns the number of rows still expected, which can differ from the
            // requested fetch size and then drives the outer loop.
            fetchSize = execFetch(hashCode, id, fetchSize);
            while (fetchSize > 0)
            {
                readFetch(hashCode);
                while (readNext(hashCode) == true)
                {
                    switch (getProtocol(hashCode))
                    {
                    case 1717063753:
                        String plan = readString();
                        rslt.setExplainPlan(plan);
                        break;
                    case 1716672339:// _FETCH_STMT_END
                        int rowToFetch = (int) readLong(hashCode);
                        // Example: 100 rows expected, arriving as batches of 60 and 40, leaves 40
                        // after the first batch and 0 after the second, ending the loop.
                        fetchSize -= rowToFetch;
                        for (int i = 1; i <= rowToFetch; i++)
                            readRow(colCount, rslt);
                        break;
                    case 1917143364:
                        // The signed shift keeps the same low 32 bits after the cast as the
                        // unsigned shift used in afterExec, so both see the same result code.
                        int rc = (int) (readLong(hashCode) >> 32);
                        switch (rc)
                        {
                        case 1917013588: //_ERR_STMT_END_RESULTSET_HAS_MORE_
                        case 1917799263: //_ERR_STMT_END_EXECUTE_ARRAY_CONTINUING_
                        case 1917865038: //_ERR_STMT_END_RESULTSET_CANCEL_
                            break;
                        case 1917604692://_ERR_STMT_END_RESULTSET_COMPLETE_
                            // Completion ends the outer loop even if fewer rows arrived than
                            // expected.
                            fetchSize = 0;
                            rslt.setFetchComplete(true);
                            break;
                        default:
                            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Fetch protocol ERROR");
                        }
                        break;
                    default:
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:NO HANDLE _EXEC_FETCH_LOST_BUFFER");
                    }// end switch;
                }// end inner while
            }// end outer while
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    /**
     * Sends a prepared statement, possibly in several round trips when batched rows do not fit in
     * the native buffer; each pass fills the buffer, flushes, and reads the reply through
     * afterExec.
     */
    int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {
        timeStamp = System.currentTimeMillis();
        int ret = 0;
        int id = stmt.getStatementId();
        // A row count of -1 tells the native side not to fetch rows for a non-select.
        int rowToFetch = (stmt.isSelect == true) ? stmt.getFetchSize() : -1;
        int rowsBacket = 0, freeBufferSize = 0, rowsCount = stmt.getRowsCount();
        do
        {
            try
            {
                // The return value is the free space left in the native buffer; zero or less means
                // even the request header did not fit.
                freeBufferSize = execPrepareStatement(hashCode, id, rowToFetch);
                if (freeBufferSize <= 0)
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:IPC Buffer overflow ", "08S01", 0);
                if (stmt.getParamsCount() != 0)
                {
                    // Parameter metadata is sent only when it has changed since the last send;
                    // writeParameterMetaData also refreshes the per-row size estimate used below.
                    if (stmt.isMetaChange == true)
                    {
                        freeBufferSize = writeParameterMetaData(stmt);
                        stmt.isMetaChange = false;
                    }
                    rowsBacket = 0;
                    // Rows are packed while the estimated row size is smaller than the free space;
                    // for example, with an estimate of 100 and free space of 250, then 140, then
                    // 30, two rows go out and the rest wait for the next pass.
                    while (rowsCount > 0 && stmt.getEstmateBufSize() < freeBufferSize)
                    {
                        freeBufferSize = writeBindingValues(stmt);
                        rowsCount--;
                        rowsBacket++;
                    }
                    // The server is told how many rows this packet holds before the flush.
                    writeRowsBacket(hashCode, rowsBacket);
                }
                if (flush(hashCode) < 0)
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Execute prepared statement", "08S01", 0);
                ret = afterExec(stmt);
            }
            catch (IOException e)
            {
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
            }
        }
        while (rowsCount > 0);
        return ret;
    }

    private native int execPrepareStatement(int hashCode, int id, int rowToFetch) throws IOException;

    /**
     * Runs SQL under a fresh statement id and decodes the reply with afterExec.
     */
    int execSQL(TelvirelStatement statement, String sql) throws SQLException
    {
        timeStamp = System.currentTimeMillis();
        int id = statement.newStatementId();
        try
        {
            execSQL(hashCode, sql.getBytes(), id, statement.getFetchSize());
        }
        catch (Exception e)
        {
            // The statement id is handed back when sending fails, so a failed send does not keep
            // it allocated.
            returnStatementId(id);
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
        return afterExec(statement);
    }

    private native int execSQL(int id, byte[] sql, int sqlLen, int fetchSize) throws IOException;

    native int flush(int id);

    /**
     * Milliseconds since the last timed call; negative before any timed call and while execDirect
     * is in progress.
     */
    public long getIdleTime()
    {
        return System.currentTimeMillis() - timeStamp;
    }

    /**
     * Fills column metadata in order from the reply: for each column a name item, then six integer
     * items for type, language, flag, precision, scale and nullability, each fetched with its own
     * readNext.
     */
    private final void getMetaData(TableMetaData tMetaData, int colCount) throws IOException
    {
        ColumnMetaData cmd = null;
        for (int i = 0; i < colCount; i++)
        {
            // If the items run out early, the remaining columns keep whatever metadata they
            // already had.
            if (readNext(hashCode) == false)
                break;
            cmd = (ColumnMetaData) tMetaData.get(i);
            cmd._COL_NAME_ID = readSTRNG(hashCode);
            readNext(hashCode);
            cmd.setTYPE_ID(readInt(hashCode));
            readNext(hashCode);
            cmd.setLANG_ID(readInt(hashCode));
            readNext(hashCode);
            cmd.setFLAG_ID(readInt(hashCode));
            readNext(hashCode);
            cmd.setPREC_ID(readInt(hashCode));
            readNext(hashCode);
            cmd.setSCAL_ID(readInt(hashCode));
            readNext(hashCode);
            cmd.setNULL_ID(readInt(hashCode));
        }
    }

    private native int getProtocol(int hashCode) throws IOException;

    public boolean isClosed()
    {
        return isClosed(hashCode);
    }

    private native boolean isClosed(int hashCode);

    private native Xid[] processXArecover(int id, int rmid, long flags, int inBufByteSize) throws IOException;

    /**
     * The native call is given a 1024-byte buffer size; any I/O failure is reported as the XA
     * protocol error XAER_PROTO.
     */
    Xid[] processXArecover(int rmid, long flags) throws XAException
    {
        try
        {
            timeStamp = System.currentTimeMillis();
            return processXArecover(hashCode, rmid, flags, 1024);
        }
        catch (IOException e)
        {
            throw new XAException(XAException.XAER_PROTO);
        }
    }

    private native int doXID(int id, int func, int rmid, long flags, int formatId, byte[] gtrid, byte[] btrid) throws IOException;

    /**
     * A null Xid is sent as null transaction and branch ids with format id 0.
     */
    int processXid(Xid xid, int func, int rmid, long flags) throws SQLException
    {
        byte[] gtrid = null, btrid = null;
        int formatId = 0;
        if (xid != null)
        {
            gtrid = xid.getGlobalTransactionId();
            btrid = xid.getBranchQualifier();
            formatId = xid.getFormatId();
        }
        try
        {
            timeStamp = System.currentTimeMillis();
            return doXID(hashCode, func, rmid, flags, formatId, gtrid, btrid);
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage());
        }
    }

    /**
     * Decodes the server's numeric format into a BigDecimal: byte 0 is the length, byte 1 holds
     * the sign and exponent, and the rest are base-100 digits, most significant first.
     */
    private BigDecimal readBigDecimal() throws SQLException
    {
        byte[] buf = readSQLNumber(hashCode);
        if (buf == null)
            return null;
        int pos = 0;
        int size = buf[pos++];
        byte sExp = buf[pos++];
        // A sign/exponent byte of -128 stands for zero.
        if (sExp == -128)
        {
            pos += size - 1;
            return new BigDecimal(0.0);
        }
        // A set top bit means a positive value; for negative values both the exponent and each
        // digit are stored complemented.
        int sign = (sExp & 128) == 0 ? -1 : 1;
        // Example: size 3 with exponent byte 0xC1 gives sign 1 and (65 - 64) = 1, so exp = ((3 -
        // 1) - 1) * 2 = 2 decimal places.
        int exp = ((size - (((sExp & 127) - 64) * sign)) - 1) * 2;
        byte[] x = new byte[size];
        int z, l, i, product, carry, sum;
        for (l = size - 1; l > 0; l--)
        {
            // Each pass multiplies the big-endian magnitude in x by 100 and adds the next digit;
            // digits 12 then 34 leave x holding 1234.
            z = (sign == -1) ? 99 - buf[pos++] : buf[pos++];
            // Only bytes from index l upward are touched; since each step adds one byte of room, x
            // keeps pace with the growing magnitude.
            for (carry = 0, i = size - 1; i >= l; i--)
            {
                product = (100 * (x[i] & 255)) + carry;
                x[i] = (byte) product;
                carry = product >>> 8;
            }
            // The new digit is added at the lowest byte, and its carry ripples up through the
            // bytes already in use.
            sum = (x[size - 1] & 255) + z;
            x[size - 1] = (byte) sum;
            carry = sum >>> 8;
            for (i = size - 2; i >= l; i--)
            {
                sum = (x[i] & 255) + carry;
                x[i] = (byte) sum;
                carry = sum >>> 8;
            }
        }
        // Continuing the example, 1234 with exp 2 becomes 12.34; a negative sign makes the
        // BigInteger negative before the point moves.
        return new BigDecimal(new BigInteger(sign, x)).movePointLeft(exp);
    }

    private native int readByte(int hashCode);

    /**
     * Allocates a buffer of exactly len bytes and lets the native side fill it from the reply.
     */
    final byte[] readBytes(int len)
    {
        byte[] v = new byte[len];
        readBytes(hashCode, v, len);
        return v;
    }

    private native void readBytes(int hashCode, byte[] b, int len);

    double readDouble()
    {
        return Double.longBitsToDouble(readLongE(hashCode));
    }

    private native int readInt(int hashCode);

    final int readIntE()
    {
        return readIntE(hashCode);
    }

    private native int readIntE(int hashCode);

    private native long readLong(int hashCode);

    final long readLongE()
    {
        return readLongE(hashCode);
    }

    private native long readLongE(int hashCode);

    native boolean readNext(int hashCode) throws IOException;

    /**
     * Decodes one row: a single readNext positions on the row, then each column is read in order
     * using the type and precision from the result set's metadata.
     */
    private void readRow(int colCount, TelvirelResultSet rslt) throws SQLException
    {
        try
        {
            // A missing row item means the reply ended before the announced number of rows.
            if (readNext(hashCode) == false)
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR: Unexpected end of data buffer!");
            TelvirelRow row = new TelvirelRow(colCount);
            Object col = null;
            int type = 0, len = 0;
            for (int i = 1; i <= colCount; i++)
            {
                type = rslt.getTableMetaData().getColumnType(i);
                // For nibble, binary and bytes columns the column precision is used as the value
                // length.
                len = rslt.getTableMetaData().getPrecision(i);
                switch (type)
                {
                case TelvirelTypes.SQL_NULL:
                    col = readSQL_NULL(hashCode);
                    break;
                case TelvirelTypes.SQL_CHAR:
                case TelvirelTypes.SQL_VARCHAR:
                case TelvirelTypes.SQL_CLOB:
                    col = readSQL_CHAR(charSetCode);
                    break;
                case TelvirelTypes.SQL_NUMERIC:
                case TelvirelTypes.SQL_DECIMAL:
                case TelvirelTypes.SQL_FLOAT:
                    col = readBigDecimal();
                    break;
                case TelvirelTypes.SQL_TIMEINTERVAL:
                    col = readSQL_TIMEINTERVAL();
                    break;
                case TelvirelTypes.SQL_BIGINT:
                    col = readSQL_BIGINT();
                    break;
                case TelvirelTypes.SQL_REAL:
                    col = readSQL_REAL();
                    break;
                case TelvirelTypes.SQL_INTEGER:
                    col = readSQL_INTEGER();
                    break;
                case TelvirelTypes.SQL_SMALLINT:
                    col = readSQL_SMALLINT();
                    break;
                case TelvirelTypes.SQL_DOUBLE:
                    col = readSQL_DOUBLE();
                    break;
                case TelvirelTypes.SQL_DATE:
                    col = readSQLTimestamp(hashCode);
                    break;
                case TelvirelTypes.SQL_GEOMETRY:
                    col = readSQL_GEOMETRY();
                    break;
                case TelvirelTypes.SQL_BINARY:
                    col = readSQL_BINARY(hashCode, len);
                    break;
                case TelvirelTypes.SQL_BYTES:
                    col = readSQL_BYTES(hashCode, len);
                    break;
                case TelvirelTypes.SQL_NIBBLE:
                    col = readSQL_NIBBLE(hashCode, len);
                    break;
                default:
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal TelvirelTypes", "08S01", 0);
                }
                row.add(col);
            }
            rslt.addRow(row);
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage());
        }
    }

    private native short readShort(int hashCode);

    private native short readShortE(int hashCode);

    /**
     * Long.MIN_VALUE is the SQL NULL marker for BIGINT values.
     */
    private Long readSQL_BIGINT()
    {
        long val = readSQLLong(hashCode);
        return (val == Long.MIN_VALUE) ? null : new Long(val);
    }

    private native byte[] readSQL_BINARY(int hashCode, int len);

    private native byte[] readSQL_BYTES(int hashCode, int len);

    /**
     * Decodes a character value using the connection's charset code: 30000 maps to KSC5601 and
     * 20000 to UTF-8; a null byte array means SQL NULL.
     */
    private String readSQL_CHAR(int charset_code) throws SQLException
    {
        try
        {
            byte[] str = readSQLChar(hashCode);
            if (str == null)
                return null;
            switch (charset_code)
            {
            case 30000:
                return new String(str, "KSC5601");
            case 20000:
                return new String(str, "UTF-8");
            default:
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR: not supported code: " + charset_code, "08S01", 0);
            }
        }
        catch (Exception e)
        {
            // The unsupported-code SQLException above is caught here as well and rethrown with
            // this generic prefix and no SQLState.
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage());
        }
    }

    private Double readSQL_DOUBLE()
    {
        double dv = readSQLDouble(hashCode);
        // dv != dv holds only for NaN, which serves as the NULL marker for DOUBLE values.
        return (dv != dv) ? null : new Double(dv);
    }

    /**
     * Reads a geometry value: after 8-byte alignment, one type byte and 47 further header bytes
     * are consumed, then the matching subtype is built from this reader.
     */
    private final Geometry readSQL_GEOMETRY() throws SQLException
    {
        align8(hashCode);
        int type = readByte(hashCode);
        rSkip(47);
        switch (type)
        {
        // Type codes 0 and 4 through 7 produce null; codes 1 to 3 match the codes that
        // writeSQL_GEOMETRY accepts.
        case 0:
        case 4:
        case 5:
        case 6:
        case 7:
            return null;
        case 1:
            return new Point(this);
        case 2:
            return new LineString(this);
        case 3:
            return new Polygon(this);
        default:
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsuported Geometric type", "08S01", 0);
        }
    }

    /**
     * Integer.MIN_VALUE is the NULL marker for INTEGER values.
     */
    private Integer readSQL_INTEGER()
    {
        int val = readSQLInteger(hashCode);
        return (val == Integer.MIN_VALUE) ? null : new Integer(val);
    }

    private native byte[] readSQL_NIBBLE(int hashCode, int len);

    private native Object readSQL_NULL(int hashCode);

    private final Float readSQL_REAL() throws SQLException
    {
        float fv = readSQLReal(hashCode);
        // As with DOUBLE, NaN reads as NULL.
        return (fv != fv) ? null : new Float(fv);
    }

    private final Short readSQL_SMALLINT()
    {
        short val = readSQLShort(hashCode);
        // TelvirelTypes.SINT_NULL is the NULL marker for SMALLINT values.
        return (val == TelvirelTypes.SINT_NULL) ? null : new Short(val);
    }

    /**
     * There is no NULL check, so an interval value is never returned as null.
     */
    private Double readSQL_TIMEINTERVAL()
    {
        return new Double(readSQLTimeInterval(hashCode));
    }

    private native byte[] readSQLChar(int hashCode);

    private native double readSQLDouble(int hashCode);

    private native int readSQLInteger(int hashCode);

    private native long readSQLLong(int hashCode);

    private native byte[] readSQLNumber(int hashCode);

    private native float readSQLReal(int hashCode);

    private native short readSQLShort(int hashCode);

    private native double readSQLTimeInterval(int hashCode);

    private native byte[] readSTRNG(int hashCode);

    /**
     * Decodes with the platform default charset, not the connection's charset code.
     */
    private final String readString() throws SQLException
    {
        return new String(readSTRNG(hashCode));
    }

    private native Timestamp readSQLTimestamp(int hashCode) throws IOException;

    public void resetIdleTimer()
    {
        timeStamp = System.currentTimeMillis();
    }

    final void rSkip(int skip)
    {
        skip(hashCode, skip);
    }

    /**
     * Counts '?' characters from index 1 onward; for "select ? , ?" the positions 7 and 11 are
     * found, ret reaches 3, and 2 is returned.
     */
    private int parseParamsCount(String sql)
    {
        int ret = 0;
        for(int i = 1; i > 0; i++, i = sql.indexOf("?", i))
            ret++;
        return ret - 1;
    }

    /**
     * Prepares a statement under a fresh id; any failure, including an SQLException from
     * afterExec, is rethrown with SQLState 08S01.
     */
    int setPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException
    {
        try
        {
            byte[] sql = stmt.sqlStmt.getBytes();
            int id = stmt.newStatementId();
            setPrepareStatement(hashCode, sql, id);
            // The '?' count is a first estimate; a _DESCRIBE_PARAMS item read by afterExec
            // overwrites it.
            stmt.setParamsCount(parseParamsCount(stmt.sqlStmt));
            return afterExec(stmt);
        }
        catch (Exception e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    private native int setPrepareStatement(int id, byte[] sql, int i) throws Exception;

    private native void skip(int hashCode, int len);

    native void write(byte[] b);

    /**
     * Writes one row of bind values between begin and end markers: the parameter count, then per
     * parameter its short index and a value encoded according to its parameter type.
     */
    private final int writeBindingValues(TelvirelPreparedStatement stmt) throws SQLException, IOException
    {
        int ret = beginBINARY(hashCode, 1699759104); //BEGIN_BIND_VALUES
        // A result below 1 from beginBINARY is returned unchanged, and execPrepareStatement treats
        // it as free buffer space.
        if (ret < 1)
            return ret;
        // Values come from the batch row, while writeParameterMetaData reads types from the last
        // bound row.
        ColumnDataRow cData = stmt.getBatchRow();
        int paramsCount = stmt.getParamsCount();
        writeShort(hashCode, (short) paramsCount);
        ColumnData cd = null;
        int i;
        for (i = 0; i < paramsCount; i++)
        {
            cd = (ColumnData) cData.get(i);
            writeShort(hashCode, (short) i);
            switch (cData.getParameterType(i))
            {
            case TelvirelTypes.SQL_NULL:
                writeSQL_NULL(hashCode);
                break;
            case TelvirelTypes.SQL_NUMERIC:
            case TelvirelTypes.SQL_DECIMAL:
                writeSQL_NULL(hashCode);
                break;
            case TelvirelTypes.SQL_INTEGER:
                writeSQLInt(hashCode, cd.getint());
                break;
            case TelvirelTypes.SQL_BIGINT:
                writeSQLLong(hashCode, cd.getlong());
                break;
            case TelvirelTypes.SQL_SMALLINT:
                writeSQLShort(hashCode, cd.getshort());
                break;
            case TelvirelTypes.SQL_FLOAT:
            // FLOAT and REAL go out as the 32-bit float bit pattern.
            case TelvirelTypes.SQL_REAL:
                writeSQLInt(hashCode, Float.floatToIntBits(cd.getfloat()));
                break;
            case TelvirelTypes.SQL_DOUBLE:
                writeSQLLong(hashCode, Double.doubleToLongBits(cd.getdouble()));
                break;
            case TelvirelTypes.SQL_DATE:
                writeTimestamp(hashCode, (Timestamp) cd.get());
                break;
            case TelvirelTypes.SQL_CHAR:
            case TelvirelTypes.SQL_VARCHAR:
            case TelvirelTypes.SQL_CLOB:
                writeSQL_CHAR(hashCode, (byte[]) cd.get());
                break;
            case TelvirelTypes.SQL_GEOMETRY:
                writeSQL_GEOMETRY((Geometry) cd.get());
                break;
            case TelvirelTypes.SQL_BINARY:
                writeSQL_BINARY(hashCode, (byte[]) cd.get());
                break;
            case TelvirelTypes.SQL_BYTES:
                writeSQL_BYTES(hashCode, (byte[]) cd.get());
                break;
            case TelvirelTypes.SQL_NIBBLE:
                writeSQL_NIBBLE(hashCode, (byte[]) cd.get());
                break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal TelvirelTypes OUT", "08S01", 0);
            }
        }
        return endBINARY(hashCode, 1699759104); //END_BIND_VALUES
    }

    final void writeByte(byte value)
    {
        writeByte(hashCode, value);
    }

    private native void writeByte(int hashCode, byte value);

    private native void writeInt(int hashCode, int value);

    final void writeIntE(int value)
    {
        writeIntE(hashCode, value);
    }

    private native void writeIntE(int hashCode, int value);

    private native void writeLong(int hashCode, long value);

    void writeLong(long value)
    {
        writeLong(hashCode, value);
    }

    private native void writeLongE(int hashCode, long value);

    void writeLongE(long value)
    {
        writeLongE(hashCode, value);
    }

    /**
     * Writes parameter metadata, seven shorts per parameter (index, type, language, argument flag,
     * precision, scale, mode), and stores an estimated per-row buffer size on the statement.
     */
    private final int writeParameterMetaData(TelvirelPreparedStatement stmt) throws SQLException
    {
        int ret = -1;
        try
        {
            ret = beginBINARY(hashCode, 1699758848); //BEGIN_BIND_PARAMS
            if (ret < 1)
                return ret;
            // The estimate starts at 32 and adds each parameter's precision; two parameters of
            // precision 10 and 20 give 62.
            int estmateBufSize = 32;
            int paramsCount = stmt.getParamsCount();
            writeShort(hashCode, (short) paramsCount);
            ColumnDataRow cData = stmt.getLastBindRow();
            ColumnData cd = null;
            int type = 0, i;
            short arguments = 0;
            for (i = 0; i < paramsCount; i++)
            {
                cd = (ColumnData) cData.get(i);
                // Mode 0 means the parameter was never bound, which is reported with SQLState
                // 07002 before anything further is written for it.
                if (cd.mode == 0)
                    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:You have to set bind value", "07002", 0);
                type = cd.getParameterType();
                switch (type)
                {
                case TelvirelTypes.SQL_CHAR:
                case TelvirelTypes.SQL_VARCHAR:
                case TelvirelTypes.SQL_CLOB:
                case TelvirelTypes.SQL_BINARY:
                case TelvirelTypes.SQL_BYTES:
                case TelvirelTypes.SQL_NIBBLE:
                    // Variable-length character and binary types carry an argument flag of 1;
                    // every other type sends 0.
                    arguments = 1;
                    break;
                default:
                    arguments = 0;
                    break;
                }
                writeShort(hashCode, (short) i);
                writeShort(hashCode, (short) type);
                writeShort(hashCode, (short) cd._COL_LANG_ID);
                writeShort(hashCode, arguments);//argument
                writeShort(hashCode, (short) cd.getPrecision());
                estmateBufSize+= cd.getPrecision();
                writeShort(hashCode, (short) cd.getScale());
                writeShort(hashCode, (short) cd.getParameterMode());
            }
            // execPrepareStatement compares this estimate with the free buffer space to decide how
            // many rows fit in one packet.
            stmt.setEstmateBufSize(estmateBufSize);
            return endBINARY(hashCode, 1699758848); //END_BIND_PARAMS
        }
        catch (IOException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage(), "08S01", 0);
        }
    }

    private native void writeRowsBacket(int hashCode, int rowsBacket) throws IOException;

    private native void writeShort(int hashCode, short value);

    private native void writeShortE(int hashCode, short value);

    private native void writeSQL_BINARY(int hashCode, byte[] buf);

    private native void writeSQL_BYTES(int hashCode, byte[] buf);

    private native void writeSQL_CHAR(int hashCode, byte[] v);

    /**
     * Encodes a geometry bind value; the Point, LineString and Polygon subtypes are given this
     * object to write their own coordinates after a common header.
     */
    final void writeSQL_GEOMETRY(Geometry v) throws SQLException
    {
        // A null geometry is written as a single 8-byte zero.
        if (v == null)
            writeLong(0);
        else
        {
            // The header is a short total of 40 plus the geometry's size, the type byte, 3 skipped
            // bytes, the size as an int, and the bounding box as four doubles.
            writeShort(hashCode, (short) (40 + v.getSize()));
            writeByte((byte) v.geometryType());
            skip(hashCode, 3);
            writeIntE(v.getSize());
            writeLongE(Double.doubleToLongBits(v.getMinX()));
            writeLongE(Double.doubleToLongBits(v.getMinY()));
            writeLongE(Double.doubleToLongBits(v.getMaxX()));
            writeLongE(Double.doubleToLongBits(v.getMaxY()));
            // Only type codes 1 to 3 are writable; any other code fails after the header has
            // already been written.
            switch (v.geometryType())
            {
            case 1:
                ((Point) v).writeSelf(this);
                break;
            case 2:
                ((LineString) v).writeSelf(this);
                break;
            case 3:
                ((Polygon) v).writeSelf(this);
                break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Illegal Geometric Type to OUT", "08S01", 0);
            }
        }
    }

    private native void writeSQL_NIBBLE(int hashCode, byte[] value);

    private native void writeSQL_NULL(int hashCode);

    private native void writeSQLInt(int hashCode, int value) throws IOException;

    private native void writeSQLLong(int hashCode, long value) throws IOException;

    private native void writeSQLShort(int hashCode, short value) throws IOException;

    private native void writeSQLTimestamp(int hashCode, short year, short month, short day, short hour, short minute, short second,
            int nanos);

    /**
     * Sends a timestamp field by field: the deprecated getters count years from 1900 and months
     * from 0, so both are shifted to calendar values.
     */
    private void writeTimestamp(int ipc_id, Timestamp v)
    {
        // The smallest short as year is the NULL marker, and the other fields are ignored.
        if (v == null)
            writeSQLTimestamp(hashCode, Short.MIN_VALUE, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, 0);
        else
        {
            // Nanoseconds are scaled to microseconds and truncated; 123456789 ns becomes 123456.
            writeSQLTimestamp(hashCode, (short) (v.getYear() + 1900), (short) (v.getMonth() + 1), (short) v.getDate(),
                    (short) v.getHours(), (short) v.getMinutes(), (short) v.getSeconds(), (int) (v.getNanos() * 0.001));
        }
    }

    /**
     * Uses the same native skip as rSkip, just on the write side.
     */
    final void wSkip(int skip)
    {
        skip(hashCode, skip);
    }

    private static native void init();

    /**
     * Returns the native connection handle, so the value becomes Integer.MIN_VALUE after
     * disconnect.
     */
    public int hashCode()
    {
        return hashCode;
    }
}
