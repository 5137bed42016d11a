package Telvirel.jdbc.driver;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The class for JDBC Statement interface of TELVIREL(tm).
 * As a JDBC specification, it executes some SQL queries and retrieves results.
 */
public class TelvirelStatement
	extends ArrayList
	implements Statement, Constants
{

	/**
	 * <code>CLOSE_CURRENT_RESULT</code> means close the current ResultSet when Recorded position is moved after ResultSet.
	 */
	static final int CLOSE_CURRENT_RESULT = 0x01;

	/**
	 * <code>KEEP_CURRENT_RESULT</code> means keeps the current ResultSet valid when Recorded position
	 * is moved after ResultSet.
	 */
	static final int KEEP_CURRENT_RESULT = 0x02;

	/**
	 * <code>CLOSE_ALL_RESULTS</code> means closes all ResultSets when Recorded position is moved after a
     * ResultSet.
	 */
	static final int CLOSE_ALL_RESULTS = 0x03;

	/**
	 * <code>RETURN_GENERATED_KEYS</code> means Returns the auto-generated keys when SQL Statement is
	 * executed. TELVIREL cannot support this feature.
	 */
	static final int RETURN_GENERATED_KEYS = 0x01;

	/**
	 * <code>NO_GENERATED_KEYS</code> means Indicates statement does not return auto-generated keys.
	 */
	static final int NO_GENERATED_KEYS = 0x02;

	/**
	 * The value of <code>EXECUTE_OK</code> is defined for <code>execute</code> method.
	 */
	static final int EXECUTE_OK = 0;

	/**
	 * The value of <code>SUCCESS_NO_INFO</code> is defined for <code>execute</code> method.
	 */
	static final int SUCCESS_NO_INFO = -2;

	/**
	 * The value of <code>EXECUTE_FAILED</code> is defined for <code>execute</code> method.
	 */
	static final int EXECUTE_FAILED = -3;

	/**
	 * <code>STMT_STATE_CLOSE</code> means that <code>TelvirelStatement</code>-Object was closed.
	 */
	static final int STMT_STATE_CLOSE = -1;

	/**
	 * <code>STMT_STATE_ALLOC</code> means that
	 * statement state was allocated but not ready to execute query
	 */
	static final int STMT_STATE_ALLOC = 0;

	/**
	 * <code>STMT_STATE_PREPARED</code> means that query was already prepared to execute
	 */
	static final int STMT_STATE_PREPARED = 1;

	/**
	 * <code>STMT_STATE_PROCEED</code> means that query was started, it does not complete yet
	 */
	static final int STMT_STATE_PROCEED = 2;

	/**
	 * <code>STMT_STATE_COMPETE</code> means that query was executed successfully.
	 */
	static final int STMT_STATE_COMPETE = 4;

	/**
	 * The batche-set for batch operation
	 */
	private ArrayList batches = null;

	/**
	 * The pointer of <code>TelvirelResultSet</code>-Object.
	 */
	protected TelvirelResultSet cRS = null;
	/**
	 * The current Statement ID of <code>TelvirelStatement</code> object.
	 */
	int currentStatementId;
	/**
	 * Number of rows setting for a handle
	 */
	private int fetchSize = 4096;
	/**
	 * The pointer of currently connected <code>TelvirelConnection</code>-Object
	 */
	protected TelvirelConnection ispConn = null;
	/**
	 * If the statement is a Select statement, the value is true or otherwise,
     * the value is false.
	 */
	public boolean isSelect = false;
	/**
	 * Maximum column length of a ResultSet (0 - unlimited: default)
	 */
	private int maxFieldSize = 0;

	/**
	 * Maximum row length of a ResultSet
	 */
	private int maxRows = 4096;
	/**
	 * ResultSet Concurrency type (only READ_ONLY, default)
	 */
	int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	/**
	 * ResultSet Holdability
	 */
	protected int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	/**
	 * ResultSet Type (TYPE_FORWARD_ONLY, default)
	 */
	int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

	/**
	 * <code>state</code> has states of TelvirelStatement-Object.
	 */
	protected int state = STMT_STATE_CLOSE;

	/**
	 * The Warning set
	 */
	protected SQLWarning warnings = null;

	/**
	 * package private TelvirelStatement constructor.
	 * Make TelvirelStatement with the connected Connection.
	 *
	 */
	TelvirelStatement(TelvirelConnection c)
		throws SQLException
	{
		this(c, 1);
	}

	TelvirelStatement(TelvirelConnection c, int listSize)
		throws SQLException
	{
		super(listSize);
		ispConn = c;
		try
		{
			// The FETCH_ENOUGH connection property replaces the default fetch size of 4096. A
			// non-numeric value keeps 4096 and adds a warning on the connection instead of failing
			// construction.
			if (c.prop.containsKey("FETCH_ENOUGH"))
			{
				fetchSize = Integer.parseInt(c.prop.getProperty("FETCH_ENOUGH"));
			} /* FETCH_ENOUGH */
		} catch (NumberFormatException e)
		{
			c.addWarning(new StringBuffer().append("WARN: properties FETCH_ENOUGH are not correct:").append(e.getMessage()).toString());
		}
		// The state leaves STMT_STATE_CLOSE only once construction has succeeded. close() treats
		// every other state as open.
		state = STMT_STATE_ALLOC;
	}

	TelvirelStatement(TelvirelConnection c, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		this(c, 1);
		// Only forward-only and scroll-insensitive types are accepted. Any other type throws
		// SQLState 07009 before the concurrency is checked.
		switch (resultSetType)
		{
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
				this.resultSetType = resultSetType;
				break;
			default:
				throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel cannot have ResultSet Type:" + resultSetType, "07009");
		} /* Switch */
		// Only CONCUR_READ_ONLY is accepted. Anything else throws SQLState 07009.
		switch (resultSetConcurrency)
		{
			case ResultSet.CONCUR_READ_ONLY:
				this.resultSetConcurrency = resultSetConcurrency;
				break;
			default:
				throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel can have only "
				+ " CONCUR_READ_ONLY", "07009");
		} /* Switch */
	} /* TelvirelStatement */

		/**
		 * Adds a command(SQL string) to be executed with executeBatch() method.
		 * The commands are executed in ascending sequential order.
		 *
		 * @param sql The string of SQL command to be executed
		 */
		public void addBatch(String sql)
		throws SQLException
	{

		// The batch list is created on first use. clearBatch and executeBatch treat a null list as
		// an empty batch.
		if (batches == null)
		{
			batches = new ArrayList();
		}
		// Commands are stored trimmed. A null sql fails here with NullPointerException.
		batches.add(sql.trim());
	}

	/**
	 * This method adds a Current ResultSet Object to a TelvirelStatement object
	 *
	 * @param rslt A ResultSet object
	 */
	public synchronized void addResultSet(TelvirelResultSet rslt)
	{
		cRS = rslt;
	}

	public void addWarning(SQLWarning warn)
	{
		// A new warning is chained after the existing ones, so getWarnings always returns the
		// first warning reported.
		if (warnings != null)
		{
			warnings.setNextWarning(warn);
		} else
		{
			warnings = warn;
		} /* if */
	} /* addWarning */

	/**
	 * Cancels this Statement: cleans out the <code>ArrayList</code> object and closes
	 * the current ResultSet of the Statement.
	 *
	 * @throws <code>SQLException</code>if a database access error occurs
	 */
	public void cancel()
		throws SQLException
	{
		// Every execute path calls this first, so the entries and the result set of the previous
		// execution never carry into the next one.
		super.clear();
		if (cRS != null)
		{
			cRS.close();
			cRS = null;
		} /* if */
	} /* cancel */
	/**
	 * Remove all of information about executing batch
	 */
	public void clearBatch() throws SQLException
	{
		if (batches != null)
		{
			batches.clear();
		} /* if */
	} /* clearBatch */

	/**
	 * Clears all warnings reported on this Statement object.
	 */
	public void clearWarnings()
		throws SQLException
	{
		warnings = null;
	} /* clearWarnings */

	/**
	 * Releases the array list and resources stored in a <code>TelvirelStatement</code> object.
	 * Other objects cannot reference with the statement.
	 *
	 * @exception SQLException
	 * <code>A database access error occurs</code>
	 */
	public synchronized void close()
		throws SQLException
	{
		// A second close returns at once. This also makes the call from finalize harmless after an
		// explicit close.
		if (state == STMT_STATE_CLOSE)
		{
			return;
		}
		if (cRS != null)
		{
			// The result set is closed before the references are dropped. Once ispConn is null,
			// getQueryTimeout and setQueryTimeout throw.
			cRS.close();
		} /* if */
 state = STMT_STATE_CLOSE;
		ispConn = null;
		batches = null;
		cRS = null;
		this.clear();
	}

	/**
	 * <code>execute</code> method executes SQL statement,
     * which's return a flag that show the type of result
	 *
	 * @param sql
	 * an SQL statement to be sent to the database, typically a static SQL <code>SELECT</code> statement
	 * @return <code>true</code>if the first result is a <code>ResultSet</code> object
	 * return <code>false</code>if there are no results or the first result is an update count
	 * @throws SQLException if the execution result is invalid
	 */
	public boolean execute(String sql)
		throws SQLException
	{
		cancel();

		// execSQL returns EXECUTE_OK (0) when no result set was produced and STMT_STATE_PREPARED
		// (1) when one was. Any other code throws HY000.
		switch (ispConn.execSQL(this, sql.trim()) /* Switch */)
		{
			case EXECUTE_OK:
				// No result set will refer to this statement id, so it is handed back to the
				// connection at once.
				ispConn.returnStatementId(currentStatementId);
				return false;
			case STMT_STATE_PREPARED:
				return true;
			default:
				throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid Execution", "HY000");
		}
	} /* execute */

	/**
	 * Executes a SQL statement that may return multiple results. <code>execute</code> method executes SQL
	 * statement, which's return a flag that show the type of result sets. The second parameter indicating
     * values specified as One (1) or Two (2), that means whether or not auto-generated keys should be
     * made to be retrieved.
	 *
	 * @param sql an SQL statement to be sent to the database, typically a static SQL <code>SELECT</code>
     * statement
	 * @param autoGeneratedKeys
     * <code>TelvirelStatement.RETURN_GENERATED_KEYS</code> which indicates that auto-generated keys
	 * should be made available for retrieval;
     * <code>TelvirelStatement.NO_GENERATED_KEYS </code> which indicates that auto-generated keys
	 * should not be made available for retrieval
	 * <p>
	 * The second parameter is ignored because TELVIREL cannot support this feature, but it just return a
     * warning on <code>java.sql.SQLWarning</code>.
	 * @return <code>true</code> if the first result is a <code>ResultSet</code> object
	 * return <code>false</code> if there are no results or the first result is an update count
	 * @throws SQLException if the execution result is invalid
	 */
	public boolean execute(String sql, int autoGeneratedKeys)
		throws SQLException
	{

		// Only RETURN_GENERATED_KEYS adds a warning. Any other value, including unknown ones, runs
		// the SQL unchanged.
		switch (autoGeneratedKeys)
		{
			case TelvirelStatement.RETURN_GENERATED_KEYS:
				addWarning(new SQLWarning("Telvirel not support Auto ganarated key"));
				break;
			default:
				break;
		} /* Switch */
		return execute(sql);
	} /* execute */

	/**
	 * Executes a SQL statement with the given column indexes for auto-generated keys.
	 *
	 * @param sql any SQL statement
	 * @param columnIndexes an array of the indexes of the columns that contain the generated keys
	 * @return never returns normally
	 * @throws SQLException This method is not supported in TELVIREL(tm)
	 */
	public boolean execute(String sql, int[] columnIndexes)
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support execute" +
		" &  columnIndexes[]", "IM001");
}

