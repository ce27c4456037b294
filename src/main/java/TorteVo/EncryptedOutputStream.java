package TorteVo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers plaintext in 8192-byte chunks and writes each chunk's ciphertext to the wrapped stream;
 * only close passes the final-block flag to the cipher.
 */
class EncryptedOutputStream extends OutputStream {
    private SymmetricCipher cipher;
    private OutputStream out;
    private byte[] buffer;
    private int count;

    public EncryptedOutputStream(OutputStream outputStream, byte[] key) {
        out = outputStream;
        cipher = new SymmetricCipher();
        cipher.setMode("CBC");
        cipher.setPadding("PKCS7");
        cipher.setKey(key);
        cipher.setConfig("IncludeIV=true");
        buffer = new byte[8192];
        count = 0;
    }

    /**
     * Encrypts the buffered bytes and resets count to 0; a partly filled buffer is copied first so
     * stale bytes past count are never encrypted.
     */
    private void flushBuffer(boolean finalBlock) throws IOException {
        byte[] result;

        if (count < buffer.length) {
            // partially filled buffer, encrypt only the filled part
            byte[] partial = new byte[count];
            System.arraycopy(buffer, 0, partial, 0, count);
            result = cipher.encrypt(partial, finalBlock);
        } else {
            // the buffer is full, it can be encrypted directly
            result = cipher.encrypt(buffer, finalBlock);
        }

        out.write(result, 0, result.length);

        count = 0;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        int pos = 0;

        // Copies input into the internal buffer, flushing a full buffer before taking more, so a
        // 20000-byte write sends two 8192-byte chunks and keeps 3616 buffered.
        while (pos < length) {
            // our internal buffer is full, write it to the underlying stream and reset its size to 0
            if (count == this.buffer.length) {
                flushBuffer(false);
            }

            // we can take a full buffer or just what we have
            int take = Math.min(this.buffer.length - count, length - pos);

            System.arraycopy(buffer, offset + pos, this.buffer, count, take);

            count += take;

            pos += take;
        }
    }

    /**
     * Encrypts whatever is buffered as a non-final block, so calling flush with nothing buffered
     * still calls the cipher with zero bytes.
     */
    public void flush() throws IOException {
        flushBuffer(false);
        out.flush();
        super.flush();
    }

    /**
     * The final-block flag is passed only here, so bytes written after close are never finalized.
     */
    public void close() throws IOException {
        try {
            flushBuffer(true);
        } finally {
            out.close();
        }
        super.close();
    }

    @Override
    public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte) b;

        write(buf, 0, 1);
    }
}
