/*
 * Loads a drawable resource through the context's resources, with no theme applied.
 */
package common.support.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceHelper {
    /**
     * The drawable as the resources hold it, unscaled.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, null);
    }
}
