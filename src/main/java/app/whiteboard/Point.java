/*
 * Integer x, y pair that Stroke stores in board coordinates.
 */
package app.whiteboard;

public class Point {
    public int x;
    public int y;
}
