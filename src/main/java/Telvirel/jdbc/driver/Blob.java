package Telvirel.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * the class represents a BLOB type of the SQL99.
 * The implementation of the blob is not satisfied the JDBC requirement.
 */
public class Blob extends ByteArrayOutputStream
	implements java.sql.Blob
{

	int pos = 0;

	/**
	 * Blob object default constructor
	 * make a Blob with the default 3200-bytes array.
	 */
	public Blob()
	{
		super();
		// This replaces the buffer made by super(). count stays 0, so length() is 0 until data is
		// written.
		buf = new byte[3200];
	}

	/**
	 * Blob Constructor with initial buffer size.
	 *
	 * @param size the initial buffer size
	 */
	public Blob(int size)
	{
		super();
		buf = new byte[size];
	}

	/**
	 * Blob Constructor with a byte array,
	 * using this constructor, no array copy occur
	 *
	 * @param val a byte-array to be stored in this blob
	 */
	public Blob(byte[] val)
	{
		super();
		pos = 0;
		// The caller's array is shared, so later changes to val show through this Blob.
		buf = val;
		count = val.length;
	}

	/**
      * Blob Constructor with a part of a byte array,
      * the given part is copied into a new array
      *
     * @param val a byte-array to be stored in this blob
     */
	public Blob(byte[] val, int offset, int size)
	{
		super();
		// A negative size keeps the default buffer from super() and gives an empty Blob.
		if (size >= 0)
		{
			pos = 0;
			buf = new byte[size];
			count = size;
			System.arraycopy(val, offset, buf, pos, size);
		} else
		{
			count = 0;
		} /* if */
	} /* Blob */


	public long length()
	 throws SQLException
	{
		return count;
	}

	/**
	 * This method returns the Blob object as byte-array.
	 *
	 * @return the byte-array of Blob object
	 */
	byte[] get()
	{
		// Returns a trimmed copy only when the array is longer than count. Otherwise the internal
		// array itself is returned, and changes to it affect this Blob.
		if (buf.length > count)
		{

			byte[] val = new byte[count];
			System.arraycopy(buf, 0, val, 0, count);
			return val;
		}
		return buf;
	} /* get */

	/**
	 * All the bytes of b. This Blob counts positions from 0, other Blobs from 1.
	 */
	static byte[] bytesOf(java.sql.Blob b)
	 throws SQLException
	{
		return b.getBytes((b instanceof Blob) ? 0 : 1, (int) b.length());
	}

	public byte[] getBytes(long bpos, int length)
	 throws SQLException
	{
		// bpos is a 0-based array offset. Example: with count 10, getBytes(8, 2) works and
		// getBytes(9, 2) throws 08S01.
		if (count < bpos + length)
		{
			throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Out of data range", "08S01", 0);
		} /* if */
		byte[] val = new byte[length];
		System.arraycopy(buf, (int) bpos, val, 0, length);
		return val;
	} /* getBytes */

	public InputStream getBinaryStream()
	 throws SQLException
	{
		return new ByteArrayInputStream(buf, 0, count);
	}

	public OutputStream setBinaryStream(long pos)
	 throws SQLException
	{
		// Moves the write mark to pos, so writes through the returned stream overwrite from there.
		// The stream grows the array past its end as ByteArrayOutputStream does.
		if (pos <= buf.length)
		{
			count = (int) pos;
			return this;
		} /* if */
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Out of data range", "08S01", 0);
	} /* setBinaryStream */

	public long position(byte[] pattern, long start)
	 throws SQLException
	{
		// The result is a 0-based index, or -1 when the pattern is not found.
		for (int i = (int) start; i + pattern.length <= count; i++)
		{
			if (Arrays.equals(Arrays.copyOfRange(buf, i, i + pattern.length), pattern)) return i;
		}
		return -1;
	}

	public long position(java.sql.Blob pattern, long start)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Not yet implement", "IM000");
	} /* position */

	public int setBytes(long pos, byte[] bytes)
	 throws SQLException
	{
		return setBytes(pos, bytes, 0, bytes.length);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len)
	 throws SQLException
	{
		// space left in the buffer from pos
		int rest = buf.length - (int) pos;

		// Copies only what fits in the current array and never grows it; length() grows to the end
		// of what was written. Example: with a 3200-byte array, pos 3190 and len 20, it copies 10
		// bytes and returns 10.
		if (rest > 0)
		{
			if (rest > len)
			{
				rest = len;
			} /* rest */
			System.arraycopy(bytes, offset, buf, (int) pos, rest);
			count = Math.max(count, (int) pos + rest);
			return rest;
		} /* if */
		return 0;
	} /* setBytes */

	public void truncate(long len)
	 throws SQLException
	{
		// A length beyond the array is clamped to the array size.
		count = (buf.length > len) ? (int) len : buf.length;
	}

	public boolean equals(Object obj)
	{
		try
		{
			// Lengths are compared first, so the byte loop runs only over equal counts.
			if (!(obj instanceof Blob) || length() != ((Blob) obj).length())
			{
				return false;
			} /* if */

			byte[] ob = ((Blob) obj).getBytes(0, count);

			for (int i = 0; i < count; i++)
			{
				if (buf[i] != ob[i])
				{
					return false;
				} /* if */
			} /* for */
			return true;
		} catch (SQLException e)
		{
			return false;
		} /* try */
	} /* equals */

	public int hashCode()
	{
		// Taken over the data alone, so Blobs that are equal hash alike.
		return Arrays.hashCode(get());
	}

	/**
	 * This method overrides a default toString method of Object class. To get an objects Hex value.
	 * A reference to this object to be output in a byte array.
	 *
	 * @return the byte hexadecimal represent set format for this object
	 */
	public String toString()
	{
		return toString(buf, 0, count);
	}

	/**
	 * This static toString method end up receiving hexadecimal set of type byte array.
	 * Referred to here as the byte equivalent hexadecimal Hex very formatted output.
	 *
	 * @return The String representation of the Hex value
	 */
	public static String toString(byte[] v)
	{
		return toString(v, 0, v.length);
	}

	public static String toString(byte[] v, int offset, int length)
	{
		StringBuffer  ret = new StringBuffer();
		int           i;

		// Out-of-range bounds give an empty string. length acts as the end index.
		if (offset > length || length > v.length)
		{
			return new String(ret);
		} /* if */

		for (i = offset; i < length; i++)
		{
			// A space goes before every index divisible by 4, counted from 0. Example: bytes 1..5
			// give "01020304 05".
			if ((i & 0x03) == 0 && i > 0)
			{
				ret.append(' ');
			} /* if */
			ret.append(byteHex(v[i]));
		} /* for */

		return new String(ret);
	} /* toString */

	static final char[] hex =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
		'E', 'F'
	};

	private static String byteHex(byte b)
	{
		// The byte is sign-extended to int before the shift, so the mask keeps only 4 bits.
		// Example: (byte)0xF0 gives 'F' and '0'.
		int l = (b >>> 4) & 0x0f;
		int r = b & 0x0f;

		return new StringBuffer().append("").append(hex[l]).append(hex[r]).toString();
	} /* byteHex */

	public void free()
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support free", "IM001");
	} /* free */

	public InputStream getBinaryStream(long pos, long length)
	 throws SQLException
	{
		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getBinaryStream", "IM001");
	} /* getBinaryStream */

} /* Blob */
