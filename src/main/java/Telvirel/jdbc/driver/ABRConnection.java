package Telvirel.jdbc.driver;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * A replicated connection: its statements (ABRStatement) run on this connection and are mirrored
 * on s_con, the connection opened from SLAVE_URL with the same user and password. Both sessions
 * run with the server's autocommit off; while autocommit is on here, ABRStatement commits both
 * sides after each statement, the secondary first.
 */
public class ABRConnection extends TelvirelConnection
{
    /** The secondary, a plain TelvirelConnection. */
    TelvirelConnection s_con;
    /** Autocommit as the application set it; the sessions themselves never autocommit. */
    boolean autocommit;

    ABRConnection(Properties p) throws SQLException
    {
        super(p);
        // The primary session must not autocommit, since its commits are paired with the
        // secondary's.
        cm.execDirect("alter session set autocommit=false");
        txMode = TX_NC_MODE;
        Properties sp = new Properties();
        // The secondary logs in with the same credentials; absent ones are sent as empty strings.
        sp.setProperty("user", p.getProperty("user", ""));
        sp.setProperty("password", p.getProperty("password", ""));
        // Keeps the secondary session from autocommitting too.
        sp.setProperty("AUTO_COMMIT", "0");
        try
        {
            s_con = (TelvirelConnection) new TelvirelDriver().connect(p.getProperty("SLAVE_URL"), sp);
        }
        catch (SQLException e)
        {
            // Without the secondary the pair cannot work, so the primary is closed before the
            // error is rethrown.
            super.close();
            throw e;
        }
    }

    public synchronized Statement createStatement() throws SQLException
    {
        return new ABRStatement(this);
    }

    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new ABRStatement(this, resultSetType, resultSetConcurrency);
    }

    public synchronized boolean getAutoCommit()
    {
        return autocommit;
    }

    public synchronized void setAutoCommit(boolean b) throws SQLException
    {
        // Only the flag changes; both sessions stay with autocommit off and ABRStatement reads
        // this value.
        autocommit = b;
    }

    public synchronized void commit() throws SQLException
    {
        // The secondary commits first; if it throws, the primary's work stays uncommitted.
        s_con.commit();
        super.commit();
    }

    public synchronized void rollback() throws SQLException
    {
        // Same order as commit.
        s_con.rollback();
        super.rollback();
    }

    public synchronized void close() throws SQLException
    {
        // The secondary goes first, as in commit and rollback.
        if (s_con != null) s_con.close();
        super.close();
    }
}
