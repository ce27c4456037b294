package TorteVo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES through the JDK, fed in pieces: encrypt keeps partial blocks between calls, and with
 * IncludeIV=true the random IV comes first in the output. PKCS7 padding is the JDK's PKCS5Padding.
 */
class SymmetricCipher {
    private String mode = "CBC";
    private String padding = "PKCS7";
    private byte[] key;
    private boolean includeIV;
    private Cipher cipher;

    public void setMode(String value) {
        mode = value;
    }

    public void setPadding(String value) {
        padding = value;
    }

    public void setKey(byte[] value) {
        // The key is kept as a copy, so later changes to the caller's array leave it unchanged.
        key = value.clone();
    }

    /** Takes "name=value"; IncludeIV is the one name known. */
    public void setConfig(String config) {
        String[] nv = config.split("=", 2);
        if (nv[0].trim().equalsIgnoreCase("IncludeIV")) {
            // A missing value, or anything but "true" in any case, turns IncludeIV off.
            includeIV = nv.length > 1 && Boolean.parseBoolean(nv[1].trim());
        }
    }

    /** Encrypts the next piece; finalBlock pads and ends the message, so the next call starts anew. */
    public byte[] encrypt(byte[] data, boolean finalBlock) throws IOException {
        try {
            byte[] iv = CommonConstants.EMPTY_BYTES;
            // A null cipher marks the start of a message, and a new random IV is made only then.
            if (cipher == null) {
                // Mode and padding are read here, once per message; for example, CBC and PKCS7
                // give AES/CBC/PKCS5Padding.
                cipher = Cipher.getInstance("AES/" + mode + "/" + padding.replace("PKCS7", "PKCS5") + "Padding");
                iv = new byte[cipher.getBlockSize()];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                // Only the first piece of a message carries the IV, and only with includeIV.
                iv = includeIV ? iv : CommonConstants.EMPTY_BYTES;
            }
            byte[] out = finalBlock ? cipher.doFinal(data) : cipher.update(data);
            // Dropping the cipher after the final block makes the next call begin a new message
            // with a new IV.
            cipher = finalBlock ? null : cipher;
            // update returns null when the input is too short to complete a block.
            out = out == null ? CommonConstants.EMPTY_BYTES : out;
            // For example, a 16-byte IV and 32 output bytes give 48 bytes, with the IV first.
            byte[] all = java.util.Arrays.copyOf(iv, iv.length + out.length);
            System.arraycopy(out, 0, all, iv.length, out.length);
            return all;
        } catch (GeneralSecurityException e) {
            throw new IOException("encryption failed: " + e.getMessage(), e);
        }
    }
}
