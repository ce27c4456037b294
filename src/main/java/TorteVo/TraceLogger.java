/*
 * Static trace logging. log prints the message padded to 30 characters with its arguments when
 * debugEnabled is true. If a logListener is set, log also forwards the message and arguments to
 * it.
 */
package TorteVo;

public class TraceLogger {
	private static TraceListener logListener;
	private static boolean debugEnabled = false;

	public static void log(String message, Object[] args) {
		if (debugEnabled) {
			System.out.println(String.format("%1$-30s, %2$s", message, formatArgs(args)));
		}

		if (logListener != null) {
			logListener.log(message, args);
		}

	}

	public static String formatArgs(Object[] args) {
		// A null array gives "null", an empty one gives "[]", and {1, "a"} gives "[1, a]".
		if (args == null) {
			return "null";
		} else {
			int iMax = args.length - 1;
			if (iMax == -1) {
				return "[]";
			} else {
				StringBuilder b = new StringBuilder();
				b.append('[');
				int i = 0;

				while (true) {
					b.append(args[i]);
					if (i == iMax) {
						return b.append(']').toString();
					}

					b.append(", ");
					++i;
				}
			}
		}
	}
}
