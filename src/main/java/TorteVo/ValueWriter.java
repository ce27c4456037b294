package TorteVo;

/**
 * An interface that defines a family of methods for writing scalar values.
 */
public interface ValueWriter extends Writer {
    /**
     * Writes a labeled value to the output.
     * @param index the field index.
     * @param value the value to write.
     */
    public void writeLabeled(int index, String value);

    /**
     * Writes a keyed scalar value.
     */
    public void writeKeyed(int index, String value);

    /**
     * Writes a tagged value to the output.
     */
    public void writeTagged(int index, String value);

    /**
     * Writes a binary stream as a single block.
     */
    public void writeBinary(byte[] data);

    /**
     * Writes a binary stream in a folded and chunked fashion.
     */
    public void writeBinaryBlock(byte[] data);
}
