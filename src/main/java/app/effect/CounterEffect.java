package app.effect;

import app.scene.Widget;
import com.game.core.GameBean;

/**
 * Holds only an index and a count; it has no drawing of its own.
 */
public class CounterEffect extends Widget {

    public int index;

    public int count;

    public CounterEffect(GameBean bean) {
        super(bean);
    }

}
