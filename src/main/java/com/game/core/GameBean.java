/*
 * The app's single activity. It builds the shared caches, servers and scene factory, plus a View
 * that sets the layout scale, draws the current scene and passes it touches in layout units. One
 * main-looper Handler carries both the frame loop (run, reposted every 16 ms while resumed) and
 * numbered dialog requests, whose answers return through the current scene's onAnswer. Scenes
 * switch by writing nextScene; run sees the change, resets the new scene's state to 0 and enters
 * it before ticking and stepping it.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.game.wifiblackboard.R;

import app.layout.ScreenSize;
import app.layout.UiConfig;
import app.net.MulticastServer;
import app.net.TcpServer;
import app.net.TcpServer2;
import app.render.DrawableCache;
import app.render.PaintCache;
import app.render.SceneFactory;
import app.scene.Scene;
import app.whiteboard.ColorPickerDialog;

/**
 * The launcher activity. It holds what the scenes share and runs the frame loop: the scene named
 * by nextScene is entered once, then ticked, stepped and drawn about sixty times a second.
 */
public class GameBean extends Activity implements Handler.Callback, Runnable {
    public DrawableCache drawables;
    public PaintCache paints;
    public TcpServer2 joinServer;
    public TcpServer strokeServer;
    public MulticastServer announcer;
    public Handler handler;
    /**
     * Pen colour, ARGB: chalk white on the black board.
     */
    public int penColor = 0xffffffff;
    /**
     * Stroke widths; dialogs 9 and 10 replace them with a value parsed from the widths string
     * array.
     */
    public int penWidth = 5;
    public int eraserWidth = 40;
    /**
     * Starts as the nickname string resource and is replaced only when dialog 4 is confirmed with
     * OK.
     */
    public String nickname;
    /**
     * Colour sent with the board's announcement.
     */
    public int boardColor = 0xff1565c0;
    /**
     * Host to join, written by the lobby just before it switches to the client scene.
     */
    public String serverAddress;
    /**
     * SceneFactory index of the scene to show: 1 intro, 2 menu, 3 lobby, 4 host, 5 client; -2
     * closes the app.
     */
    public int nextScene = 1;

    public SceneFactory scenes;
    public Scene scene;
    /**
     * Starts at 0, which differs from nextScene's 1, so the first frame with a sized view enters
     * the intro.
     */
    public int shownScene;
    /**
     * Time of the previous frame; onResume resets it so the paused time is not counted as elapsed
     * in the next tick.
     */
    public long lastFrame;
    public View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UiConfig(getResources());
        nickname = getString(R.string.nickname);
        // Built on the main looper with this activity as its callback, so dialog messages and the
        // frame Runnable both run on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
        drawables = new DrawableCache(this);
        paints = new PaintCache(this);
        joinServer = new TcpServer2();
        strokeServer = new TcpServer();
        announcer = new MulticastServer(this);
        scenes = new SceneFactory(this);
        view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                ScreenSize.width = w;
                ScreenSize.height = h;
                // The layout is 1280 x 752 units; e.g. a 1920 x 1128 view gives a scale of 1.5 on
                // both axes.
                ScreenSize.scaleX = ScreenSize.imageScaleX = w / 1280f;
                ScreenSize.scaleY = ScreenSize.imageScaleY = h / 752f;
                // The corner radius scales with the width only.
                ScreenSize.cornerRadius = 20 * ScreenSize.scaleX;
                ScreenSize.density = getResources().getDisplayMetrics().density;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (scene != null) {
                    scene.draw(canvas);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (scene != null) {
                    // Dividing by the scale gives layout units, the inverse of drawing; returning
                    // true keeps the gesture's later moves and releases arriving.
                    scene.onTouch(event.getX() / ScreenSize.scaleX, event.getY() / ScreenSize.scaleY, event);
                }
                return true;
            }
        };
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastFrame = SystemClock.uptimeMillis();
        // Resuming restarts the loop, and onPause removes the pending frame, so no frames run
        // while paused.
        handler.post(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
    }

    /**
     * One frame. Nothing runs until the view has its size, since the scenes scale by it.
     */
    @Override
    public void run() {
        // A -2 ends the app before any scene work is done.
        if (nextScene == -2) {
            finish();
            return;
        }
        // Before layout the width is 0; the loop only reposts itself until onSizeChanged has
        // filled ScreenSize.
        if (view.getWidth() > 0) {
            // The scene is fetched again and its state reset to 0, so entering a scene a second
            // time starts it from scratch.
            if (nextScene != shownScene) {
                shownScene = nextScene;
                scene = scenes.getScene(shownScene);
                scene.state = 0;
                scene.enter();
            }
            long now = SystemClock.uptimeMillis();
            // Milliseconds since the previous frame, about 16 at the repost delay.
            scene.tick(now - lastFrame);
            lastFrame = now;
            scene.step();
            view.invalidate();
        }
        // Reposting at the end keeps exactly one frame pending, so the loop runs near 60 frames a
        // second, or slower when a frame takes long.
        handler.postDelayed(this, 16);
    }

    @Override
    public void onBackPressed() {
        if (scene != null) {
            scene.onBack();
        }
    }

    /**
     * 1 more apps, 2 fb, 3 YouTube, 4 nickname, 5 the menu is shown, 6 port taken, 8 colour,
     * 9 and 10 pen and eraser width, 11 confirm leaving the board. Answers go to the scene's
     * onAnswer.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                openLink(R.string.more_apps_url);
                break;
            case 2:
                openLink(R.string.fb_url);
                break;
            case 3:
                openLink(R.string.youtube_url);
                break;
            case 4:
                final EditText name = new EditText(this);
                // The nickname changes only on OK; cancel leaves it as it was.
                name.setText(nickname);
                new AlertDialog.Builder(this).setTitle(R.string.set_name).setView(name)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> nickname = name.getText().toString())
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            case 6:
                Toast.makeText(this, R.string.port_taken, Toast.LENGTH_LONG).show();
                break;
            case 8:
                // The picked colour becomes the pen colour, and the current scene is told with
                // answer 8.
                new ColorPickerDialog(this, color -> {
                    penColor = color;
                    scene.onAnswer(8);
                }, penColor).show();
                break;
            case 9:
            case 10:
                // msg.what is copied into a final, so the click listener knows which width it is
                // setting.
                final int key = msg.what;
                final String[] widths = getResources().getStringArray(R.array.widths);
                new AlertDialog.Builder(this).setTitle(key == 9 ? R.string.pen_width : R.string.eraser_width)
                        .setItems(widths, (dialog, which) -> {
                            if (key == 9) {
                                // The chosen string is parsed as an int, so the widths array must
                                // hold whole numbers only.
                                penWidth = Integer.parseInt(widths[which]);
                            } else {
                                eraserWidth = Integer.parseInt(widths[which]);
                            }
                            scene.onAnswer(key);
                        }).show();
                break;
            case 11:
                // Only OK answers 11; cancel sends nothing, so the scene carries on.
                new AlertDialog.Builder(this).setMessage(R.string.confirm_leave)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> scene.onAnswer(11))
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
        // Every message counts as handled, including codes with no case.
        return true;
    }

    public void openLink(int urlId) {
        // Opens the URL held in that string resource with whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
    }
}
