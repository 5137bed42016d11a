/*
 * Holds one query result in memory as a list of TelvirelRow objects and walks it with a 0-based
 * cursor, pos, where -1 means before the first row. Rows arrive in blocks: when next() or the
 * scrolling methods run out of held rows while fetchComplete is false, they ask the connection's
 * execFetch for more under this set's result set id. Forward-only sets drop the held block before
 * each fetch, while scrollable sets keep appending. Each typed getter reads the current row,
 * answers SQL NULL with null, false or zero, and converts by the column type in the shared
 * TableMetaData, throwing SQLException for types it does not map. The state field moves from ALLOC
 * through PROCEED or COMPETE, set by setFetchComplete, to CLOSE in close(), and these states
 * decide when the server cursor is closed and when the id goes back to the statement.
 */
package Telvirel.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * <pre>
 *      TelvirelResultSet는 java.sql.ResultSet 인터페이스를 구현한다.
 *      TelvirelResultSet.next()로 ResultSet 내의 레코드를
 *      sequential하게 접근할 수 있다.
 *      TelvirelResultSet은 get 메소드들은 Primitive타입에서
 *      Java의 객체로 reliable한 conversion을 지원하지는 않는다.
 *      각각의 get 메소드마다 Primitive Type별로 한정된 conversion만
 *      지원하고 있음을 의미한다.
 * </pre>
 * 
 */
public class TelvirelResultSet extends ArrayList implements ResultSet {

	/**
	 * Builds a detached set with no statement, connection or metadata; state stays CLOSE and
	 * getMetaData() uses the fixed catalog name "TYPEINFO". clone() uses it when stmt is null, and
	 * metadata must be supplied through setTableMetaData before any getter, since each getter
	 * reads column types from tMetaData.
	 */
	TelvirelResultSet() throws SQLException {
	}

	/**
	 * Used for prepared statements: runs the plain-statement setup first, then takes column
	 * metadata sized for columnCount from the statement. mPrepareStmt makes close() skip both the
	 * closeStatement call and the id return, while setFetchComplete(true) still hands the id back.
	 */
	TelvirelResultSet(TelvirelPreparedStatement stmt, int columnCount)
			throws SQLException {
		this(stmt);
		tMetaData = stmt.getTableMetaData(columnCount);
		mPrepareStmt = true;
	}

	/**
	 * Copies cursor type, fetch size and a fresh result set id from the statement and registers
	 * this set with it through addResultSet. The connection is cast to TelvirelConnection, so
	 * getConnection() must return one; statementId is the id every later execFetch and
	 * closeStatement call names.
	 */
	TelvirelResultSet(TelvirelStatement stmt) throws SQLException {
		resultSetType = stmt.resultSetType;
		this.stmt = stmt;
		conn = (TelvirelConnection) stmt.getConnection();
		statementId = stmt.getResultSetId();
		fetchSize = stmt.getFetchSize();
		state = RS_STATE_ALLOC;
		this.stmt.addResultSet(this);
	}

