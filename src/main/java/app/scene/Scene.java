package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * Instances come from SceneFactory and are reused. Touch, reset and key handling do nothing unless
 * a subclass overrides them.
 */
public abstract class Scene {
    public int state;
    public GameBean bean;
    public Scene(GameBean bean) {
        this.bean=bean;
    }
    public abstract void tick(long elapsedTime);
    public abstract void update();
    public abstract void draw(Canvas canvas);
    public abstract void onExit();
    public void onTouch(float x,float y,MotionEvent event){}
    public void reset(){}
    public void onKey(int keyCode){}
}
