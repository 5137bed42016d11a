/*
 * STAND-IN: the stand-in database server (stubs/), not the real server. It speaks the driver's
 * TCP protocol and hands the SQL to HSQLDB: one in-memory database per database name, made on
 * first use with user SYS, password MANAGER.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dstandin.port=20300
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hsqldb.jdbc.JDBCDriver;

public class StandInServer implements Runnable
{
    /** VARBINARY precision that marks the GEOMETRY type the stand-in declares in each database. */
    static final int GEOMETRY_PRECISION = 1048573;

    private final ServerSocket socket;
    private final Set<Session> sessions = new HashSet<>();
    private final Set<String> databases = new HashSet<>();
    /** XA branches by Xid, shared by all sessions so that another session can finish them. */
    final Map<String, Session.Branch> branches = new LinkedHashMap<>();

    private StandInServer(int port) throws IOException
    {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on the loopback port (0: a free one) in a thread of its own. */
    public static StandInServer start(int port) throws IOException
    {
        StandInServer s = new StandInServer(port);
        Thread t = new Thread(s, "stand-in server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort()
    {
        return socket.getLocalPort();
    }

    public void run()
    {
        while (!socket.isClosed())
        {
            try
            {
                Socket client = socket.accept();
                Session session = new Session(this, client);
                synchronized (sessions)
                {
                    sessions.add(session);
                }
                Thread t = new Thread(session, "stand-in session");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                // socket closed
            }
        }
    }

    void ended(Session s)
    {
        synchronized (sessions)
        {
            sessions.remove(s);
        }
    }

    /** How many client connections are open. */
    public int sessionCount()
    {
        synchronized (sessions)
        {
            return sessions.size();
        }
    }

    /** Drops every session's connection, as a server that goes away does. */
    public void dropSessions()
    {
        synchronized (sessions)
        {
            for (Session s : sessions) s.drop();
        }
    }

    public void close() throws IOException
    {
        socket.close();
        dropSessions();
    }

    /** Opens an HSQLDB session on database db, making the database first if it is new. */
    Connection open(String db, String user, String password) throws SQLException
    {
        String url = "jdbc:hsqldb:mem:" + db;
        synchronized (databases)
        {
            if (databases.add(db))
            {
                try (Connection c = hsqldb(url, "SYS", "MANAGER");
                     Statement s = c.createStatement())
                {
                    s.execute("SET DATABASE TRANSACTION CONTROL MVCC");
                    s.execute("CREATE TYPE GEOMETRY AS VARBINARY(" + GEOMETRY_PRECISION + ")");
                }
            }
        }
        return hsqldb(url + ";ifexists=true", user, password);
    }

    /** HSQLDB's own driver, not DriverManager: the driver under test may hold its lock in this JVM. */
    private static Connection hsqldb(String url, String user, String password) throws SQLException
    {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return new JDBCDriver().connect(url, p);
    }

    public static void main(String[] args) throws Exception
    {
        StandInServer s = new StandInServer(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "20300")));
        System.out.println("stand-in server listening on port " + s.getPort());
        s.run();
    }
}
