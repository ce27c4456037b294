/*
 * Declares a writer contract of named write callbacks. Every method returns nothing and takes a
 * name first; the other arguments range from a single string value to parallel arrays, byte data
 * and boolean flag arrays. The interface fixes no order between the calls.
 */
package TorteVo;

/**
 * The interface, which should be implemented by a class with a special writing
 * operation.
 */
public interface BinaryValueWriter {
	void writeFlags(String name, int index, boolean[] flags);

	/**
	 * The sizes, names, types and values arrays are passed side by side, and nothing here checks
	 * that their lengths agree.
	 */
	void writeTable(String name, int index, String value, int[] sizes, String[] names, String[] types, String[] values);

	void writeIndexedValue(String name, int index, String value);

	void writeValue(String name, String value);

	void writeBytes(String name, String value, byte[] data);

	void writeAttribute(String name, String value);

	void writeBinaryWithFlags(String name, String value, String type, byte[] data, boolean[] flags);

	/**
	 * Takes the same parameters as writeBinaryWithFlags, so only the method name separates an
	 * update from a write.
	 */
	void updateBinaryWithFlags(String name, String value, String type, byte[] data, boolean[] flags);

	void writeBinary(String name, String value, String type, byte[] data);

	void writeText(String name, String value);

	void writeComment(String name, String value);

	void writeValueFlags(String name, String value, boolean[] flags);

	void writeReference(String name, String value);

	void writeIndexedPair(String name, int index, String key, String value);

	void writeRecord(String name, String value, String type, String first, String second, boolean[] flags,
			boolean[] options, String[] values, String text);

	void writeIndexedArray(String name, int index, String value, int[] sizes, boolean[] flags);

	void writeNumber(String name, String value, int number);
}