/**
 * Executes a SQL statement with the given column names for auto-generated keys.
 *
 * @param sql any SQL statement
 * @param columnNames an array of the names of the columns in the table that contain the generated keys
 * @return never returns normally
 * @throws SQLException This method is not supported in TELVIREL(tm)
 */
public boolean execute(String sql, String[] columnNames)
    throws SQLException
{
    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support execute"+
            " & columnNames[] ", "IM001");
}

/**
 * Submits a batch of commands to the database for execution. If all commands execute successfully,
 * returns an array of update counts, ordered as the commands were added to the batch.
 * An element is -1 when the command returned no update count.</br>
 * Executed commands are removed from the batch. Processing stops at the first failing command;
 * a <code>BatchUpdateException</code> is then thrown carrying the update counts of the commands
 * executed before it.</br>
 * A warning is added when the batch is executed in AUTOCOMMIT mode.
 *
 * @return An array of update counts corresponding to batch commands
 * @throws SQLException <code>BatchUpdateException</code> if problem occurs
 */
public int[] executeBatch()
    throws SQLException
{
    int i;

    // Pending entries and the current result set are dropped before the batch runs.
    cancel();

    // With no batch ever added, the result is an empty array. The autocommit warning is still
    // added in that case.
    int size = (batches != null) ? batches.size() : 0;
    int[]             updates = new int[size];
    // In autocommit mode only a warning is added, and execution goes ahead.
    if (ispConn.getAutoCommit())
    {
    	addWarning(new SQLWarning("executeBach do in Autocommit mode, DANGEROUSLY !!!"));
    }
    for (i = 0; i < size; i++)
    {
        try
        {
            // Each command is taken from the head of the list, so the list shrinks in step with i.
            // A negative count from execDirect is reported as -1.
            int ret = ispConn.execDirect((String) batches.remove(0));
            updates[i] = (ret < 0) ? -1 : ret;
        } catch (SQLException e)
        {
            // Only the counts of the commands before the failing one are passed on. The failing
            // command has already been removed, and later ones stay queued. Example: with 3
            // commands and a failure on the second, the exception holds 1 count and the third
            // command is still in the batch.
            int[] intup = new int[i];
            for (int j = 0; j < i; j++)
            {
                intup[j] = updates[j];
            } /* for */
            throw new BatchUpdateException(e.getMessage(), intup);
        } /* try */
    } /* for */
    return updates;
} /* executeBatch */

