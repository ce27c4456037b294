/*
 * A read-only java.sql.Clob over an in-memory char array, kept by reference as passed to the
 * constructor. Length, substrings, character readers and an ASCII stream are served from the
 * array. Both position searches and every write or truncate call throw the error built by
 * DriverUtils.unsupported. Positions follow the JDBC 1-based convention, and checkRange validates
 * them before any slice is taken.
 */
package TorteVo;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob {
	private char[] chars;

	public CharArrayClob(char[] chars) {
		this.chars = chars;
	}

	@Override
	public long length() throws SQLException {
		return chars.length;
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		checkRange(pos, length);
		// pos is 1-based, so pos 2 with length 3 over "abcde" reads offset 1 and returns "bcd".
		return new String(chars, (int) pos - 1, length);
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new CharArrayReader(chars);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		String str = new String(chars);

		try {
			return new ByteArrayInputStream(PlatformUtil.toAsciiBytes(str));
		} catch (Exception e) {
			// Any failure while converting to ASCII bytes gives a null stream rather than an
			// exception.
			return null;
		}
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		throw DriverUtils.unsupported("position() is not supported.");
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		throw DriverUtils.unsupported("position() is not supported.");
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		throw DriverUtils.unsupported("setString() is not supported.");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw DriverUtils.unsupported("setString() is not supported.");
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw DriverUtils.unsupported("setAsciiStream() is not supported.");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw DriverUtils.unsupported("setCharacterStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw DriverUtils.unsupported("truncate() is not supported.");
	}

	@Override
	public void free() throws SQLException {
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		checkRange(pos, length);
		return new CharArrayReader(chars, (int) pos - 1, (int) length);
	}

	private void checkRange(long pos, long length) throws SQLException {
		// Converts pos to a 0-based offset. With 5 chars, pos 1 to 6 pass the first test (p 0 to
		// 5), and p + length must not exceed 5, so pos 6 passes only with length 0.
		int p = (int) pos - 1;
		if (p < 0 || p > this.chars.length) {
			throw new SQLException(MessageFormatter.format("{0} out of range: The '{1}' must be between {2} and {3}.",
					new Object[] { "Index", "pos", 1, this.length() }));
		} else if (p + length > this.chars.length) {
			throw new SQLException(MessageFormatter.format("{0} out of range: The '{1}' must be less than {2}.",
					new Object[] { "Length", "length", this.chars.length }));
		}
	}
}
