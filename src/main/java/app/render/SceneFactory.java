/*
 * Creates each scene on the first request for its index and returns the cached instance
 * afterwards, so a scene keeps its fields between visits. Index 1 gives IntroScene, 3
 * PacketHandler, 4 DrawScene2 and 5 GameScreen, while 2 or any other index gives a DrawScene.
 */
package app.render;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.scene.Scene;
import app.whiteboard.DrawScene;
import app.whiteboard.DrawScene2;
import app.whiteboard.GameScreen;
import app.whiteboard.IntroScene;
import app.whiteboard.PacketHandler;

public class SceneFactory {
    public SparseArray<Scene> scenes;
    public GameBean bean;
    public SceneFactory(GameBean bean) {
        this.bean = bean;
        scenes = new SparseArray<Scene>();
    }
    public Scene getScene(int index) {
        Scene scene = scenes.get(index);
        if (scene == null) {
            switch (index) {
                default:
                    scene = new DrawScene(bean);
                    break;
                case 1:
                    scene = new IntroScene(bean);
                    break;
                case 2:
                    scene = new DrawScene(bean);
                    break;
                case 4:
                    scene = new DrawScene2(bean);
                    break;
                case 3:
                    scene = new PacketHandler(bean);
                    break;
                case 5:
                    scene = new GameScreen(bean);
                    break;
            }
            // Caching is per index, so index 2 and an unlisted index such as 7 each get a separate
            // DrawScene.
            scenes.put(index, scene);
        }
        return scene;
    }
}
