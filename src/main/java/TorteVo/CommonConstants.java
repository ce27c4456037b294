package TorteVo;

/**
 * Constants shared across the package.
 */
final class CommonConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private CommonConstants() {
    }
}