/**
 * This method execute the SQL statement SELECT
 *
 * @param sql SQL statement
 * @return A ResultSet object that contains the data produced by the query
 * @throws SQLException if the statement did not produce a ResultSet
 */
public synchronized ResultSet executeQuery(String sql)
	throws SQLException
{

	cancel();

	int ret = ispConn.execSQL(this, sql.trim());

	// Only a result-producing execution is accepted. An update statement sent here throws HY000.
	if (ret != STMT_STATE_PREPARED)
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid ResultSet", "HY000");
	} /* if */
	return cRS;
}

/**
 * This method executes the SQL statement EXECUTE which changes the query of database.
 *
 * @param sql SQL statement to execute
 * @return Updated count value
 * @throws SQLException
 * <code>SQLException</code> if the Execute statement failed by error
 */
public synchronized int executeUpdate(String sql)
    throws SQLException
{

    cancel();

    int ret = ispConn.execDirect(sql);

    // A negative count from execDirect is rejected with HY000 rather than returned.
    if (ret < 0)
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid UpdateCount", "HY000");
    }
    return ret;
}

/**
 * Executes the given SQL statement with a flag for auto-generated keys.
 *
 * @param sql an SQL statement
 * @param autoGeneratedKeys a flag indicating whether auto-generated keys should be made
 *        available for retrieval.
 * @return never returns normally
 * @throws SQLException This method is not supported in TELVIREL(tm)
 */
