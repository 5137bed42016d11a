/*
 * Abstract base for one connection's wire protocol: subclasses supply byte-level reads and writes,
 * statement execution, fetching, XA calls and idle tracking. The base class keeps the state shared
 * by all of them: a 1024-slot table of statement ids, the negotiated character set, the I/O and
 * query timeouts, and the pooled connection to notify on fatal errors. A statement takes an id
 * through getStatementId and gives it back through returnStatementId, and closeAll walks the same
 * table. The static helpers produce hex dumps, turn an int into text and reverse byte order for
 * short, char, int and long values.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

abstract class cmProtocol implements Constants 
{

    abstract void writeByte(byte b);

    abstract void writeIntE(int src);

    abstract void writeLongE(long src);
    
    abstract void wSkip(int size);

    abstract int readIntE();

    abstract long readLongE();

    abstract double readDouble();

    abstract void rSkip(int size);

    abstract void close(int stmtID, int how) throws SQLException;

    /**
     * Closes every marked slot in turn. An SQLException from one close is ignored so the remaining
     * statements still get closed, but any other exception stops the loop and is rethrown as
     * SQLState 08S01.
     */
    synchronized void closeAll(int how) throws SQLException
    {
        for ( int i = 0; i < 1024 ; i++ )
        {
            if ( stmtId[i] == true )
            {
                try
                {
                    this.close(i, how);
                }
                catch( SQLException se)
                {
                }
                catch( Exception e )
                {
                    throw new SQLException( "Telvirel JDBC $Revision: 14502 $ " +      
                                            "ERROR:" + e.getMessage(), "08S01",0);
                }        
            }
        }
    }

     
    abstract void disconnect() throws SQLException;

    abstract int execDirect(String query) throws SQLException;

    abstract void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException;

    abstract int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException;

    abstract int execSQL(TelvirelStatement stmt, String query) throws SQLException;
    
    void fatalClose()
    {
    }

    /**
     * Order matters here: listeners on the pooled connection hear about the fatal error first,
     * then the connection is torn down through fatalClose, and only then is the exception thrown.
     * An IOException with no message is reported as a read time out.
     */
    private final void fireIOError(IOException ioe) throws SQLException
    {
        String msg = ioe.getMessage();
        msg = (msg==null)? "read time out":msg;
        SQLException sex = new SQLException( "Telvirel JDBC $Revision: 14502 $ " +
                                             "ERROR:"+msg,
                                             "08S01",
                                             0 );

        if ( pooledConnection != null )
        {
            pooledConnection.fireConnectionFatalError(sex);
        }
        this.fatalClose();

        throw sex;
    }

    int getCharSetCode()
    {
        return charSetCode;
    }
    
    public abstract long getIdleTime();

    public int getIOTimeout()
    {
        return ioTimeout;
    }

    public int getQueryTimeout() throws SQLException
    {
        return this.queryTimeout;
    }

    /**
     * Hands out the lowest free slot from 1 to 1023 and marks it used; slot 0 is never returned. A
     * null slot table ends in the "Connection are closed" error, and a full table ends in the
     * maximum-statement error, both with SQLState HY014.
     */
    public synchronized int  getStatementId() throws SQLException
    {
        try
        {
            for( int i = 1; i < 1024; i ++ )
            {
                if( stmtId[i] == false )
                {
                    stmtId[i] = true;
                    return i;
                }
            }
        }
        catch (NullPointerException e)
        {
            throw 
                new SQLException
                    ( "Telvirel JDBC $Revision: 14502 $ " +
                      "ERROR:"+"Telvirel ERR:Connection are closed!.",
                      "HY014");
        }
        // no free statement slot left
        throw new SQLException
            ( "Telvirel JDBC $Revision: 14502 $ "+
              "ERROR:"+"Telvirel ERR:Exceeding Maximum statement number.",
              "HY014" );
    }

    public abstract boolean isClosed();

    public boolean ping()
    {
        return false;
    }

    /**
     * Returns the timeout negated, so ping(5) gives -5.
     */
    public int ping(int timeout)
    {
        return -timeout;
    }

    abstract Xid[] processXArecover(int rmid, long flags) throws XAException;

    abstract int processXid(Xid xid, int func, int rmid, long flags) 
        throws SQLException;

    public abstract void resetIdleTimer();

    /**
     * A null slot table is ignored, but a position outside 0..1023 still throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized void returnStatementId( int pos ) throws SQLException
    {
        try
        {
            stmtId[ pos ] = false;
        }
        catch (NullPointerException e)
        {
            ;
        }
    }
    
    /**
     * Maps the database character-set name to a numeric code and a Java charset name used for
     * text. The match is exact and case-sensitive: "KSC5601" and "KO16KSC5601" both give 30000
     * with KSC5601, while a name that no branch lists throws SQLState 08S01.
     */
    void setCharSetCode( String dbcharset ) throws SQLException
    {
        if( dbcharset.equals( "US7ASCII" ) ||
            dbcharset.equals( "UTF8" ) ||
            dbcharset.equals( "UTF-8" ) ||
            dbcharset.equals( "KOI8-R" ) ||
            dbcharset.equals( "CP1251" ) )
        {
            charSetCode = 20000;
            charSetStr = "UTF-8";
        }
        else if( dbcharset.equals("UTF8") || dbcharset.equals("UTF-8") )
        {
            charSetCode = 10000;
            charSetStr = "UTF-8";
        }
        else if( dbcharset.equals( "KO16KSC5601" ) )
        {
            charSetCode = 30000;
            charSetStr = "KSC5601";
        }
        else if( dbcharset.equals( "KSC5601" ) )
        {
            charSetCode = 30000;
            charSetStr = "KSC5601";
        }
        else if( dbcharset.equals( "ZHT16BIG5" ) ||
                 dbcharset.equals( "BIG5" ) )
        {
            charSetCode = 50000;
            charSetStr = "BIG5";
        }
        else if( dbcharset.equals( "ZHS16CGB231280" ) ||
                 dbcharset.equals( "GB2312" ) ||
                 dbcharset.equals( "CSGB2312" ) )
        {
            charSetCode = 51000;
            charSetStr = "GB2312";
        }
        else if( dbcharset.equals( "MS949" ) )
        {
            charSetCode = 60000;
            charSetStr = "MS949";
        }
        else
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ "+"ERROR:"+
                                    "Telvirel JDBC driver unsupport this encode" + dbcharset,
                                    "08S01", 0 );
        }
    }

    /**
     * Returns the previous timeout, so a caller can restore it once a bounded operation is done.
     */
    public int setIOTimeout(int to)
    {
        int oto = ioTimeout;
        ioTimeout = to;
        return oto;
    }

    abstract int setPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException;

    /**
     * The field is set before the ALTER SESSION statement runs, so a failing execDirect still
     * leaves the new value stored.
     */
    public void setQueryTimeout(int sec) throws SQLException
    {
        queryTimeout = sec;
        this.execDirect("alter session set query_timeout=" + queryTimeout);
    }

    static final char[] hex = 
        {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
            
    /**
     * Writes bytes from start up to but not including end as two hex digits each, with a space
     * after every 4 bytes and a line break after every 64. For example, bytes 01 02 03 04 05 give
     * "01020304 05".
     */
    static String dumpHex(byte[] b, int start, int end)
    {
        StringBuffer ret=new StringBuffer();
        int j=0;
        for (int i=start;i<end;i++)
        {
            if ((j & 3)==0 && j!=0)
            {
                if ((j & 63)==0) ret.append('\n');
                else ret.append(' ');
            }
            ret.append(hex[(b[i]>>4)&0xF]);
            ret.append(hex[b[i]&0xF]);
            j++;
        }
        return ret.toString();
    }

    /**
     * Splits the int into four bytes, most significant first, and decodes them with the platform
     * default charset. For example, 0x41424344 gives "ABCD".
     */
    static String intToString(int i)
    {
        byte[] b = new byte[4];
        b[0]=(byte)(i>>>24);
        b[1]=(byte)(i>>>16);
        b[2]=(byte)(i>>>8);
        b[3]=(byte)(i>>>0);
        return new String(b);
    }

    static String protocolToString(int i)
    {
        return intToString(i);
    }

    static char swap(char x)
    {
        return (char)((x << 8) | ((x >> 8) & 0xff));
    }

    /**
     * Reverses all four bytes by swapping each half and exchanging the halves. For 0x11223344, the
     * low half 0x3344 becomes 0x4433 in the top, the high half 0x1122 becomes 0x2211 in the
     * bottom, and the result is 0x44332211. The mask stops sign extension from a negative swapped
     * short from overwriting the top half.
     */
    static int swap(int x)
    {
        return 
            (swap((short)x) << 16) |
            (swap((short)(x>>16)) & 0xffff);
    }

    /**
     * Same scheme as the int version; the 0xffffffffL mask keeps a negative low word from filling
     * the upper 32 bits.
     */
    static long swap(long x)
    {
        return 
            ((long)swap((int)x)<<32) |
            (swap((int)(x>>32)) & 0xffffffffL);
    }

    static short swap(short x)
    {
        return 
            (short)((x << 8) | ((x >> 8) & 0xff));
    }

    protected static String versionString;
    protected int charSetCode = 10000;
    protected String charSetStr = "UTF-8";
    protected int ioTimeout = 0;
    protected int queryTimeout = 0;
    protected Properties prop;
    protected int ret;
    protected ABPooledConnection pooledConnection = null;
    /**
     * One flag per statement id: true means the id is taken. Its length of 1024 sets the limit
     * used by getStatementId and closeAll.
     */
    protected boolean[] stmtId = new boolean[1024];

    boolean isBigEndian;

}
