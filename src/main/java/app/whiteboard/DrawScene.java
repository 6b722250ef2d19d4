/*
 * Runs a menu-style scene: enter builds effect objects placed by UiConfig, draw paints them in a
 * fixed order, and tick and step advance their animations and pick the next scene. Every field is
 * null until enter runs, so draw, tick, onTouch and step depend on it being called first. A touch
 * on one of two buttons starts the timer and marks that button pressed; step turns the press into
 * a nextScene value once the timer reports stateX 2. Touches on three other effects post handler
 * messages 1, 2 or 3 instead.
 */
package app.whiteboard;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.effect.CounterEffect;
import app.effect.FadeEffect;
import app.effect.FadeSequenceEffect;
import app.effect.FlashEffect;
import app.effect.FrameEffect;
import app.effect.TextEffect;
import app.layout.UiConfig;
import app.scene.Scene;

public class DrawScene extends Scene {

    public FlashEffect resetButton, menuButton;
    public FrameEffect startIcon;
    public FadeSequenceEffect startButton, logoButton;
    public FrameEffect hintIcon;
    public FadeEffect timer;
    public CounterEffect ticker;

    public TextEffect titleLabel;

    public DrawScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void draw(Canvas canvas) {

        resetButton.draw(canvas);
        menuButton.draw(canvas);

        startButton.drawState(canvas);


        // The panel image is drawn first; the strip images after it are clipped to menuBounds,
        // offset by the ticker position.
        ticker.drawImage(canvas, 24, ticker.offsetX, ticker.offsetY);

        int x = ticker.offsetX + UiConfig.menuBounds[0];
        int y = ticker.offsetY + UiConfig.menuBounds[1];
        ticker.clipRect(canvas, x, y, UiConfig.menuBounds[2], UiConfig.menuBounds[3]);
        // Each image sits logoPosition[2] after the previous one and is shifted left by
        // ticker.count. Example: spacing 60 and count 45 put image 2 at 120 - 45 = 75 px past
        // logoPosition[0].
        for (int i = 0; i < UiConfig.colorIds.length; i++) {
            ticker.drawImage(canvas, UiConfig.colorIds[i], ticker.offsetX + UiConfig.logoPosition[0] + UiConfig.logoPosition[2] * i - ticker.count, ticker.offsetY + UiConfig.logoPosition[1]);
        }
        canvas.restore();


        logoButton.drawState(canvas);


        startIcon.draw(canvas);
        hintIcon.draw(canvas);

        titleLabel.draw(canvas);
        timer.draw(canvas);
    }

    @Override
    public void enter() {

        resetButton = new FlashEffect(bean);
        resetButton.setState(0);

        titleLabel = new TextEffect(bean);

        // If the package lookup fails, the label reads "vnull" instead of being left without text.
        String versionName;
        try {
            versionName = bean.getPackageManager().getPackageInfo(bean.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "null";
        }
        titleLabel.text = "v" + versionName;
        titleLabel.setOffset(UiConfig.canvasSize);
        titleLabel.setState(1);


        menuButton = new FlashEffect(bean);
        menuButton.setOffset(UiConfig.markerOffset);
        menuButton.setState(1);

        ticker = new CounterEffect(bean);
        ticker.setOffset(UiConfig.boardPosition);
        ticker.setBounds(UiConfig.panelBounds);
        ticker.setState(1);
        // distance is the shift that moves the last strip image into the first image's slot.
        // Example: 5 ids with spacing 60 give 240.
        ticker.distance = (UiConfig.colorIds.length - 1) * UiConfig.logoPosition[2];

        logoButton = new FadeSequenceEffect(bean);
        logoButton.setOffset(UiConfig.iconSize);
        logoButton.setBounds(UiConfig.backIconBounds);
        logoButton.setState(1);

        startIcon = new FrameEffect(bean);
        startIcon.setOffset(UiConfig.popupSize);
        startIcon.setBounds(UiConfig.dialogBounds);
        startIcon.setState(1);

        hintIcon = new FrameEffect(bean);
        hintIcon.setOffset(UiConfig.popupPosition);
        hintIcon.setBounds(UiConfig.closeBounds);
        hintIcon.setState(2);

        startButton = new FadeSequenceEffect(bean);
        startButton.setOffset(UiConfig.buttonSize);
        startButton.setBounds(UiConfig.headerBounds);
        startButton.setState(2);

        timer = new FadeEffect(bean);
        timer.setState(3);
    }

    @Override
    public void onBack() {
        bean.nextScene = -2;
    }

    @Override
    public void onAnswer(int message) {

    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int x1 = (int) x;
        int y1 = (int) y;

        // Only ACTION_DOWN in state 1 with the timer at stateX 0 is handled, so touches while a
        // transition runs are ignored. Hit tests run in order and the first match wins where
        // bounds overlap.
        if (state == 1) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (timer.stateX == 0) {
                    if (startButton.contains(x1, y1)) {
                        timer.setState(1);
                        startButton.setPressed(true);
                    } else if (logoButton.contains(x1, y1)) {
                        timer.setState(1);
                        logoButton.setPressed(true);
                    } else if (ticker.contains(x1, y1)) {
                        bean.handler.sendEmptyMessage(1);
                    } else if (startIcon.contains(x1, y1)) {
                        bean.handler.sendEmptyMessage(2);
                    } else if (hintIcon.contains(x1, y1)) {
                        bean.handler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }

    @Override
    public void step() {
        if (state == 0) {
            // State 0 sends message 5 once, on the first step, and then moves on.
            bean.handler.sendEmptyMessage(5);
            state = 1;
        } else if (state == 1) {
            // A press is acted on only when the timer reaches stateX 2. The start button wins if
            // both buttons are pressed, and the timer is set to state 3 whether or not either one
            // was.
            if (timer.stateX == 2) {
                if (startButton.pressed) {
                    bean.nextScene = 3;
                    startButton.setPressed(false);
                } else if (logoButton.pressed) {
                    bean.nextScene = 1;
                    logoButton.setPressed(false);
                }
                timer.setState(3);
            }
        }
    }

    @Override
    public void tick(long deltaTime) {

        // The timer fade uses elapsed time, whereas the strip below moves one step per tick
        // regardless of deltaTime.
        timer.advanceFade(deltaTime);

        // the color strip pauses, scrolls to its end, pauses, then scrolls back
        if (ticker.stateX == 1) {
            // Example: with logoPosition[3] at 30 and delay starting at 0, each pause lasts 31
            // ticks: 30 increments and one more tick to switch state.
            if (ticker.delay < UiConfig.logoPosition[3]) {
                ticker.delay++;
            } else {
                ticker.stateX = 2;
            }
        } else if (ticker.stateX == 2) {
            // count advances by one per tick and is clamped at distance, and the delay is cleared
            // so the next pause starts from zero.
            if (++ticker.count > ticker.distance) {
                ticker.count = ticker.distance;
                ticker.delay = 0;
                ticker.stateX = 3;
            }
        } else if (ticker.stateX == 3) {
            if (ticker.delay < UiConfig.logoPosition[3]) {
                ticker.delay++;
            } else {
                ticker.stateX = 4;
            }
        } else if (ticker.stateX == 4) {
            // Scrolling back mirrors the forward pass, clamping count at 0.
            if (--ticker.count < 0) {
                ticker.count = 0;
                ticker.delay = 0;
                ticker.stateX = 1;
            }
        }

    }
}