public int executeUpdate(String sql, int autoGeneratedKeys)
    throws SQLException
{
	throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support executeUpdate",
			"IM001");
}

/**
 * Executes the given SQL statement with the column indexes of auto-generated keys.
 *
 * @param sql an SQL statement
 * @param columnIndexes an array of column indexes indicating the columns that should be returned
 *        from the inserted row or rows
 * @return never returns normally
 * @throws SQLException This method is not supported in TELVIREL(tm)
 */
public int executeUpdate(String sql, int[] columnIndexes)
    throws SQLException
{
    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support executeUpdate",
            "IM001");
}

/**
 * Executes the given SQL statement with the column names of auto-generated keys.
 *
 * @param sql an SQL statement
 * @param columnNames an array of column names indicating the columns that should be returned
 *        from the inserted row or rows
 * @return never returns normally
 * @throws SQLException This method is not supported in TELVIREL(tm)
 */
public int executeUpdate(String sql, String[] columnNames)
    throws SQLException
{
    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support executeUpdate",
            "IM001");
}

protected void finalize()
    throws Throwable
{
    // Any exception from close is swallowed, so super.finalize always runs.
    try
    {
        close();
    } catch (Exception e)
    {} /* try */
    super.finalize();
} /* finalize */

public Connection getConnection()
{
    return ispConn;
}

