/*
 * Turns byte counts into readable size strings through Android's Formatter, and keeps a static
 * Context that setContext stores but the formatter never reads.
 */
package phone.clone.forall.android.fast.switchphone.utils;

import android.content.Context;
import android.text.format.Formatter;

public class Formating {
    public static Context context;

    public static String getFileSizeIntoProperString(Context context, long input) {
        return Formatter.formatFileSize(context, input);
    }

    public static void setContext(Context contxt) {
        context = contxt;
    }
}
