package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * Instances come from SceneFactory and are reused. enter runs each time the scene is shown, tick
 * and step once a frame. Touch, Back and dialog answers do nothing unless a subclass overrides
 * them.
 */
public abstract class Scene {
    public int state;
    public GameBean bean;
    public Scene(GameBean bean) {
        this.bean=bean;
    }
    public abstract void tick(long elapsedTime);
    public abstract void enter();
    public abstract void draw(Canvas canvas);
    public abstract void step();
    public void onTouch(float x,float y,MotionEvent event){}
    public void onBack(){}
    public void onAnswer(int message){}
}
