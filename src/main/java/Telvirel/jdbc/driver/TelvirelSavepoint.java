package Telvirel.jdbc.driver;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint set on the server when it is made. Its id is the statement id it was set under,
 * which stays taken until TelvirelConnection.releaseSavepoint hands it back; an unnamed savepoint
 * gets a name of its own.
 */
public class TelvirelSavepoint implements Savepoint
{
    private static int seq = 0;
    private final int id;
    private final String name;

    TelvirelSavepoint(TelvirelConnection conn, String name) throws SQLException
    {
        synchronized (TelvirelSavepoint.class)
        {
            this.name = (name != null) ? name : "TELVIREL_SP_" + (++seq);
        }
        TelvirelStatement stmt = new TelvirelStatement(conn);
        conn.execSQL(stmt, "savepoint " + this.name);
        id = stmt.getStatementId();
    }

    public int getSavepointId()
    {
        return id;
    }

    public String getSavepointName()
    {
        return name;
    }
}
