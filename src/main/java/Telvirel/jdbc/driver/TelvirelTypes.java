package Telvirel.jdbc.driver;

import java.sql.Types;

/**
 * The class representation of SQL types
 */
public final class TelvirelTypes {
	/**
	 * <code>SQL_SMALLINT</code> represents the same integer value of <code>java.sql.Types.SMALLINT</code>.
	 * SQL가 JDBC와 매치하는 값.
	 */
	public static final int SQL_SMALLINT = 5;
	/**
	 * <code>SQL_INTEGER</code> represents the same integer value of <code>java.sql.Types.INTEGER</code>
	 *   SQL가 JDBC와 매치하는 값.
	 */
	public static final int SQL_INTEGER = 4;

	/**
	 * <code>SQL_BIGINT</code> represents the same integer value of <code>java.sql.Types.BIGINT</code>.
	 *   SQL가 JDBC와 매치하는 값.
	 */
	public static final int SQL_BIGINT = -5;


	/**
	 * <code>SQL_FLOAT, SQL_REAL, SQL_DOUBLE</code> represent floating point types with the same
	 * integer values of <code>java.sql.Types.FLOAT, REAL, DOUBLE</code>.
	 */
	public static final int SQL_FLOAT = 6;
	/**
	 * These equal java.sql.Types.REAL (7) and DOUBLE (8), so the codes pass through
	 * getSQLTypeForTelvirel unchanged.
	 */
	public static final int SQL_REAL = 7;
	public static final int SQL_DOUBLE = 8;

	/**
	 * <code>SQL_NUMERIC / SQL_DECIMAL</code> represent numeric types with the same integer values of
	 * <code>java.sql.Types.NUMERIC / DECIMAL</code>.
	 */
	public static final int SQL_NUMERIC = 2;
	public static final int SQL_DECIMAL = 3;


	/**
	 * <code>SQL_CHAR</code> represents the same integer value of <code>java.sql.Types.CHAR</code>.
	 */
	public static final int SQL_CHAR = 1;

	/**
	 * <code>SQL_VARCHAR</code> represents the same integer value of <code>java.sql.Types.VARCHAR</code>.
	 */
	public static final int SQL_VARCHAR = 12;

	/**
	 * <code>SQL_NULL</code> represents the same integer value of <code>java.sql.Types.NULL</code>.
	 */
	public static final int SQL_NULL = 0;

	/**
	 * <code>SQL_DATE</code> represents the date/time data type of TELVIREL(TM).
	 */
	public static final int SQL_DATE = 9;

	/**
	 * <code>SQL_TIMEINTERVAL </code> represents a time interval type.
	 */
	public static final int SQL_TIMEINTERVAL = 10;

	//################ 以下SQLではなく, Telvirel 独自の型

	/**
	 * <code>SQL_BYTES</code> represents a binary string type.
   * <b>NOTE:<b> <code>SQL_BYTES</code> type doesn't exist at <code> java.sql.Types </code>
	 */
	public static final int SQL_BYTES = 20001;

	/**
	 * <code>SQL_NIBBLE</code> represents a binary string type for values composed of 4 bit units.
   * <b>NOTE:<b> <code>SQL_NIBBLE</code> type doesn't exist at <code> java.sql.Types </code>
	 */
	public static final int SQL_NIBBLE = 20002;

	/**
	 * represents an type representing geometry object.
	 */
	public static final int SQL_GEOMETRY = 10003;
	/**
	 * SQL_BINARY and SQL_BLOB share the value 30, so a switch can have only one case for it. The
	 * name lookup reports 30 as "BLOB".
	 */
	public static final int SQL_BINARY = 30; /* for blob */
	public static final int SQL_BLOB = 30; /* for blob */
	public static final int SQL_CLOB = 40; /* for clob */


	/**
	 * Each null indicator is the minimum value of its width (-32768 for short, Integer.MIN_VALUE,
	 * Long.MIN_VALUE), so that value is reserved to mean null.
	 */
	public static final short SINT_NULL = (short) 0x8000; /* SQL_SMALLINT null indicator */
	public static final int INT_NULL = 0x80000000; /* SQL_INTEGER null indicator */
	public static final long BINT_NULL = 0x8000000000000000L; /* SQL_BIGINT null indicator */