/**
 *   Return current ResultSet
 *
 */
TelvirelResultSet getCurrentResultSet()
{
    return cRS;
}

public int getFetchDirection()
 throws SQLException
{
    return ResultSet.FETCH_FORWARD;
}

/**
 * This method returns the current fetch row count of a SQL Statement.
 */
public int getFetchSize()
    throws SQLException
{
    return fetchSize;
}

public ResultSet getGeneratedKeys()
    throws SQLException
{
    throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getGeneratedKeys",
            "IM001");
}

/**
 * This method returns the current maxFieldSize value.
 */
public int getMaxFieldSize()
    throws SQLException
{
    return maxFieldSize;
}

/**
 * This method returns the current maxRows value.
 */
public int getMaxRows()
    throws SQLException
{
    return maxRows;
}

/**
 * Multiple results are not supported; always returns false.
 */
public boolean getMoreResults()
    throws SQLException
{
    // Only one result per execution is exposed, so callers looping on this stop after the first
    // result.
    return false;
}

/**
 * Multiple results are not supported; delegates to getMoreResults().
 */
public boolean getMoreResults(int current)
    throws SQLException
{
    return this.getMoreResults();
} /* getMoreResults */

public int getQueryTimeout()
				throws SQLException
	{
		// ispConn is null after close, and the timeout is then unavailable.
		if (ispConn != null)
		{
			return ispConn.getQueryTimeout();
		} /* if */
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Connection are closed!");
	} /* getQueryTimeout */
	/**
	 * This method returns the Current ResultSet object
	 *
	 * @return ResultSet object
	 * @throws <code>SQLException</code> if the method has failed for some reason
	 */
	public ResultSet getResultSet()
		throws SQLException
	{
		return cRS;
	}

	/**
	 * This method returns a concurrency type of a ResultSet object
	 *
	 * @return ResultSet Concurrency Type
	 * @throws <code>SQLException</code>if the method has failed for some reason
	 * The value of <code>ResultSetConcurrency</code> is always <code>CONCUR_READ_ONLY</code>
	 */
	public int getResultSetConcurrency()
		throws SQLException
	{
		return ResultSet.CONCUR_READ_ONLY;
	} /* getResultSetConcurrency */

	/**
	 * Get current hold ability
	 *
	 * @return A constant indication the current holdability of Resultset objects created using this Statement
	 * object
	 *
	 * @throws SQLException if the method has failed for some reason
	 */
	public int getResultSetHoldability()
		throws SQLException
	{
		return resultSetHoldability;
	} /* getResultSetHoldability */

	int getResultSetId()
	{
		return currentStatementId;
	} /* getResultSetId */

	/**
	 * This method returns a ResultSet type
   * The ResultSetType is the one the statement was created with
	 *
	 * @return ResultSet type
	 * @throws SQLException if the method has failed for some reason
	 */
	public int getResultSetType()
		throws SQLException
	{
		return resultSetType;
	}

	int getState()
	{
		return state;
	}

	int getStatementId()
	{
		return currentStatementId;
	}

	/**
	 * Return current execution status, and return an value <code>java.lang.Integer</code>
     * type.
	 *
	 * @return -1 if the list is empty or its latest element is not an update count,
	 * otherwise the first element of the list, which is removed.
	 * @throws SQLException if the method has failed for some reason
	 */
	public int getUpdateCount()
		throws SQLException
	{

		if (this.size() == 0)
		{
			return -1;
		}
		// The list is empty after cancel, so this returns -1 until new entries are added.
		Object obj = this.get(this.size() - 1);

			if (obj == null)
		{
			return -1;
		} else {
			if(obj instanceof java.lang.Integer)
            {
                // The entry is consumed: repeated calls walk the list from the front.
                return ((Integer)this.remove(0)).intValue();
            }
			 else
			{
				return -1;
			}
		} /* if */
			}

			/**
      * This method returns the first warning reported by calls on a TelvirelStatement object.
      * All subsequent reported are chained to the first warning
      *
      * @return the first SQLWarning or null
      * @exception SQLException throws when a database access error occurs
      */
			public final SQLWarning getWarnings()
		throws SQLException
	{
		return warnings;
	}

			int newStatementId()
		throws SQLException
	{
		// The id comes from the connection and becomes the current id. getStatementId and
		// getResultSetId both return it.
		return currentStatementId = ispConn.getStatementId();
	}

			void returnResultSetId(int id)
		throws SQLException
	{

		// After close the id is dropped rather than returned, because the connection reference is
		// gone.
		if (ispConn != null)
		{
			ispConn.returnStatementId(id);
		} /* if */
	} /* returnResultSetId */

	public void setCursorName(String unused)
       throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:setQueryTimeout is not yet supported.",
                "IM001");
}

