/*
 * Stand-in for jameson.io.library.util.ToastUtils (not served by any registry): a short toast.
 */
package jameson.io.library.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