	/**
	 * This method returns the string representation of TELVIREL Data type.
	 *
	 * @param isp
	 * an integer value representation of TELVIREL(TM) data type.
	 * @return The String representation of TELVIREL Data type
	 */
	public static String getTelvirelTypeNameForTelvirel(int isp) {
		// Codes without a case, such as SQL_TIMEINTERVAL, yield "UNKNOWN".
		switch (isp) {
			case SQL_DECIMAL:
				return "DECIMAL";

			case SQL_CHAR:
				return "CHAR";

			case SQL_VARCHAR:
				return "VARCHAR";

			case SQL_NULL:
				return "NULL";

			case SQL_DATE:
				return "DATE";

			case SQL_SMALLINT:
				return "SMALLINT";
			case SQL_INTEGER:
				return "INTEGER";
			case SQL_BIGINT:
				return "BIGINT";

			case SQL_FLOAT:
				return "FLOAT";
			case SQL_REAL:
				return "REAL";
			case SQL_DOUBLE:
				return "DOUBLE";

			case SQL_NUMERIC:
				return "NUMERIC";

			case SQL_BYTES:
				return "BYTE";
			case SQL_NIBBLE:
				return "NIBBLE";

			case SQL_BLOB:
				return "BLOB";
			case SQL_CLOB:
				return "CLOB";

			case SQL_GEOMETRY:
				return "GEOMETRY";

			default:
				break;
		}
		return "UNKNOWN";
	}

	/**
	 * This method returns the string representation of SQL data type.
	 * For example, if <code> java.sql.Types.SMALLINT </code> is passed, the returned
   * value is <code>SMALLINT</code>
	 * @param	sql an integer value representation of SQL(TM) data type.
	 *
	 * @return <code> String </code> the string representation of SQL data type
	 */
	public static String getSQLTypeNameForSQL(int sql) {
		switch (sql) {
			case Types.DECIMAL:
				return "DECIMAL";

			case Types.CHAR:
				return "CHAR";

			case Types.VARCHAR:
				return "VARCHAR";

			case Types.NULL:
				return "NULL";

			case Types.DATE:
				return "DATE";

			case Types.SMALLINT:
				return "SMALLINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return "BIGINT";

			case Types.FLOAT:
				return "FLOAT";
			case Types.REAL:
				return "REAL";
			case Types.DOUBLE:
				return "DOUBLE";

			case Types.NUMERIC:
				return "NUMERIC";

			// The name "BYTE" matches what SQL_BYTES gets in getTelvirelTypeNameForTelvirel.
			case Types.BINARY:
				return "BYTE";
			// java.sql.Types has no nibble type, so the Telvirel code 20002 is tested directly.
			case SQL_NIBBLE:
				return "NIBBLE";

			case Types.BLOB:
				return "BLOB";
			case Types.CLOB:
				return "CLOB";

			// Types.OTHER is reported as GEOMETRY. Types.TIME and TIMESTAMP have no case and give
			// "UNKNOWN".
			case Types.OTHER:
				return "GEOMETRY";

			default:
				break;
		}
		return "UNKNOWN";
	}

	/**
	 * private constructor for prohibits calling and prohibits incheritance (utility class)
	 */
	private TelvirelTypes() {
	}

	/**
	 * java.sql.Types와 Telvirel 데이타를 매치시키기 위함
	 *
	 */
	public static final int getSQLTypeForTelvirel(int isp) {
		// Maps a java.sql.Types code to an Telvirel code. Unlisted codes pass through unchanged,
		// which fits types whose codes are equal. Example: Types.TIMESTAMP (93) gives SQL_DATE
		// (9), Types.FLOAT (6) gives SQL_REAL (7), and Types.INTEGER (4) stays 4.
		switch (isp) {
			case Types.TINYINT:
				return SQL_SMALLINT;
			case Types.LONGVARBINARY:
				return SQL_BLOB;
			case Types.VARBINARY:
				return SQL_BLOB;
			case Types.BINARY:
				return SQL_BYTES;
			case Types.LONGVARCHAR:
				return SQL_VARCHAR;
			case Types.DECIMAL:
				return SQL_NUMERIC;
			case Types.FLOAT:
				return SQL_REAL;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return SQL_DATE;
			case Types.BLOB:
				return SQL_BLOB;
			case Types.CLOB:
				return SQL_CLOB;
			default:
				return isp;
		}
	}

	/**
	 * Maps a character set code to the name of a Java encoding.
	 */
	public static final String getEncodeString(int cs)
	{
		switch (cs)
		{
			case 10000:
				return "UTF-8";
			case 20000:
				return "UTF-8";
			case 30000:
				return "KSC5601";
			case 50000:
				return "BIG5";
			case 51000:
				return "GB2312";
			case 60000:
				return "MS949";
			// Any code without a case falls back to KSC5601.
			default:
				return "KSC5601";
		} /* Switch */
	} /* getEncodeString */

} /* TelvirelTypes */
