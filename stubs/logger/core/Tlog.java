// Stand-in for the outside logger Tlog: formats the message and writes it through android.util.Log.
package logger.core;

import android.util.Log;

public final class Tlog {

    private static final String TAG = "Tlog";

    private Tlog() {
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
