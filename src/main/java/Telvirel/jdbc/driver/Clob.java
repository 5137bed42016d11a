package Telvirel.jdbc.driver;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

/**
* the class represents a CLOB type.
* The implementation of the Clob is not satisfied the JDBC requirement.
*/
public class Clob extends CharArrayWriter
	implements java.sql.Clob
{

	int pos = 0;

	/**
	 * Clob object default constructor
	 * make a Clob with the default 13-chars array.
	 */
	public Clob()
	{
		super();
		buf = new char[13];
	}

	/**
	 * Clob Constructor with initial buffer size.
	 *
	 * @param size the initial buffer size
	 */
	public Clob(int size)
	{
		super();
		buf = new char[size];
	}

	/**
	 * Clob Constructor with a char array,
	 * using this constructor, no array copy occur
	 *
	 * @param val a char-array to be stored in this clob
	 */
	public Clob(char[] val)
	{
		super();
		pos = 0;
		// The caller's array is shared, so later changes to val show through this Clob.
		buf = val;
		count = val.length;
	}

	/**
	 * Clob Constructor with a part of a char array,
	 * the given part is copied into a new array
	 *
	 * @param val a char-array to be stored in this clob
	 */
	public Clob(char[] val, int offset, int size)
	{
		super();
		// A negative size keeps the default buffer from super() and gives an empty Clob.
		if (size >= 0)
		{
			pos = 0;
			buf = new char[size];
			count = size;
			System.arraycopy(val, offset, buf, pos, size);
		} else
		{
			count = 0;
		} /* if */
	} /* Clob */


	/**
	 * Clob Constructor with a string
	 *
	 * @param str a string to be stored in this clob
	 */
	public Clob(String str)
	{
		// toCharArray makes a new array, so count equals the string length.
		this(str.toCharArray());
	}

	public long length()
	 throws SQLException
	{
		return count;
	}

	/**
	 * All the text of c. This Clob counts positions from 0, other Clobs from 1.
	 */
	static String textOf(java.sql.Clob c)
	 throws SQLException
	{
		return c.getSubString((c instanceof Clob) ? 0 : 1, (int) c.length());
	}

	public String getSubString(long pos, int length)
	 throws SQLException
	{
		// pos is a 0-based offset into the array.
		return new String(buf, (int) pos, length);
	}

	public Reader getCharacterStream()
	 throws SQLException
	{
		return new CharArrayReader(buf, 0, count);
	}

	public InputStream getAsciiStream()
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* getAsciiStream */

	public long position(String searchstr, long start)
	 throws SQLException
	{
		String temp = new String(buf, 0, count);

		// The result is a 0-based index, or -1 when the string is not found.
		return temp.indexOf(searchstr, (int) start);
	}

	public long position(java.sql.Clob searchstr, long start)
	 throws SQLException
	{
		String temp = new String(buf, 0, count);

		return temp.indexOf(textOf(searchstr), (int) start);
	}

	public int setString(long pos, String str)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* setString */

	public int setString(long pos, String str, int offset, int len)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* setString */

	public OutputStream setAsciiStream(long pos)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* setAsciiStream */

	public Writer setCharacterStream(long pos)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* setCharacterStream */

	public void truncate(long len)
	 throws SQLException
	{
		// A length beyond the array is clamped to the array size.
		count = (buf.length > len) ? (int) len : buf.length;
	}

	/**
	 * This method overrides a default toString method of Object class.
	 * Returns the whole character buffer as a String.
	 *
	 * @return the String representation for this object
	 */
	public String toString()
	{
		return new String(buf);
	} /* toString */

	public void free()
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support free", "IM001");
	} /* free */

	public Reader getCharacterStream(long pos, long length)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getCharacterStream", "IM001");
	} /* getCharacterStream */
} /* Clob */
