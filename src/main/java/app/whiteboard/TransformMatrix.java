/*
 * Matrix subclass with no added members, used as PaintBoard's view matrix.
 */
package app.whiteboard;

import android.graphics.Matrix;

public class TransformMatrix extends Matrix {

}