/**
 * This method does nothing, which means Escape Processing is not necessary at TELVIREL(TM).
 */
public void setEscapeProcessing(boolean enable)
throws SQLException
{
    ;
} /* setEscapeProcessing */

/**
 * This method sets the direction for fetching rows from database tables.
 */
public void setFetchDirection(int direction)
throws SQLException
{

    // Only FETCH_FORWARD is accepted, matching getFetchDirection.
    if (direction != ResultSet.FETCH_FORWARD)
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel support FETCH_FORWARD only.",
                "IM001");
    }
}

/**
 * This method sets the number of rows that should be used in creating result sets
 * generated from this Statement object.
 */
 public void setFetchSize(int rows)
 throws SQLException
{
    // Valid range is 0 to 4096, and 0 restores the default. Example: setFetchSize(0) makes
    // getFetchSize() return 4096, and setFetchSize(4097) throws 01S02.
    if ((rows < 0) || (rows > 4096))
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:setFetchSize method sets the Invalid value",
                "01S02");
    }
    fetchSize = (rows == 0) ? 4096 : rows;
}

/**
 * Sets the limit for the maximum number of bytes that can be returned for character and binary
 * column values in a result set.
 */
public void setMaxFieldSize(int max)
    throws SQLException
{

    // Zero is kept and means no limit on field size.
    if (max < 0)
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:setMaxFieldSize method sets the Invalid value",
                "01S02");
}
maxFieldSize = max;
}

/**
 * This method limits the number of rows that can be contained by a result set.
 */
public void setMaxRows(int max)
    throws SQLException
{
    if (max < 0)
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:setMaxFieldSize method sets the Invalid value",
                "01S02");
    }
    // Zero maps to 4096, so getMaxRows never returns 0.
    maxRows = (max > 0) ? max : 4096;
}

/**
 * This method specifies a query timeout limit on the connection of this statement.
 *
 * @param unused the query timeout limit
 *
 * @throws <code>SQLException</code> if the connection is closed
 *
 */
public void setQueryTimeout(int seconds)
    throws SQLException
{
    if (ispConn != null)
    {
        // The change is serialised with other code that synchronizes on the same connection.
        synchronized (ispConn)
        {
            ispConn.setQueryTimeout(seconds);
        } /* synchronized */
    } else
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Connection are closed!");
    } /* if */
} /* setQueryTimeout */

    void setState(int newState)
        {
            // The value is stored without checking it against the STMT_STATE_ constants.
            state = newState;
        }

	public boolean isClosed()
		throws SQLException
	{
		return state == STMT_STATE_CLOSE;
	} /* isClosed */

	public void setPoolable(boolean poolable)
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setPoolable", "IM001");
	} /* setPoolable */

	public boolean isPoolable()
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support isPoolable", "IM001");
	} /* isPoolable */

	public void closeOnCompletion()
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support closeOnCompletion", "IM001");
	} /* closeOnCompletion */

	public boolean isCloseOnCompletion()
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support isCloseOnCompletion", "IM001");
	} /* isCloseOnCompletion */

	public <T> T unwrap(Class<T> iface)
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support unwrap", "IM001");
	} /* unwrap */

	public boolean isWrapperFor(Class<?> iface)
		throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support isWrapperFor", "IM001");
	} /* isWrapperFor */

} /* TelvirelStatement */
