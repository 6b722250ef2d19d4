/*
 * Static screen metrics shared by the whole app: the view writes them whenever its size changes,
 * and drawing and touch mapping read them.
 */
package app.layout;

/**
 * The screen in pixels and the pixels per layout unit. The layout is 1280 x 752; GameBean sets
 * these from its view's size.
 */
public class ScreenSize {
    public static int width, height;
    public static float scaleX, scaleY;
    public static float imageScaleX, imageScaleY;
    public static float cornerRadius;
    public static float density;
}
