/*
 * Translates between internal and external error codes through two fixed switch tables: -5, -6, 4
 * and 5 map to 5003, 5000, 5002 and 5001, and toInternal reverses those four pairs.
 */
package TorteVo;

/**
 * Maps internal error codes to external ones and back.
 */
public class ErrorCodeMapper {

    public static int toExternal(int code) {
        switch (code) {
            case -5:
                return 5003;
            case -6:
                return 5000;
            case 4:
                return 5002;
            case 5:
                return 5001;
            default:
                // Any code not listed passes through unchanged.
                return code;
        }
    }

    public static int toInternal(int code) {
        switch (code) {
            case 5000:
                return -6;
            case 5001:
                return 5;
            case 5002:
                return 4;
            case 5003:
                return -5;
            default:
                return code;
        }
    }
}
