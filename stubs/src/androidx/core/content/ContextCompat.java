/*
 * Stand-in for androidx.core.content.ContextCompat, which no reachable registry serves. On API 21
 * and later the real one hands on to the Context, as this does.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
