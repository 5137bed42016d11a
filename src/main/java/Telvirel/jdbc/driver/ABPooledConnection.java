/*
 * Wraps one physical driver connection so that a pool can hand it out repeatedly. The constructor
 * links this object into the connection, and the connection uses that link to reach
 * fireConnectionClosed and fireConnectionFatalError. close clears the link before closing, so that
 * close is not handled as the close of a handed-out connection. getConnection and close
 * synchronize on this object, while the listener list has its own lock.
 */
package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * One physical connection kept for a pool. Closing the handed-out connection rolls back its open
 * work and tells the listeners connectionClosed instead of disconnecting; an I/O failure tells
 * them connectionErrorOccurred.
 */
public class ABPooledConnection implements PooledConnection
{
    private TelvirelConnection conn;
    private final ArrayList listeners = new ArrayList();

    public ABPooledConnection(Connection physical)
    {
        // The cast throws ClassCastException for a Connection from any other driver.
        conn = (TelvirelConnection) physical;
        conn.setPooledConnection(this);
    }

    /**
     * Hands out the same physical connection again.
     */
    public synchronized Connection getConnection() throws SQLException
    {
        // conn becomes null only through close(), after which no more handles can be given out.
        if (conn == null)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel ERR:Connection are closed!.", "08003");
        }
        // Every handle returned is this same connection object, with its flag set back to
        // connected, not a new wrapper.
        conn.isConnected = true;
        return conn;
    }

    /**
     * Closes the physical connection.
     */
    public synchronized void close() throws SQLException
    {
        // A second close does nothing.
        if (conn == null) return;
        conn.setPooledConnection(null);
        conn.close();
        conn = null;
    }

    public void addConnectionEventListener(ConnectionEventListener l)
    {
        synchronized (listeners)
        {
            listeners.add(l);
        }
    }

    public void removeConnectionEventListener(ConnectionEventListener l)
    {
        synchronized (listeners)
        {
            listeners.remove(l);
        }
    }

    /**
     * Statement events are not tracked, so adding or removing such a listener has no effect.
     */
    public void addStatementEventListener(StatementEventListener l)
    {
    }

    public void removeStatementEventListener(StatementEventListener l)
    {
    }

    void fireConnectionClosed()
    {
        fire(null);
    }

    void fireConnectionFatalError(SQLException e)
    {
        fire(e);
    }

    private void fire(SQLException e)
    {
        Object[] ls;
        synchronized (listeners)
        {
            // Taking a snapshot under the lock lets a listener add or remove listeners during
            // dispatch, and no lock is held while listeners run.
            ls = listeners.toArray();
        }
        // A null exception selects connectionClosed; a non-null one selects
        // connectionErrorOccurred and travels inside the event.
        ConnectionEvent ev = (e == null) ? new ConnectionEvent(this) : new ConnectionEvent(this, e);
        for (int i = 0; i < ls.length; i++)
        {
            if (e == null) ((ConnectionEventListener) ls[i]).connectionClosed(ev);
            else ((ConnectionEventListener) ls[i]).connectionErrorOccurred(ev);
        }
    }
}