	/**
	 * Moves to a 1-based row. Forward-only sets refuse any jump and return false without moving,
	 * and zero or negative indexes return false with pos unchanged; they are not counted from the
	 * end. Example: 20 rows held, absolute(5) sets pos to 4 and returns true; absolute(25) first
	 * loads every block and returns false if the total still stays under 25.
	 */
	public boolean absolute(int index) throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			return false;
		// Fetches every remaining block when the row is not held yet, before the bounds check.
		if (index > super.size())
			loadAllRecord();
		if ((index <= super.size()) && (index > 0)) {
			pos = index - 1;
			return true;
		} else {
			return false;
		}
	}

	// 새로운 Row 데이타를 추가한다.
	void addRow(TelvirelRow row) {
		// Appends after the held rows without moving the cursor, so next() reaches the first
		// appended row with ++pos.
		super.add(row);
	}

	/**
	 * Chains warnings in arrival order: the first becomes the head that getWarnings() returns, and
	 * SQLWarning.setNextWarning appends each later one at the end of that chain.
	 */
	void addWarning(SQLWarning warn) {
		if (warnings != null) {
			warnings.setNextWarning(warn);
		} else {
			warnings = warn;
		}
	}

	/**
	 * Same chaining as the SQLWarning overload, wrapping the text in a new SQLWarning that carries
	 * no SQLState.
	 */
	void addWarning(String warn) {
		if (warnings != null) {
			warnings.setNextWarning(new SQLWarning(warn));
		} else {
			warnings = new SQLWarning(warn);
		}
	}

	public void afterLast() throws SQLException {
		// Loads the remaining blocks first, then sets pos to the number of rows, so isAfterLast()
		// is true.
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
			loadAllRecord();
		// A forward-only set loads nothing more, so pos lands just past the block it holds now.
		pos = super.size();
	}

	public void beforeFirst() throws SQLException {
		// Resets only the index; rows already held stay, so on a scrollable set next() returns row
		// 1 again, while a forward-only set restarts at the first row of its current block.
		pos = -1;
	}

	public void cancelRowUpdates() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support cancelRowUpdates() method",
				"IM001");
	}

	// ResultSet의 Cursor를 clear시킨다.
	public void cleanRowSet() {
		// next() calls this to drop a forward-only block before fetching the next one, and close()
		// calls it as its last step.
		pos = -1;
		super.clear();
	}

	public void clearWarnings() throws SQLException {
		// Drops the whole chain, so the next addWarning starts a new head.
		warnings = null;
	}

	/**
	 * Returns a new, empty set bound to the same statement, not a copy of the rows or the cursor;
	 * the constructors register it with the statement and draw a new result set id. It shares this
	 * set's TableMetaData object by reference, and returns null when a constructor throws
	 * SQLException.
	 */
	public Object clone() {
		TelvirelResultSet ret = null;
		try {
			if (stmt == null) {
				ret = new TelvirelResultSet();
			} else {
				if (mPrepareStmt != true) {
					ret = new TelvirelResultSet(stmt);
				} else {
					ret = new TelvirelResultSet(
							(TelvirelPreparedStatement) stmt, tMetaData
									.getColumnCount());
				}
			}
			// Overwrites the metadata the prepared-statement constructor took, so both sets point
			// at one TableMetaData.
			ret.setTableMetaData(tMetaData);
			return ret;
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Order matters: the server cursor is closed while state still reads PROCEED, the id is then
	 * returned only when no earlier step returned it, and fetchComplete is set to true last so
	 * that a later next() or loadAllRecord() issues no fetch on the closed id.
	 */
	public void close() throws SQLException {
		mExplainPlan = null;
		if (state == RS_STATE_PROCEED) {
			if(!mPrepareStmt){
				// Reached only for plain-statement sets that were fetched partway, state PROCEED;
				// the connection is asked to close the cursor for this id.
				conn.closeStatement(statementId, 1799571780, true);
			}
			// Dropping to ALLOC lets the block below treat this set like one that never finished
			// fetching, so its id is returned there.
			state = RS_STATE_ALLOC;
		}
		// Guards against a second close handing the result set id back to the statement twice; a
		// set whose fetching completed handed it back in setFetchComplete already.
		if (state != RS_STATE_CLOSE) {
			if (stmt != null && mPrepareStmt != true && state != RS_STATE_COMPETE) {
				stmt.returnResultSetId(statementId);
			}
			state = RS_STATE_CLOSE;
		}
		fetchComplete = true;
		cleanRowSet();

	}

	public void deleteRow() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	/**
	 * Closes on garbage collection when statementId is not negative and swallows any exception so
	 * super.finalize() still runs. A set closed already runs close() again, and the CLOSE check
	 * there keeps the id from being returned a second time.
	 */
	protected void finalize() throws Throwable {
		try {
			if (statementId >= 0) {
				close();
			}
		} catch (Exception e) {
		}
		super.finalize();
	}

	/**
	 * Maps a column name to the index the getters treat as 1-based; a -1 from the metadata means
	 * no such column and becomes SQLException with no SQLState. Every name-based getter goes
	 * through here, so an unknown name fails before any row is read.
	 */
	public int findColumn(String colName) throws SQLException {
		int idx = tMetaData.findColumn(colName);
		if (idx == -1)
			throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Column "
					+ colName + " not exist");
		return idx;
	}

	public boolean first() throws SQLException {
		// Inherits the forward-only refusal from absolute(), and returns false on an empty result.
		return absolute(1);
	}

	public Array getArray(int i) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	public Array getArray(String colName) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	/**
	 * Serves only BLOB and BYTES columns, wrapping the stored bytes without conversion; other
	 * types throw with SQLState IM001. The NULL check comes before the type check, so a NULL in
	 * any column type gives null here.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// pos must point at a held row: before the first row or after the last, ArrayList.get
		// throws IndexOutOfBoundsException, not SQLException, and the same holds for every getter
		// below.
		Object ret = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (ret == null) {
			return null;
		}
		switch (tMetaData.getColumnType(columnIndex)) {
		case TelvirelTypes.SQL_BLOB:
		case TelvirelTypes.SQL_BYTES:
			return new ByteArrayInputStream((byte[]) ret);
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel support only for Blob and BYTE",
					"IM001");
		}
	}

	public InputStream getAsciiStream(String colName) throws SQLException {
		return getAsciiStream(findColumn(colName));
	}

	/**
	 * NUMERIC, DECIMAL and FLOAT values must be stored as BigDecimal or the cast throws
	 * ClassCastException; BIGINT goes through long and the other numeric types through double. new
	 * BigDecimal(double) keeps the exact binary value, so a stored DOUBLE 0.1 comes back as
	 * 0.1000000000000000055511151231257827021181583404541015625, while INTEGER and SMALLINT values
	 * convert exactly.
	 */
	public BigDecimal getBigDecimal(int colIndex) throws SQLException {
		Object value = ((TelvirelRow) get(pos)).get(colIndex - 1);
		// SQL NULL is returned as null.
		if (value == null)
			return null;
		switch (tMetaData.getColumnType(colIndex)) {
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
			return ((BigDecimal) value);

		case java.sql.Types.BIGINT:
			// Taken as a long, so BIGINT values above 2^53 keep every digit.
			return BigDecimal.valueOf(((Number) value).longValue());

		case java.sql.Types.INTEGER:
		case java.sql.Types.REAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.SMALLINT:
			return new BigDecimal(((Number) value).doubleValue());

		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			// Text is trimmed first, so " 12.50 " gives 12.50 with scale 2; text that is not a
			// number throws NumberFormatException, not SQLException.
			return new BigDecimal(((String) value).trim());
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	/**
	 * Rounds half-even at the given scale: 2.345 becomes 2.34 and 2.355 becomes 2.36. NULL stays
	 * null and is never rounded.
	 */
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal ret = getBigDecimal(column);
		return ret == null ? null : ret.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
	}

	public BigDecimal getBigDecimal(String colName) throws SQLException {
		return getBigDecimal(findColumn(colName));
	}

	/**
	 * Name form of the scale overload, with the same half-even rounding and null passthrough.
	 */
	public BigDecimal getBigDecimal(String column, int scale)
			throws SQLException {
		BigDecimal ret = getBigDecimal(findColumn(column));
		return ret == null ? null : ret.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Reuses getBytes, so it accepts BLOB, BYTES and NIBBLE columns, one type more than
	 * getAsciiStream, and throws for the rest.
	 */
	public InputStream getBinaryStream(int colIndex) throws SQLException {
		byte[] tmp = getBytes(colIndex);
		if (tmp == null) {
			return null;
		}
		return new ByteArrayInputStream(tmp);
	}

	public InputStream getBinaryStream(String colName) throws SQLException {

		return getBinaryStream(findColumn(colName));

	}

	/**
	 * Wraps the stored bytes of a BLOB, BYTES or NIBBLE column in the driver's Blob; other types
	 * throw with SQLState 08S01, where getBytes throws IM001 for the same case.
	 */
	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		Object tmp = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (tmp == null) {
			return null;
		}

		switch (tMetaData.getColumnType(columnIndex)) {
		case TelvirelTypes.SQL_BLOB:
		case TelvirelTypes.SQL_BYTES:
		case TelvirelTypes.SQL_NIBBLE:
			return new Blob((byte[]) tmp);
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public java.sql.Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	/**
	 * SQL NULL reads as false. Numeric columns are true for any nonzero value, so 0.5 gives true
	 * and only an exact zero gives false.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return false;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:

		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
			return ((Number) obj).doubleValue() != 0.0D;

		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			// Text is trimmed and upper-cased, then only "1", "TRUE" and "T" give true, so " true
			// " is true; "0", "yes", "Y" and the empty string all give false, with no error.
			String str = ((String) obj).trim().toUpperCase();
			if (str.equals("1"))
				return true;
			if (str.equals("0"))
				return false;
			if (str.equals("TRUE"))
				return true;
			if (str.equals("T"))
				return true;
			return false;
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public boolean getBoolean(String colName) throws SQLException {
		return getBoolean(findColumn(colName));
	}

	public byte getByte(int columnIndex) throws SQLException {
		// Keeps the low 8 bits of getShort's result, so a stored 300 reads as 44 and 200 as -56;
		// type rules and NULL as 0 come from getShort.
		return (byte) getShort(columnIndex);
	}

	public byte getByte(String colName) throws SQLException {
		return getByte(findColumn(colName));
	}

	/**
	 * Returns the stored byte array for BLOB, BYTES and NIBBLE columns; text columns are not
	 * converted and throw with SQLState IM001.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object tmp = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (tmp == null)
			return null;

		switch (tMetaData.getColumnType(columnIndex)) {
		case TelvirelTypes.SQL_BLOB:
		case TelvirelTypes.SQL_BYTES:
		case TelvirelTypes.SQL_NIBBLE:
			return (byte[]) tmp;
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:This method only for BYTE,NIBBLE,Blob",
					"IM001");
		}
		
	}

	// TODO: CHAR -> BYTE Convert여부 생각해 보자!!

	public byte[] getBytes(String colName) throws SQLException {

		return getBytes(findColumn(colName));

	}

	/**
	 * Builds the reader from getString, so byte columns are first rendered by Blob.toString and
	 * NULL gives null.
	 */
	public Reader getCharacterStream(int column) throws SQLException {
		String tmp = getString(column);
		if (tmp == null)
			return null;
		else
			return new CharArrayReader(getString(column).toCharArray());
	}

	public Reader getCharacterStream(String colName) throws SQLException {
		return getCharacterStream(findColumn(colName));

	}

	/**
	 * Does no type check: the stored value is cast to String, so a non-text column throws
	 * ClassCastException instead of SQLException. The characters are copied into the Clob through
	 * toCharArray.
	 */
	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return null;
		return new Clob(((String) obj).toCharArray());
	}

	public java.sql.Clob getClob(String colName) throws SQLException {
		return getClob(findColumn(colName));
	}

	private int getColumnType(int col) throws SQLException {
		return getTableMetaData().getColumnType(col);
	}

	/**
	 * Fixed to read-only, matching the update methods below, which all throw.
	 */
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public String getCursorName() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupprted Feature",
				"IM001");
	}

	/**
	 * Text columns accept two layouts: one with '-' at positions 2 and 6, read as day,
	 * three-letter month and two-digit year, and otherwise whatever Constants.DATE_FORMAT parses.
	 * SQL_DATE values arrive as Timestamp and keep their millisecond count. Any failure in the
	 * text branch, including a string too short for charAt or substring, becomes SQLException with
	 * SQLState 08S01.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		Object tmp = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (tmp == null)
			return null;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			try {
				String dts = (String) tmp;
				/*-----------------------------
				 Check Month Format
				 --------------------------------------
				 02-JAN-02
				 --*/		   
				if ((dts.charAt(2) == '-') && (dts.charAt(6) == '-')) {
					int day = Integer.parseInt(dts.substring(0, 2));
					int month = 0;
					
					// Packs the three month letters into one int, one per byte, so a single switch
					// can match them: "FEB" gives ('F' << 16) | ('E' << 8) | 'B'.
					int monthLetters = (dts.charAt(3) << 16) |
								(dts.charAt(4) << 8) |
								dts.charAt(5);
					switch (monthLetters) {
					case ('J' << 16) | ('A' << 8) | 'N' :
						month = 0;
						break;
					case ('F' << 16) | ('E' << 8) | 'B' :
						month = 1;
						break;
					case ('M' << 16) | ('A' << 8) | 'R' :
						month = 2;
						break;
					case ('A' << 16) | ('P' << 8) | 'R' :
						month = 3;
						break;
					case ('M' << 16) | ('A' << 8) | 'Y' :
						month = 4;
						break;
					case ('J' << 16) | ('U' << 8) | 'N' :
						month = 5;
						break;
					case ('J' << 16) | ('U' << 8) | 'L' :
						month = 6;
						break;
					case ('A' << 16) | ('U' << 8) | 'G' :
						month = 7;
						break;
					case ('S' << 16) | ('E' << 8) | 'P' :
						month = 8;
						break;
					case ('O' << 16) | ('C' << 8) | 'T' :
						month = 9;
						break;
					case ('N' << 16) | ('O' << 8) | 'V' :
						month = 10;
						break;
					case ('D' << 16) | ('E' << 8) | 'C' :
						month = 11;
						break;
					default :
						// An unknown month, lower case included, is a format fault.
						throw new ParseException(dts, 3);
					}

					/* year should be added hundred. */
					int year = 100 + Integer.parseInt(dts.substring(7, 9));
					// The deprecated Date(int, int, int) constructor takes years since 1900 and a
					// 0-based month in the default time zone, so "02-JAN-02" gives day 2, month 0
					// and year 102, which is 1900 + 102 = 2002; two-digit years 00 to 99 thus land
					// in 2000 through 2099.
					return new Date(year, month, day);
				}
				/*-----------------------------
				 yyyy-mm-dd
				 --------------------------------------
				 12345678890
				 --*/
				return new Date(Constants.DATE_FORMAT.parse(dts).getTime());
			} catch (Exception e) {
				// Catching Exception folds ParseException, NumberFormatException and
				// StringIndexOutOfBoundsException into this one SQLException.
				throw new SQLException(
						"Telvirel JDBC $Revision: 14502 $ ERROR:Current String Date format FAULT",
						"08S01", 0);
			}
		case TelvirelTypes.SQL_DATE:
			// Only the millisecond count of the Timestamp is carried over, so its time of day
			// stays inside the returned Date.
			return new Date(((Timestamp) tmp).getTime());
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Field shold be DATE, CHAR, VARCHAR ",
					"08S01", 0);
		}

	}

	// TODO : check timezone?
	public Date getDate(int column, Calendar cal) throws SQLException {
		// The Calendar is ignored; the result is exactly getDate(column).
		return getDate(column);

	}

	public Date getDate(String colName) throws SQLException {
		return getDate(findColumn(colName));
	}

	public Date getDate(String colName, Calendar cal) throws SQLException {
		return getDate(findColumn(colName), cal);
	}

	/**
	 * NULL reads as 0.0. Besides the numeric types this accepts SQL_TIMEINTERVAL, whose value must
	 * be a Number. Text goes to Double.parseDouble, which itself skips surrounding whitespace, so
	 * " 1.5 " gives 1.5 while "abc" throws NumberFormatException.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return 0.0D;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
		case TelvirelTypes.SQL_TIMEINTERVAL:
			return ((Number) obj).doubleValue();
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return Double.parseDouble((String) obj);
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public double getDouble(String colName) throws SQLException {
		return getDouble(findColumn(colName));
	}

	public String getExplainPlan() {
		// Holds whatever setExplainPlan stored; close() resets it to null.
		return mExplainPlan;
	}

	public boolean getFetchComplete() {
		// True once the last block has arrived or the set was closed; while false, next() and
		// loadAllRecord() still fetch.
		return fetchComplete;
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public int getFetchSize() throws SQLException {
		// The size copied from the statement at construction, or the last value setFetchSize
		// accepted.
		return fetchSize;
	}

	public float getFloat(int column) throws SQLException {
		// Narrows getDouble's result, so it shares its type rules and NULL as 0.0; a double beyond
		// float range becomes infinity.
		return (float) getDouble(column);
	}

	public float getFloat(String colName) throws SQLException {
		return getFloat(findColumn(colName));
	}

	/**
	 * NULL reads as 0. intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; values
	 * outside int range wrap or saturate depending on the stored Number class.
	 */
	public int getInt(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return 0;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
			return ((Number) obj).intValue();
		case java.sql.Types.CHAR:
			// CHAR text is trimmed, so a padded "  42  " gives 42; VARCHAR text in the next case
			// is parsed as it is, where any whitespace throws NumberFormatException.
			return Integer.parseInt(((String)obj).trim());			
		case java.sql.Types.VARCHAR:
			return Integer.parseInt((String) obj);
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public int getInt(String colName) throws SQLException {
		return getInt(findColumn(colName));
	}

	/**
	 * Same rules as getInt, but both text types are trimmed and the range is long; text with a
	 * decimal point, such as "4.0", throws NumberFormatException.
	 */
	public long getLong(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return 0L;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
			return ((Number) obj).longValue();
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return Long.parseLong(((String) obj).trim());
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public long getLong(String colName) throws SQLException {
		return getLong(findColumn(colName));
	}

	/**
	 * Builds a new metadata view on each call around the shared TableMetaData, naming the
	 * connection's catalog; a set without a statement uses the fixed name "TYPEINFO" instead.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (stmt!=null) {
			return new TelvirelResultSetMetaData(stmt.getConnection().getCatalog(), tMetaData);
		} else {
			return new TelvirelResultSetMetaData("TYPEINFO", tMetaData);
		}
	}

	public Object getObject(int columnIndex) throws SQLException {
		// Returns the stored value as it is, with no type conversion and no column-type check.
		return ((TelvirelRow) get(pos)).get(columnIndex - 1);
	}

	/**
	 * TELVIREL does not support this method. Calling it always throws an
	 * SQLException.
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	public Object getObject(String colName) throws SQLException {
		return getObject(findColumn(colName));
	}

	/**
	 * TELVIREL does not support this method. Calling it always throws an
	 * SQLException.
	 */
	public Object getObject(String columnName, Map map) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	public Ref getRef(int columnIndex) throws SQLException {
		// Answers null for every column, as the name overload does, with no SQLException.
		return null;
	}

	public Ref getRef(String columnName) throws SQLException {
		return null;
	}

	/**
	 * Gives pos + 1 on a held row and 0 otherwise: before the first row pos is -1, giving 0, and
	 * after the last pos is at least the row count. A forward-only set numbers rows within its
	 * current block, since next() empties the list and restarts pos for each block.
	 */
	public int getRow() throws SQLException {
		return pos > super.size() - 1 ? 0 : pos + 1;
	}

	public int getRowSize() {
		// Counts rows held now, not the whole result; for a forward-only set that is the current
		// block only.
		return super.size();
	}

	/**
	 * NULL reads as 0. shortValue keeps the low 16 bits of integral values, so 70000 reads as
	 * 4464; text is trimmed and must fit the short range, or Short.parseShort throws
	 * NumberFormatException.
	 */
	public short getShort(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null)
			return 0;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.BIGINT:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.REAL:
		case java.sql.Types.SMALLINT:
			return ((Number) obj).shortValue();

		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return Short.parseShort(((String) obj).trim());
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:UNCONVERTABLE TYPE OF FIELD",
					"08S01", 0);
		}

	}

	public short getShort(String colName) throws SQLException {
		return getShort(findColumn(colName));
	}

	public Statement getStatement() throws SQLException {
		// The statement given at construction, which may be a prepared one, or null for a set
		// built with the no-argument constructor.
		return stmt;
	}

	/**
	 * Byte arrays are rendered by Blob.toString; every other value uses its own toString, with no
	 * column-type check, so a Timestamp prints in Timestamp's own form.
	 */
	public String getString(int columnIndex) throws SQLException {
		Object obj = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (obj == null) {
			return null;
		}
		if (obj instanceof byte[]) {
			return Blob.toString((byte[]) obj);
		} else {
			return obj.toString();
		}
	}

	public String getString(String colName) throws SQLException {
		return getString(findColumn(colName));
	}

	TableMetaData getTableMetaData() {
		return tMetaData;
	}

	/**
	 * Creates the metadata on first use, sized for columnCount; later calls keep the same object
	 * and only ask it to grow, so every holder of the earlier reference sees the change.
	 */
	TableMetaData getTableMetaData(int columnCount) {
		if (tMetaData == null) {
			tMetaData = new TableMetaData(columnCount);
		} else {
			tMetaData.ensureSize(columnCount);
		}
		return tMetaData;
	}

	/**
	 * Text is trimmed and parsed with Constants.TIME_FORMAT, and any failure becomes SQLException
	 * with SQLState 08S01. SQL_DATE Timestamps convert by millisecond count, so the date part
	 * stays inside the Time value.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		Object tmp = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (tmp == null)
			return null;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			try {
				return (new Time(Constants.TIME_FORMAT.parse(((String) tmp)
						.trim()).getTime()));
			} catch (Exception e) {
				throw new SQLException(
						"Telvirel JDBC $Revision: 14502 $ ERROR:Current String TIME format FAULT",
						"08S01", 0);
			}
		case TelvirelTypes.SQL_DATE:
			return new Time(((Timestamp) tmp).getTime());

		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Field shold be DATE, CHAR, VARCHAR ",
					"08S01", 0);
		}

	}

	// TODO : check timezone
	public Time getTime(int column, Calendar cal) throws SQLException {
		// The Calendar is ignored, as in the Date overload.
		return getTime(column);
	}

	public Time getTime(String colName) throws SQLException {
		return getTime(findColumn(colName));
	}

	public Time getTime(String colName, Calendar cal) throws SQLException {
		return getTime(findColumn(colName), cal);
	}

	/**
	 * Text is trimmed and tried against TIMESTAMP_FORMAT first and TIMESTAMP_FORMAT1 second; only
	 * when both throw ParseException does the call fail with the fixed format message. Any other
	 * exception from the first parse is reported with its own message, while one from the second
	 * parse is not caught here, because a sibling catch clause does not catch what another catch
	 * clause throws.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object tmp = ((TelvirelRow) get(pos)).get(columnIndex - 1);
		if (tmp == null)
			return null;

		switch (tMetaData.getColumnType(columnIndex)) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			String dtstr = ((String) tmp).trim();
			try {
				return (new Timestamp(Constants.TIMESTAMP_FORMAT.parse(dtstr)
						.getTime()));
			} catch (ParseException pe) {
				try {

					return (new Timestamp(Constants.TIMESTAMP_FORMAT1
							.parse(dtstr).getTime()));
				} catch (ParseException e2) {
					throw new SQLException(
						"Telvirel JDBC $Revision: 14502 $ ERROR:Current String TIMESTAMP format FAULT",
						"08S01", 0);
				}
			} catch (Exception ex) {
				throw new SQLException(
						"Telvirel JDBC $Revision: 14502 $ ERROR:" + ex.getMessage(),
						"08S01", 0);

			}

		case TelvirelTypes.SQL_DATE:
			// The stored Timestamp is returned with no conversion, so its nanoseconds survive.
			return (Timestamp) tmp;
		default:
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Field shold be DATE, CHAR, VARCHAR ",
					"08S01", 0);
		}

	}

	// TODO : check timezone
	public Timestamp getTimestamp(int column, Calendar cal)
			throws SQLException {
		return getTimestamp(column);
	}

	public Timestamp getTimestamp(String colName) throws SQLException {
		return getTimestamp(findColumn(colName));
	}

	public Timestamp getTimestamp(String colName, Calendar cal)
			throws SQLException {
		return getTimestamp(findColumn(colName), cal);
	}

	public int getType() throws SQLException {
		// The cursor type copied from the statement, or TYPE_FORWARD_ONLY for a set built without
		// one.
		return resultSetType;
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support  getUnicodeStream",
				"IM001");
	}

	public InputStream getUnicodeStream(String column) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support  getUnicodeStream",
				"IM001");
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getURL",
				"IM001");
	}

	public URL getURL(String columnName) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getURL",
				"IM001");
	}

	public SQLWarning getWarnings() throws SQLException {
		// Head of the chain built by addWarning; null when none were added or after
		// clearWarnings().
		return warnings;
	}

	public void insertRow() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support insertRow() method");
	}

	/**
	 * True whenever pos is at or past the held row count: an empty set with pos -1 is not after
	 * last, but afterLast() on it sets pos to 0, which makes this true.
	 */
	public boolean isAfterLast() throws SQLException {
		return pos >= super.size();
	}

	/**
	 * True only at pos -1, and then only when a row is held or more may still come, so an empty
	 * set whose fetching completed is never before first.
	 */
	public boolean isBeforeFirst() throws SQLException {
		// Rows not yet fetched count as rows to come.
		return pos == -1 && (super.size() > 0 || !fetchComplete);
	}

	public boolean isFirst() throws SQLException {
		// Checks only pos, so on a forward-only set the first row of each refilled block also
		// reports true.
		return pos == 0;
	}

	/**
	 * Needs fetchComplete, because with blocks still unfetched the last held row may not be the
	 * last of the result; this check never fetches to find out.
	 */
	public boolean isLast() throws SQLException {
		return fetchComplete && pos == super.size() - 1;
	}

	public boolean last() throws SQLException {
		// Loads the remaining blocks first, so the last row of the whole result is reached.
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
			loadAllRecord();
		// For a forward-only set absolute() returns false, so last() does too, without moving.
		return absolute(super.size());
	}

	/**
	 * Repeats execFetch for this set's id until fetchComplete turns true, which
	 * setFetchComplete(true) sets; the rows are not cleared between passes, so every block stays
	 * held.
	 */
	void loadAllRecord() throws SQLException {
		while (!fetchComplete) {
			conn.execFetch(this, tMetaData.getColumnCount(), statementId);
		}
	}

	/**
	 * Does nothing: with no insert row there is no other row to come back from, and pos is left as
	 * it is.
	 */
	public void moveToCurrentRow() throws SQLException {
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support moveToInsertRow()  method");
	}

	/**
	 * Steps to the next held row when there is one; otherwise, while fetching is incomplete, it
	 * pulls one block through execFetch and then advances. When fetching is complete and the last
	 * held row is current, it returns false and pos stays on that row.
	 */
	public boolean next() throws SQLException {
		boolean ret = false;
		if (pos < super.size() - 1) {
			pos++;
			ret = true;
		} else {
			if (!fetchComplete) {
				// forward-only result sets keep only the current fetch block
				switch(resultSetType){
				case ResultSet.TYPE_FORWARD_ONLY:
					cleanRowSet();
					break;
				default:
					break;
				}				
				conn.execFetch(this, tMetaData.getColumnCount(), statementId);
				// On a forward-only set cleanRowSet left pos at -1, so ++pos is 0, the block's
				// first row. A scrollable set keeps its rows: with 10 held and pos 9, pos becomes
				// 10, the first new row, and the call returns true only if the fetch added at
				// least one row.
				ret = super.size() > ++pos;
			}
		}
		return ret;
	}

	public boolean previous() throws SQLException {
		// pos is 0-based, so handing it to the 1-based absolute() lands one row back: pos 4, row
		// 5, moves to pos 3, row 4. On the first row absolute(0) returns false and the cursor
		// stays, and a forward-only set always gets false.
		return absolute(pos);
	}

	public void refreshRow() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	/**
	 * pos + 1 + rows is the 1-based target row: from pos 2, row 3, relative(2) asks absolute(5)
	 * and relative(-1) asks absolute(2). A forward-only set always gets false and, for a negative
	 * target, stays where it is.
	 */
	public boolean relative(int rows) throws SQLException {
		// A target before the first row leaves the cursor before the first row.
		if (pos + rows + 1 < 0) {
			if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
				beforeFirst();
			return false;
		}
		return absolute(pos + 1 + rows);
	}

	public boolean rowDeleted() throws SQLException {
		// Fixed false, like rowUpdated(), since no row can be changed or deleted through this set.
		return false;
	}

	public boolean rowInserted() throws SQLException {

		// Unlike rowDeleted() and rowUpdated(), which answer false, this one throws with SQLState
		// IM001.
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported  method",
				"IM001");
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public void setExplainPlan(String plan) {
		mExplainPlan = plan;
	}

	/**
	 * true moves state to COMPETE and hands the result set id back to the statement at once,
	 * prepared-statement sets included; false moves state to PROCEED, which is the state that
	 * later makes close() call closeStatement.
	 */
	public void setFetchComplete(boolean f) throws SQLException {
		fetchComplete = f;
		if (f) {
			state = RS_STATE_COMPETE;
			if(stmt != null)
				stmt.returnResultSetId(statementId);
		} else {
			state = RS_STATE_PROCEED;
		}
	}

	/**
	 * Only FETCH_FORWARD is accepted, and it changes nothing; any other direction throws with
	 * IM001.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if (direction != ResultSet.FETCH_FORWARD) {
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel support FETCH_FORWARD only.",
					"IM001");
		} else {
			return;
		}
	}

	/**
	 * Zero leaves the current size in place. Any other value must lie between 0 and the
	 * statement's getMaxRows() inclusive: with a maximum of 100, 50 is stored while 150 or -1
	 * throws with SQLState 08S01.
	 */
	public void setFetchSize(int size) throws SQLException {
		if (size == 0)
			return;
		if (size >= 0 && size <= stmt.getMaxRows()) {
			fetchSize = size;
		} else {
			throw new SQLException(
					"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel ERROR:setFetcSize(rows)"
							+ " have to be 0 <= rows <= Statement.getMaxRows() ",
					"08S01", 0);
		}

	}

	void setTableMetaData(TableMetaData tm) {
		// Replaces the reference only; clone() uses it so the new set shares this set's metadata.
		tMetaData = tm;
	}

	/**
	 * Named upateBinaryStream as it stands, separate from the updateBinaryStream overloads; it
	 * throws with IM001 like them.
	 */
	public void upateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateArray",
				"IM001");
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support  updateArray",
				"IM001");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		// This throw, like several other update methods, carries no SQLState, so getSQLState()
		// gives null for it, while the rest report IM001.
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateBlob(String columnName, java.sql.Blob x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateCharacterStream(String columnName, Reader x, int length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateClob(String columnName, java.sql.Clob x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateInt(String columnName, int x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateLong(String columnName, long x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateNull(String columnName) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateRef",
				"IM001");
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateRef",
				"IM001");
	}

	public void updateRow() throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateShort(String columnName, short x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateString(String columnName, String x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method",
				"IM001");
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateXXX method");
	}

	public boolean wasNull() throws SQLException {
		// Asks the current row whether the last value read was NULL; the getters here turn NULL
		// into null, false or 0, so this is how a caller tells a real 0 from NULL.
		return ((TelvirelRow) get(pos)).wasNull();
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getRowId",
				"IM001");
	}

	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getRowId",
				"IM001");
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateRowId",
				"IM001");
	}

	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateRowId",
				"IM001");
	}

	public int getHoldability() throws SQLException {
		// Fixed at CLOSE_CURSORS_AT_COMMIT.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		// True only in state CLOSE, set by close(); a set built with the no-argument constructor
		// starts in CLOSE, so it reports closed from the start.
		return state == RS_STATE_CLOSE;
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNString",
				"IM001");
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNString",
				"IM001");
	}

	public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	public void updateNClob(String columnLabel, java.sql.NClob nClob)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNClob",
				"IM001");
	}

	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNClob",
				"IM001");
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getSQLXML",
				"IM001");
	}

	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getSQLXML",
				"IM001");
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateSQLXML",
				"IM001");
	}

	public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateSQLXML",
				"IM001");
	}

	public String getNString(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNString",
				"IM001");
	}

	public String getNString(String columnLabel) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNString",
				"IM001");
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNCharacterStream",
				"IM001");
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getNCharacterStream",
				"IM001");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNCharacterStream",
				"IM001");
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNCharacterStream",
				"IM001");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateAsciiStream",
				"IM001");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBinaryStream",
				"IM001");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateCharacterStream",
				"IM001");
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateAsciiStream",
				"IM001");
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBinaryStream",
				"IM001");
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateCharacterStream",
				"IM001");
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNCharacterStream",
				"IM001");
	}

	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNCharacterStream",
				"IM001");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateAsciiStream",
				"IM001");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBinaryStream",
				"IM001");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateCharacterStream",
				"IM001");
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateAsciiStream",
				"IM001");
	}

	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBinaryStream",
				"IM001");
	}

	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateCharacterStream",
				"IM001");
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateBlob",
				"IM001");
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateClob",
				"IM001");
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support updateNClob",
				"IM001");
	}

	/**
	 * The typed getObject forms throw with IM001, while getObject(int) returns the raw stored
	 * value.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getObject",
				"IM001");
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getObject",
				"IM001");
	}

	/**
	 * unwrap and isWrapperFor both throw, so callers cannot probe this set for wrapped interfaces.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support unwrap",
				"IM001");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException(
				"Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support isWrapperFor",
				"IM001");
	}

	/**
	 * Set through setFetchComplete and close(); while false, next() and loadAllRecord() may call
	 * the connection for more rows.
	 */
	private boolean fetchComplete = false;
	private int fetchSize = 0;
	private String mExplainPlan = null;
	/**
	 * 0-based index into the held rows; -1 is before the first row, and a value equal to the row
	 * count is after the last.
	 */
	private int pos = -1;
	/**
	 * Copied from the statement; forward-only turns off absolute() and the loading in afterLast()
	 * and last(), and makes next() drop each block.
	 */
	int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	/**
	 * Numbers instances in creation order from the static seqId, starting at 1.
	 */
	int sid = ++seqId;
	/**
	 * One of the RS_STATE_ values below; starts as CLOSE, and the statement constructor sets
	 * ALLOC.
	 */
	protected int state = RS_STATE_CLOSE;
	/**
	 * Result set id drawn from the statement; sent with every fetch and closeStatement call and
	 * handed back through returnResultSetId.
	 */
	private int statementId = 0;
	private TelvirelStatement stmt = null;
	private TelvirelConnection conn = null;
	private TableMetaData tMetaData = null;
	/**
	 * Life cycle: ALLOC after construction, PROCEED while blocks are pending, COMPETE once all
	 * arrived, CLOSE after close(); close() talks to the server only from PROCEED.
	 */
	static final int RS_STATE_CLOSE = -1;
	static final int RS_STATE_ALLOC = 0;
	static final int RS_STATE_PREPARED = 1;
	static final int RS_STATE_PROCEED = 2;
	static final int RS_STATE_COMPETE = 4;

	// true when created from a PreparedStatement
	private boolean mPrepareStmt = false;
	private SQLWarning warnings = null;
	/**
	 * Shared by all instances and raised by one on each construction through the sid initializer.
	 */
	static int seqId = 0;
}
