/*
 * Maps each XAResource method to one numbered XA function sent through its connection's protocol
 * object, and turns failures into ABXAException carrying that function number. start first
 * switches the connection into XA mode and records its autocommit. end, once the server accepts
 * it, switches back to the non-XA mode and turns autocommit on again if it was on. The
 * connection's hash code serves as the resource manager id in every call. The transaction timeout
 * is only stored and returned.
 */
package Telvirel.jdbc.driver;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of a TelvirelConnection. Each call sends one XA function to the server through
 * cmProtocol.processXid; recover uses processXArecover. From start to end the connection is in
 * XA mode and refuses local commit, rollback and savepoints. The server answers a negative XA
 * error code for a failed function.
 */
public class ABXAResource implements XAResource
{
    /**
     * These numbers go to the server as the function code; getStatusName turns them back into
     * words for error texts.
     */
    static final int XA_START = 1;
    static final int XA_RECOVER = 2;
    static final int XA_END = 3;
    static final int XA_PREPARE = 4;
    static final int XA_COMMIT = 5;
    static final int XA_ROLLBACK = 6;
    static final int XA_FORGET = 7;

    private final TelvirelConnection conn;
    private final int rmid;
    private int timeout = 0;
    private boolean wasAutoCommit;

    public ABXAResource(TelvirelConnection conn)
    {
        this.conn = conn;
        rmid = conn.hashCode();
    }

    /**
     * The name of an XA function number, for error texts.
     */
    static String getStatusName(int status)
    {
        switch (status)
        {
            case XA_START: return "start";
            case XA_RECOVER: return "recover";
            case XA_END: return "end";
            case XA_PREPARE: return "prepare";
            case XA_COMMIT: return "commit";
            case XA_ROLLBACK: return "rollback";
            case XA_FORGET: return "forget";
            default: return "unknown(" + status + ")";
        }
    }

    /**
     * A transport SQLException becomes XAER_RMERR and a negative reply is thrown with its own
     * code; zero or positive replies, such as prepare's vote, are returned unchanged.
     */
    private int call(Xid xid, int func, int flags) throws XAException
    {
        int ret;
        try
        {
            ret = conn.cm.processXid(xid, func, rmid, flags);
        }
        catch (SQLException e)
        {
            throw new ABXAException(func, XAException.XAER_RMERR);
        }
        if (ret < 0)
        {
            throw new ABXAException(func, ret);
        }
        return ret;
    }

    public void start(Xid xid, int flags) throws XAException
    {
        try
        {
            // Autocommit is recorded only when the connection is not yet in XA mode, so a repeated
            // start keeps the value from before XA began.
            if (conn.getTxMode() != TelvirelConnection.TX_XA_MODE)
            {
                wasAutoCommit = conn.getAutoCommit();
                conn.setTxXA();
            }
        }
        catch (SQLException e)
        {
            throw new ABXAException(XA_START, XAException.XAER_RMERR);
        }
        call(xid, XA_START, flags);
    }

    public void end(Xid xid, int flags) throws XAException
    {
        // If the server refuses end, the exception leaves the connection in XA mode with
        // autocommit not restored.
        call(xid, XA_END, flags);
        try
        {
            conn.setTxMode(TelvirelConnection.TX_NC_MODE);
            if (wasAutoCommit) conn.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            throw new ABXAException(XA_END, XAException.XAER_RMERR);
        }
    }

    public int prepare(Xid xid) throws XAException
    {
        return call(xid, XA_PREPARE, TMNOFLAGS);
    }

    public void commit(Xid xid, boolean onePhase) throws XAException
    {
        // onePhase sends TMONEPHASE so the server commits without a separate prepare.
        call(xid, XA_COMMIT, onePhase ? TMONEPHASE : TMNOFLAGS);
    }

    public void rollback(Xid xid) throws XAException
    {
        call(xid, XA_ROLLBACK, TMNOFLAGS);
    }

    public void forget(Xid xid) throws XAException
    {
        call(xid, XA_FORGET, TMNOFLAGS);
    }

    public Xid[] recover(int flag) throws XAException
    {
        // Unlike call, nothing is translated here: whatever processXArecover returns or throws
        // passes straight through.
        return conn.cm.processXArecover(rmid, flag);
    }

    public boolean isSameRM(XAResource xares) throws XAException
    {
        // Two resources count as the same manager when their connections report equal URLs; any
        // other XAResource class never does.
        return xares instanceof ABXAResource && ((ABXAResource) xares).conn.getURL().equals(conn.getURL());
    }

    public int getTransactionTimeout() throws XAException
    {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException
    {
        // Any value is accepted and true is returned, but the value is never sent to the server.
        timeout = seconds;
        return true;
    }
}
