package app.effect;

import app.scene.Widget;
import com.game.core.GameBean;

/**
 * Holds a delay, a distance and a count; it has no drawing of its own.
 */
public class CounterEffect extends Widget {

    public int delay;

    public int distance;

    public int count;

    public CounterEffect(GameBean bean) {
        super(bean);
    }

}
