/*
 * Builds packets whose payload layout follows from their message code and converts ints to and
 * from four big-endian bytes. It also draws a drawable at a scaled layout position.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.layout.ScreenSize;
import app.net.NetPacket;

/**
 * Makes packets by message code and reads and writes the big-endian ints they are built from.
 */
public class MessageFactory {

    /**
     * code is the message; type is the payload layout that code needs: 1 text and tag, 2 one
     * set of strokes, 3 flag, every user's strokes and an optional PNG, 0 none.
     */
    public static NetPacket create(int code) {
        // Any code other than 7, 4 or 5 gets payload type 0, so an unknown code yields a packet
        // with no payload rather than failing.
        int type = 0;
        if (code == 7) {
            type = 1;
        } else if (code == 4) {
            type = 2;
        } else if (code == 5) {
            type = 3;
        }
        return new NetPacket(code, type);
    }

    public static int readInt(byte[] bytes, int offset) {
        // Masking each byte with 0xff stops sign extension; e.g. bytes 00 00 01 ff give 256 + 255
        // = 511, while without the mask the ff byte would widen to -1 and OR the whole result to
        // -1.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // The unsigned shifts put the top byte first, the inverse of readInt, and each byte cast
        // keeps only the low eight bits of its shift.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * x and y are layout units, scaled like every other Widget helper; width and height are the
     * drawable's own pixels.
     */
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        // Only the position is scaled, so the drawable keeps its own pixel size while its corner
        // follows the layout.
        int left = (int) (x * ScreenSize.scaleX);
        int top = (int) (y * ScreenSize.scaleY);
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
