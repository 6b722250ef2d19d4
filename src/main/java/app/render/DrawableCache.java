/*
 * Decodes images by small integer id the first time each is asked for and keeps each Drawable in a
 * SparseArray, so every later request for the same id returns the same object. getDrawable maps
 * the id to a resource, and scaledDrawable decodes it with the shared decode options and resizes
 * it by ScreenSize.imageScaleX and imageScaleY. The cached objects are shared, so state set on
 * one, such as alpha, is seen by every caller until it is reset.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import app.layout.ScreenSize;
import common.support.res.ResourceHelper;

import com.game.wifiblackboard.R;

public class DrawableCache {
    /**
     * Keyed by image id. Entries are never removed, so a decoded bitmap stays in memory for the
     * life of the cache.
     */
    public SparseArray<Drawable> drawableCache;
    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public Context context;

    public DrawableCache(Context context) {
        // Asks the decoder for RGB_565, two bytes per pixel instead of four. The decoder may still
        // pick another config when the request cannot be met.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable are deprecated and ignored from Android Lollipop on.
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        this.context = context;
        drawableCache = new SparseArray<Drawable>();
    }

    /**
     * Looks the id up first and decodes only on a miss. Id -1 returns the ground image unscaled
     * through ResourceHelper, id 1 the same image scaled, and ids 2 to 42 each name their own raw
     * image. Any other id falls to the mark image, cached under its own key, so ids 43 and 99
     * decode two separate copies of the mark.
     */
    public Drawable getDrawable(int imageId) {
        Drawable drawable = drawableCache.get(imageId);
        if (drawable == null) {
            switch (imageId) {
                case -1: {
                    drawable = ResourceHelper.getDrawable(context, R.drawable.ground);
                    break;
                }
                case 1: {
                    drawable = scaledDrawable(R.drawable.ground);
                    break;
                }
                // Java picks the case by value, so a default placed among the numbered cases
                // changes nothing: it runs only for ids with no case of their own.
                default: {
                    drawable = scaledDrawable(R.mipmap.mark);
                    break;
                }
                case 2: {
                    drawable = scaledDrawable(R.raw.logo);
                    break;
                }
                case 3: {
                    drawable = scaledDrawable(R.raw.icon_logo);
                    break;
                }
                case 4: {
                    drawable = scaledDrawable(R.raw.title);
                    break;
                }
                case 5: {
                    drawable = scaledDrawable(R.raw.start);
                    break;
                }
                case 6: {
                    drawable = scaledDrawable(R.raw.fb);
                    break;
                }
                case 7: {
                    drawable = scaledDrawable(R.raw.youtube);
                    break;
                }
                case 8: {
                    drawable = scaledDrawable(R.raw.name);
                    break;
                }
                case 9: {
                    drawable = scaledDrawable(R.raw.create);
                    break;
                }
                case 10: {
                    drawable = scaledDrawable(R.raw.join);
                    break;
                }
                case 11: {
                    drawable = scaledDrawable(R.raw.question);
                    break;
                }
                case 12: {
                    drawable = scaledDrawable(R.raw.search);
                    break;
                }
                case 13: {
                    drawable = scaledDrawable(R.raw.book);
                    break;
                }
                case 14: {
                    drawable = scaledDrawable(R.raw.icon_book);
                    break;
                }
                case 15: {
                    drawable = scaledDrawable(R.raw.pencil);
                    break;
                }
                case 16: {
                    drawable = scaledDrawable(R.raw.eraser);
                    break;
                }
                case 17: {
                    drawable = scaledDrawable(R.raw.menu_color);
                    break;
                }
                case 18: {
                    drawable = scaledDrawable(R.raw.menu_line);
                    break;
                }
                case 19: {
                    drawable = scaledDrawable(R.raw.menu_mode);
                    break;
                }
                case 20: {
                    drawable = scaledDrawable(R.raw.menu_clear);
                    break;
                }
                case 21: {
                    drawable = scaledDrawable(R.raw.move);
                    break;
                }
                case 22: {
                    drawable = scaledDrawable(R.raw.menu_restore);
                    break;
                }
                case 23: {
                    drawable = scaledDrawable(R.raw.icon_back);
                    break;
                }
                case 24: {
                    drawable = scaledDrawable(R.raw.cm_bg);
                    break;
                }
                case 25: {
                    drawable = scaledDrawable(R.raw.cm_talkie);
                    break;
                }
                case 26: {
                    drawable = scaledDrawable(R.raw.cm_photo);
                    break;
                }
                case 27: {
                    drawable = scaledDrawable(R.raw.cm_keyboard);
                    break;
                }
                case 28: {
                    drawable = scaledDrawable(R.raw.cm_ipwebcam);
                    break;
                }
                case 29: {
                    drawable = scaledDrawable(R.raw.cm_mouse);
                    break;
                }
                case 30: {
                    drawable = scaledDrawable(R.raw.cm_bingo);
                    break;
                }
                case 31: {
                    drawable = scaledDrawable(R.raw.cm_chat);
                    break;
                }
                case 32: {
                    drawable = scaledDrawable(R.raw.cm_wifiwebcam);
                    break;
                }
                case 33: {
                    drawable = scaledDrawable(R.raw.cm_seven);
                    break;
                }
                case 34: {
                    drawable = scaledDrawable(R.raw.cm_red);
                    break;
                }
                case 35: {
                    drawable = scaledDrawable(R.raw.cm_ninety);
                    break;
                }
                case 36: {
                    drawable = scaledDrawable(R.raw.cm_bigtwo);
                    break;
                }
                case 37: {
                    drawable = scaledDrawable(R.raw.cm_deuces);
                    break;
                }
                case 38: {
                    drawable = scaledDrawable(R.raw.cm_avalon);
                    break;
                }
                case 39: {
                    drawable = scaledDrawable(R.raw.cm_mahjong);
                    break;
                }
                case 40: {
                    drawable = scaledDrawable(R.raw.cm_talkie2);
                    break;
                }
                case 41: {
                    drawable = scaledDrawable(R.raw.cm_black);
                    break;
                }
                case 42: {
                    drawable = scaledDrawable(R.raw.cm_screen);
                    break;
                }
            }
            // Stores the result under the requested id, not the resource id, so ids -1 and 1 hold
            // two different Drawables of the same ground resource.
            drawableCache.put(imageId, drawable);
        }
        return drawable;
    }

    /**
     * Decodes the resource, then copies it through a scale matrix with filtering on. For example,
     * with imageScaleX and imageScaleY both 0.5, a 400 by 200 bitmap becomes 200 by 100.
     */
    public final Drawable scaledDrawable(int resId) {
        Matrix matrix = new Matrix();
        matrix.postScale(ScreenSize.imageScaleX, ScreenSize.imageScaleY);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Drawable drawable = new BitmapDrawable(context.getResources(), scaled);
        // createBitmap can return the source bitmap itself when the matrix changes nothing, for
        // example at scale 1.0 over the full image. Recycling it then would leave the returned
        // drawable holding a recycled bitmap, so the source is recycled only when the two differ.
        if (bitmap.hashCode() != scaled.hashCode()) {
            bitmap.recycle();
        }
        return drawable;
    }
}
