package app.whiteboard;

import app.scene.Panel;

/**
 * Plain data holder. The fields are public and unchecked.
 */
public class ItemData {
    public int level;
    public String title;
    public String description;
    public int score;
    public Panel sprite;
}
