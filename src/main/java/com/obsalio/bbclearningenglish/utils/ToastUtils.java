/*
 * Shows short or long toasts and does nothing for a null context.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static void showShortToast(Context context, String text) {
        if (context != null) {
            try {
                // Duration 0 is Toast.LENGTH_SHORT and 1 is LENGTH_LONG. Failures, such as a call
                // from a thread without a Looper, are printed instead of thrown.
                Toast.makeText(context, text, 0).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showShortToast(Context context, int resId) {
        if (context != null) {
            try {
                // An unknown resource id throws inside the try and is printed as well.
                Toast.makeText(context, resId, 0).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null) {
            try {
                Toast.makeText(context, text, 1).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
