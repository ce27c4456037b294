/*
 * Checks the order in which IsaacRandom hands out its words and how StreamCipherBuffer packs seed
 * bytes into an int. It also checks that EncryptedOutputStream writes a 16-byte IV followed by
 * AES/CBC/PKCS5 ciphertext of everything written, even across a flush.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherAndRandomTest {
    @Test
    void isaacZeroSeedGivesThePublishedVector() {
        IsaacRandom r = new IsaacRandom();
        r.setSeed(new int[256]);
        int[] words = new int[512];
        // Two 256-word blocks are drawn, so the checked words are the first ones of the second
        // block in reference order.
        for (int i = 0; i < 512; i++) {
            words[i] = r.next();
        }
        // The reference prints the second block from r[0]; next() gives each block from r[255] down.
        assertEquals(0xf650e4c8, words[511]);
        assertEquals(0xe448e96d, words[510]);
        assertEquals(0x98db2fb4, words[509]);
        assertEquals(0xf5fad54f, words[508]);
    }

    @Test
    void seedBytesAreUnsignedAndReseedingDropsOldBytes() {
        StreamCipherBuffer s = new StreamCipherBuffer();
        // This byte is taken before reseeding, so the assert below shows that the old output was
        // discarded.
        s.nextBytes(new byte[1]);
        s.setSeedBytes(new byte[] {0, (byte) 0x80, 0, (byte) 0x90});
        byte[] out = new byte[4];
        s.nextBytes(out);
        IsaacRandom r = new IsaacRandom();
        // The four seed bytes are packed big-endian into one int. 0x80 and 0x90 must enter as
        // unsigned, or sign extension would set the upper bits and change the word.
        r.setSeed(new int[] {0x00800090});
        // The first four output bytes, read big-endian, equal the first word of a generator given
        // that seed.
        assertEquals(r.next(), ByteBuffer.wrap(out).getInt());
    }

    @Test
    void encryptedStreamDecryptsBack() throws Exception {
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes();
        byte[] data = new byte[20000];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        EncryptedOutputStream e = new EncryptedOutputStream(bo, key);
        e.write(data, 0, 100);
        // Flushing mid-stream must not close off the cipher, since the whole output decrypts below
        // as one CBC message.
        e.flush();
        e.write(data, 100, data.length - 100);
        e.close();
        byte[] all = bo.toByteArray();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the output are the IV and the rest is the ciphertext; the 32-byte
        // key selects AES-256.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
        assertArrayEquals(data, c.doFinal(all, 16, all.length - 16));
    }
}
