/*
 * Starts one server when the class is first used, loads the driver class, and then builds URLs and
 * opens connections as user SYS. Each call to connect() without an argument uses a database name
 * not used before in the JVM.
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** Test helper: one stand-in server per test JVM, a fresh database per connect(). */
final class StandIn
{
    static final StandInServer SERVER;
    private static final AtomicInteger DB = new AtomicInteger();

    static
    {
        try
        {
            // url builds on SERVER.getPort(), so the port is read from the started server rather
            // than fixed here.
            SERVER = StandInServer.start(0);
            Class.forName("Telvirel.jdbc.driver.TelvirelDriver");
        }
        catch (IOException | ClassNotFoundException e)
        {
            // A startup failure becomes ExceptionInInitializerError, so every test that touches
            // StandIn fails when the class loads.
            throw new ExceptionInInitializerError(e);
        }
    }

    static String url(String db)
    {
        return "jdbc:Telvirel://localhost:" + SERVER.getPort() + "/" + db;
    }

    static String newDb()
    {
        // AtomicInteger gives distinct names, db1, db2 and so on, even when called from several
        // threads.
        return "db" + DB.incrementAndGet();
    }

    static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(url(newDb()), "SYS", "MANAGER");
    }

    static Connection connect(String db) throws SQLException
    {
        return DriverManager.getConnection(url(db), "SYS", "MANAGER");
    }
}
