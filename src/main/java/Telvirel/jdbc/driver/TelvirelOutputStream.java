/*
 * Builds one outgoing packet at a time in a byte array and sends it to the wrapped stream as a
 * single block. Callers append values with the write methods, each of which advances count, and
 * then call flush, which fills bytes 8 to 15 of the header, writes buf[0..count) and empties the
 * buffer. The plain writers always use big-endian order, while the E-suffixed and SQL value
 * writers follow isBigEndian. mark and writeMarkLegth together back-fill an 8-byte length field
 * that was reserved earlier. No writer checks capacity, so callers must make room first, through
 * getFreeBufferSize or sureBufSize.
 */
package Telvirel.jdbc.driver;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.transaction.xa.Xid;

public class TelvirelOutputStream extends FilterOutputStream implements Constants {
	/**
	 * The packet under construction; flush treats the first 16 bytes as the header and overwrites
	 * bytes 8 to 15.
	 */
	byte[] buf;
	/**
	 * Next write position, which is also the number of valid bytes in buf.
	 */
	int count; 
	/**
	 * Copied into header bytes 8 and 9 by flush; this class only reads it.
	 */
	private int id_pack = 0;
	/**
	 * Chooses the byte order for the E-suffixed writers and the SQL value writers; while it is
	 * false they write little-endian.
	 */
	boolean isBigEndian;
	/**
	 * Start of a reserved 8-byte length field, or -1 when none has been marked.
	 */
	int mark = -1;
	private int sq_no = 0;
	/**
	 * Long.MAX_VALUE until a flush finishes, then the time in milliseconds of the last completed
	 * flush.
	 */
	long timeStamp = Long.MAX_VALUE;
/**
 * Creates an output channel with a 64 KB buffer.
 */
public TelvirelOutputStream(OutputStream out) throws IOException {
	this(out, 65536);
}
public TelvirelOutputStream(OutputStream out, byte[] buffer)
	throws IOException {
	super(out);
	if (buffer == null) {
		throw new IllegalArgumentException("Buffer can't be NULL");
	}
	buf = buffer;
}
/**
 * Creates a buffered output channel.
 * @param out java.io.OutputStream
 * @param size int
 */
public TelvirelOutputStream(OutputStream out, int size) throws IOException {
	super(out);
	if (size <= 0) {
		throw new IllegalArgumentException("Buffer size <= 0");
	}
	buf = new byte[size];
}
void align4() {
	// Rounds count up to a multiple of 4, so 13 becomes 16 and 16 stays 16; the padding bytes keep
	// whatever buf held before.
	count = (count + 3) & ~0x03;
}
void align8() {
	count = (count + 7) & ~0x07;
}
private String byteHex(byte b) {
	// The unsigned shift and the mask give two digits even for negative bytes, so (byte)0xA3 gives
	// "A3".
	int high = (b >>> 4) & 0xF;
	int low = b & 0xF;
	StringBuffer sb = new StringBuffer(2);
	sb.append(hexChar(high));
	sb.append(hexChar(low));
	return sb.toString();
}
public void dump(String value) {
	System.out.println(value + "Out count: " + count);
	for (int i = 0; i < count; i++)
		if ((buf[i] < 128) && (buf[i] > 30)) {
			System.out.print((char) buf[i]);
		}
		else {
			char str = '?';
			switch (buf[i]) {
				case 0 :
					str = '0';
					break;
				case 1 :
					str = '1';
					break;
				case 2 :
					str = '2';
					break;
				case 3 :
					str = '3';
					break;
				case 4 :
					str = '4';
					break;
				case 5 :
					str = '5';
					break;
				case 6 :
					str = '6';
					break;
				case 7 :
					str = '7';
					break;
				case 8 :
					str = '8';
					break;
				case 9 :
					str = '9';
					break;
				case 10 :
					str = 'A';
					break;
				case 11 :
					str = 'B';
					break;
				case 12 :
					str = 'C';
					break;
				case 13 :
					str = 'D';
					break;
				case 14 :
					str = 'E';
					break;
				case 15 :
					str = 'F';
					break;
			}
			System.out.print(str);
		}
	System.out.println("|");
}
public void dumpHex(String value) {
	System.out.println(value + " Out count: " + count);
	System.out.println(toString());
}
public synchronized void flush() throws IOException {
	// Set before the write, so it stays at Long.MAX_VALUE if the write or flush throws.
	timeStamp = Long.MAX_VALUE;
	// header: packet id, sequence number and payload length after the 16-byte header
	long val = count - 16;
	buf[8] = (byte) (id_pack >>> 8);
	buf[9] = (byte) (id_pack >>> 0);
	buf[10] = (byte) (sq_no >>> 8);
	buf[11] = (byte) (sq_no >>> 0);
	buf[12] = (byte) (val >>> 24);
	buf[13] = (byte) (val >>> 16);
	buf[14] = (byte) (val >>> 8);
	buf[15] = (byte) (val >>> 0);
	// Thread.interrupted clears the flag; throwing here leaves count untouched, so the packet is
	// still in buf.
	if (Thread.interrupted()) {
		throw new InterruptedIOException("interupt IO tansaction can Broke connection write state");
	}
	out.write(buf, 0, count);
	if (Thread.interrupted()) {
		throw new InterruptedIOException("interrupt IO tansaction can Broke connection flush state");
	}
	out.flush();
	// Only a completed write and flush empty the buffer.
	count = 0;
	timeStamp = System.currentTimeMillis();
}
int getFreeBufferSize() {
	return buf.length - count;
}
final int getPackId() {
	return id_pack;
}
public void mark() {
	mark = count;
}
private char hexChar(int hex) {
	char str = ' ';
	switch (hex) {
		case 0 :
			str = '0';
			break;
		case 1 :
			str = '1';
			break;
		case 2 :
			str = '2';
			break;
		case 3 :
			str = '3';
			break;
		case 4 :
			str = '4';
			break;
		case 5 :
			str = '5';
			break;
		case 6 :
			str = '6';
			break;
		case 7 :
			str = '7';
			break;
		case 8 :
			str = '8';
			break;
		case 9 :
			str = '9';
			break;
		case 10 :
			str = 'A';
			break;
		case 11 :
			str = 'B';
			break;
		case 12 :
			str = 'C';
			break;
		case 13 :
			str = 'D';
			break;
		case 14 :
			str = 'E';
			break;
		case 15 :
			str = 'F';
			break;
	}
	return str;
}
public void reset() throws SQLException {
	count = 0;
	mark = -1;
}
public void reverse(int offset, int size) {
	int h = offset + size - 1;
	// Swaps pairs from the middle outward; for offset 0 and size 4 it swaps 1 with 2 and then 0
	// with 3, and for size 5 the middle byte 2 stays put.
	for (int l = offset + ((size - 2) >> 1); l >= offset; l--) {
		byte c = buf[l];
		buf[l] = buf[h - l + offset];
		buf[h - l + offset] = c;
	}
}
final void skip(int size) {
	// Moves count forward without writing, so the skipped bytes keep their old contents.
	count += size;
}
void sureBufSize(int size) {
	if (buf.length >= size) {
		return;
	}
	buf = new byte[size];
}
public String toString() {
	StringBuffer ret = new StringBuffer();
	int pos = 0;
	while (pos < count) {
		// Puts a space before every fourth byte, including the first, giving " 0001020A 0B".
		if ((pos & 0x03) == 0) {
			ret.append(' ');
		}
		ret.append(byteHex(buf[pos++]));
	}
	return ret.toString();
}
public void write(byte[] b) {
	write(b, 0, b.length);
}
public void write(byte[] b, int size) {
	write(b, 0, size);
}
public void write(byte[] b, int offset, int size) {
	// Never flushes when full; an overrun throws from arraycopy and leaves count unchanged.
	System.arraycopy(b, offset, buf, count, size);
	count += size;
}
public void write(int b) throws IOException {
	// Only the low 8 bits of b are stored.
	buf[count++] = (byte) b;
}
final void writeByte(byte val) {
	buf[count++] = val;
}
final void writeDouble(double val) throws SQLException {
	// Sends the raw IEEE bits as a tagged 8-byte SQL value.
	writeSQLLong(Double.doubleToLongBits(val));
}
final void writeFloat(float val) throws SQLException {
	writeSQLInt(Float.floatToIntBits(val));
}
final void writeInt(int val) {
	// Always big-endian, so 0x01020304 becomes 01 02 03 04 whatever isBigEndian says; writeIntE in
	// little-endian mode gives 04 03 02 01.
	buf[count++] = (byte) (val >>> 24);
	buf[count++] = (byte) (val >>> 16);
	buf[count++] = (byte) (val >>> 8);
	buf[count++] = (byte) (val >>> 0);
}
public void writeIntE(int val) {
	if (isBigEndian) {
		buf[count++] = (byte) (val >>> 24);
		buf[count++] = (byte) (val >>> 16);
		buf[count++] = (byte) (val >>> 8);
		buf[count++] = (byte) (val >>> 0);
	}
	else {
		buf[count++] = (byte) (val >>> 0);
		buf[count++] = (byte) (val >>> 8);
		buf[count++] = (byte) (val >>> 16);
		buf[count++] = (byte) (val >>> 24);
	}
}
public void writeLong(long val) {
	buf[count++] = (byte) (val >>> 56);
	buf[count++] = (byte) (val >>> 48);
	buf[count++] = (byte) (val >>> 40);
	buf[count++] = (byte) (val >>> 32);
	buf[count++] = (byte) (val >>> 24);
	buf[count++] = (byte) (val >>> 16);
	buf[count++] = (byte) (val >>> 8);
	buf[count++] = (byte) (val >>> 0);
}
public void writeLongE(long val) {
	if (isBigEndian) {
		buf[count++] = (byte) (val >>> 56);
		buf[count++] = (byte) (val >>> 48);
		buf[count++] = (byte) (val >>> 40);
		buf[count++] = (byte) (val >>> 32);
		buf[count++] = (byte) (val >>> 24);
		buf[count++] = (byte) (val >>> 16);
		buf[count++] = (byte) (val >>> 8);
		buf[count++] = (byte) (val >>> 0);
	}
	else {
		buf[count++] = (byte) (val >>> 0);
		buf[count++] = (byte) (val >>> 8);
		buf[count++] = (byte) (val >>> 16);
		buf[count++] = (byte) (val >>> 24);
		buf[count++] = (byte) (val >>> 32);
		buf[count++] = (byte) (val >>> 40);
		buf[count++] = (byte) (val >>> 48);
		buf[count++] = (byte) (val >>> 56);
	}
}
final void writeLongTo(int index, long val) {
	// Overwrites 8 bytes at index without moving count.
	buf[index++] = (byte) (val >>> 56);
	buf[index++] = (byte) (val >>> 48);
	buf[index++] = (byte) (val >>> 40);
	buf[index++] = (byte) (val >>> 32);
	buf[index++] = (byte) (val >>> 24);
	buf[index++] = (byte) (val >>> 16);
	buf[index++] = (byte) (val >>> 8);
	buf[index++] = (byte) (val >>> 0);
}
public void writeMarkLegth() {
	// Needs a prior mark() followed by 8 reserved bytes. With mark 32 and count 45, the length
	// 45-32-8 = 5 goes into bytes 32 to 39, and count then aligns up to 48.
	int pos = count;
	count = mark;
	writeLong(pos - mark - 8);
	count = pos;
	align8();
}
final void writeProtocol(int val) {
	writeInt(val);
}
public void writeShort(short val) {
	buf[count++] = (byte) (val >>> 8);
	buf[count++] = (byte) (val >>> 0);
}
public void writeShortE(short val) {
	if (isBigEndian) {
		buf[count++] = (byte) (val >>> 8);
		buf[count++] = (byte) (val >>> 0);
	}
	else {
		buf[count++] = (byte) (val >>> 0);
		buf[count++] = (byte) (val >>> 8);
	}
}
public void writeSQL_BINARY(byte[] b_val) throws SQLException {
	if (b_val == null) {
		// A null value is a total length of 4 followed by a zero data length.
		writeShort((short) 4);
		buf[count++] = 0;
		buf[count++] = 0;
		buf[count++] = 0;
		buf[count++] = 0;
	}
	else {
		int size = b_val.length;
		// The big-endian total covers the 4-byte data length plus the data; three bytes in
		// little-endian mode give 00 07 03 00 00 00 and then the data.
		writeShort((short) (size + 4));
		if (isBigEndian) {
			buf[count++] = (byte) (size >>> 24);
			buf[count++] = (byte) (size >>> 16);
			buf[count++] = (byte) (size >>> 8);
			buf[count++] = (byte) (size >>> 0);
		}
		else {
			buf[count++] = (byte) (size >>> 0);
			buf[count++] = (byte) (size >>> 8);
			buf[count++] = (byte) (size >>> 16);
			buf[count++] = (byte) (size >>> 24);
		}
		System.arraycopy(b_val, 0, buf, count, size);
		count += size;
		// Adds one pad byte when count is odd, so the next value starts on an even offset.
		count += count & 0x01;
	}
}
public void writeSQL_BYTES(byte[] b_val) throws SQLException {
	if (b_val == null) {
		writeShort((short) 2);
		buf[count++] = 0;
		buf[count++] = 0;
	}
	else {
		int size = b_val.length;
		writeShort((short) (size + 2));
		if (isBigEndian) {
			buf[count++] = (byte) (size >>> 8);
			buf[count++] = (byte) (size >>> 0);
		}
		else {
			buf[count++] = (byte) (size >>> 0);
			buf[count++] = (byte) (size >>> 8);
		}
		System.arraycopy(b_val, 0, buf, count, size);
		count += size;
	}
	// Pads to even for null input as well.
	count += count & 0x01;
}
public void writeSQL_CHAR(byte[] b_val) throws SQLException {
	if (b_val == null) {
		writeShort((short) 2);
		buf[count++] = 0;
		buf[count++] = 0;
	}
	else {
		int size = b_val.length;
		writeShort((short) (size + 2));
		if (isBigEndian) {
			buf[count++] = (byte) (size >>> 8);
			buf[count++] = (byte) (size >>> 0);
		}
		else {
			buf[count++] = (byte) (size >>> 0);
			buf[count++] = (byte) (size >>> 8);
		}
		System.arraycopy(b_val, 0, buf, count, size);
		count += size;
		// Padding is applied only in the non-null branch.
		count += count & 0x01;
	}
}
public void writeSQL_NIBBLE(byte[] b_val) throws SQLException {
	if (b_val == null) {
		buf[count++] = 0;
		buf[count++] = 1;
		// Null is written as length 1 followed by a single 0xFF byte.
		buf[count++] = (byte) 0xFF;
	}
	else {
		// The length counts the count byte plus the data, and the count byte holds twice the byte
		// length. Three bytes give 00 04 06 and then the data.
		int size = b_val.length + 1;
		buf[count++] = (byte) (size >>> 8);
		buf[count++] = (byte) (size >>> 0);
		buf[count++] = (byte) (b_val.length << 1);
		System.arraycopy(b_val, 0, buf, count, b_val.length);
		count += b_val.length;
	}
	count += count & 0x01;
}
public void writeSQL_NULL() {
	// A zero length prefix with no data.
	buf[count++] = 0;
	buf[count++] = 0;
}
public void writeSQLInt(int val) throws SQLException {
	// Big-endian length prefix 4, then the value in the selected byte order.
	buf[count++] = 0;
	buf[count++] = 4;
	writeIntE(val);
}
public void writeSQLLong(long val) throws SQLException {
	buf[count++] = 0;
	buf[count++] = 8;
	writeLongE(val);
}
public void writeSQLShort(short val) throws SQLException {
	buf[count++] = 0;
	buf[count++] = 2;
	writeShortE(val);
}
public void writeString(String str, String encode) throws SQLException {
	// Charset.forName throws for an unknown or malformed charset name.
	byte[] b_val = str.getBytes(java.nio.charset.Charset.forName(encode));
	final int len = b_val.length;
	writeType(1398035015);
	writeLong(len);
	System.arraycopy(b_val, 0, buf, count, len);
	// Padding is rounded from len and not from count, so a 5-byte string advances count by 8.
	count += (len + 7) & ~0x07;
}
public void writeTimestamp(Timestamp timestamp) throws SQLException {
	// Aligns to an even offset before the length prefix.
	count += count & 0x01;
	buf[count++] = 0;
	buf[count++] = 8;
	int year;
	int mon;
	int day;
	int hour;
	int min;
	int sec;
	int micro;
	if (timestamp == null) {
		// The smallest short as year, with all other fields zero, encodes a null timestamp.
		year = Short.MIN_VALUE;
		mon = 0;
		day = 0;
		hour = 0;
		min = 0;
		sec = 0;
		micro = 0;
	}
	else {
		// The deprecated getters read the fields in the JVM default time zone.
		year = timestamp.getYear() + 1900;
		mon = timestamp.getMonth() + 1;
		day = timestamp.getDate();
		hour = timestamp.getHours();
		min = timestamp.getMinutes();
		sec = timestamp.getSeconds();
		// Truncates nanos to microseconds, so 250000000 ns becomes 250000, which fits the 20 low
		// bits.
		micro = (int) (timestamp.getNanos() * 0.001);
	}
	// Month sits above bit 10, day in bits 5 to 9 and hour in bits 0 to 4. For 5 March at 14:00
	// this gives (3<<10)|(5<<5)|14 = 3246.
	final int mday = (mon << 10) | (day << 5) | hour;
	// Minute sits above bit 26, second in bits 20 to 25 and microseconds in bits 0 to 19.
	final int sec_micro = (min << 26) | (sec << 20) | micro;
	if (isBigEndian) {
		buf[count++] = (byte) (year >>> 8);
		buf[count++] = (byte) (year >>> 0);
		buf[count++] = (byte) (mday >>> 8);
		buf[count++] = (byte) (mday >>> 0);
		buf[count++] = (byte) (sec_micro >>> 24);
		buf[count++] = (byte) (sec_micro >>> 16);
		buf[count++] = (byte) (sec_micro >>> 8);
		buf[count++] = (byte) (sec_micro >>> 0);
	}
	else {
		buf[count++] = (byte) (year >>> 0);
		buf[count++] = (byte) (year >>> 8);
		buf[count++] = (byte) (mday >>> 0);
		buf[count++] = (byte) (mday >>> 8);
		buf[count++] = (byte) (sec_micro >>> 0);
		buf[count++] = (byte) (sec_micro >>> 8);
		buf[count++] = (byte) (sec_micro >>> 16);
		buf[count++] = (byte) (sec_micro >>> 24);
	}
}
final void writeType(int type) {
	writeInt(type);
}
public void writeVersion(short major, short minor, int patch) throws SQLException {
	// All three parts are written big-endian regardless of isBigEndian.
	writeShort(major);
	writeShort(minor);
	writeInt(patch);
}
public void writeXid(Xid xid) throws SQLException {
	// A null xid throws NullPointerException here, before anything is written.
	final byte[] globalTransactionId = xid.getGlobalTransactionId();
	final byte[] branchQualifier = xid.getBranchQualifier();
	// format id, gtrid length, bqual length, then the gtrid and bqual bytes
	writeProtocol(2019050566);
	writeType(1397509703);
	writeLong(xid.getFormatId());
	writeProtocol(2019050567);
	writeType(1397509703);
	writeLong(globalTransactionId.length);
	writeProtocol(2019050562);
	writeType(1397509703);
	writeLong(branchQualifier.length);
	writeProtocol(2019050564);
	writeType(1112100441);
	// This length is the combined size of both byte arrays that follow.
	writeLong(globalTransactionId.length + branchQualifier.length);
	System.arraycopy(globalTransactionId, 0, buf, count, globalTransactionId.length);
	count += globalTransactionId.length;
	System.arraycopy(branchQualifier, 0, buf, count, branchQualifier.length);
	count += branchQualifier.length;
	// Pads the concatenated identifiers out to an 8-byte boundary.
	align8();
}
}
