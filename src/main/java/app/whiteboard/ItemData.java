/*
 * Plain record pairing an id, title, host and score with a Panel.
 */
package app.whiteboard;

import app.scene.Panel;

public class ItemData {
    public int id;
    public String title;
    public String host;
    public int score;
    public Panel paint;
}
