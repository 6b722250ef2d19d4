/*
 * Base for UI elements. It draws images, rectangles and text in layout coordinates, multiplying
 * positions and sizes by ScreenSize.scaleX and scaleY to get screen pixels, and it answers hit
 * tests against its bounds plus offset. Images and paints come from the bean's shared caches, so a
 * change to a cached Drawable or Panel reaches every widget.
 */
package app.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.layout.ScreenSize;
import app.render.DrawableCache;
import app.render.PaintCache;
import app.util.MessageFactory;

public class Widget {
    public int[] bounds;
    public DrawableCache cache;
    public PaintCache paints;
    public int offsetX,offsetY,textBaseline;
    public int stateX;

    /**
     * The cache comes from bean.drawables and the paints from bean.paints, both shared
     * with every widget on the same bean. bounds stays empty until setBounds is called.
     */
    public Widget(GameBean bean) {
        bounds = new int[0];
        cache = bean.drawables;
        paints = bean.paints;
    }

    public void drawImage(Canvas canvas, int imageId, int x, int y) {
        Drawable drawable = cache.getDrawable(imageId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        MessageFactory.drawDrawable(canvas, drawable, x, y, width, height);
    }

    /**
     * The drawable is shared through the cache, so alpha goes back to 255 after drawing. Without
     * that, every later draw of this id anywhere would stay faded.
     */
    public void drawImageAlpha(Canvas canvas, int imageId, int x, int y, int alpha) {
        Drawable drawable = cache.getDrawable(imageId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setAlpha(alpha);
        MessageFactory.drawDrawable(canvas, drawable, x, y, width, height);
        drawable.setAlpha(255);
    }
    
     /**
      * For a centered paint the rectangle spans twice the given size: x 100 with width 20 at scale
      * 1 covers 80 to 120.
      */
     public void drawRect(Canvas canvas, float x, float y, float width, float height, Panel paint) {
         float scaleX=x*ScreenSize.scaleX,scaleY=y*ScreenSize.scaleY;
         float scaleW=width*ScreenSize.scaleX,scaleH=height*ScreenSize.scaleY;
         int centered = paint.centered;
         canvas.save();
         if (centered == 1) {
             canvas.drawRect(scaleX - scaleW, scaleY - scaleH, scaleX + scaleW, scaleY + scaleH, paint);
        } else {
             canvas.drawRect(scaleX, scaleY, scaleX+scaleW, scaleY+scaleH, paint);
         }
         canvas.restore();
    }

    public void drawRoundRect(Canvas canvas, int x, int y, int width, int height, Panel paint) {
        float scaleX=x*ScreenSize.scaleX, scaleY=y*ScreenSize.scaleY, scaleW=width*ScreenSize.scaleX, scaleH=height*ScreenSize.scaleY;
        // The RectF belongs to the paint and is overwritten on each call.
        RectF rect = paint.rect;
        if (paint.centered == 1) {
            rect.set(scaleX-scaleW, scaleY-scaleH, scaleX+scaleW, scaleY+scaleH);
        } else {
            rect.set(scaleX,scaleY, scaleX+scaleW, scaleY+scaleH);
        }
        // The corner radius is capped by the shorter side: with cornerRadius 30 and a scaled
        // rectangle of 200 by 20, rx becomes 20.
        float rx = ScreenSize.cornerRadius;
        if (scaleW > scaleH) {
            if (rx > scaleH) {
                rx = scaleH;
            }
        } else if (rx > scaleW) {
            rx = scaleW;
        }
        canvas.save();
        canvas.drawRoundRect(rect, rx, rx, paint);
        canvas.restore();
    }

    public void drawText(Canvas canvas, String text, int x, int y, Panel paint) {
        if(text==null) {
            Log.v("TEST", "drawText == null");
            return;
        }
        if(paint==null) {
            Log.v("TEST", "paint==null");
            return;
        }
        float textX=x*ScreenSize.scaleX;
        float textY=y*ScreenSize.scaleY;
        float textOffsetY;
        // Centred text uses the paint's stored centerOffset. Other alignments measure the text so
        // its ink starts at x and its top sits at y: a bounds top of -40 puts the baseline at y +
        // 40.
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            textOffsetY = textY+paint.centerOffset;
        } else {
            paint.getTextBounds(text, 0, text.length(),paint.textBounds);
            textX-=paint.textBounds.left;
            textOffsetY =textY - paint.textBounds.top;
        }
        canvas.save();
        canvas.drawText(text, textX, textOffsetY, paint);
        canvas.restore();
    }

    // bounds hold left, top, right and bottom, each shifted by the offset
    public boolean contains(int x, int y) {
        int left = bounds[0]+ offsetX;
        int top = bounds[1]+ offsetY;
        int right = bounds[2] + offsetX;
        int bottom = bounds[3] + offsetY;
        // Strict comparisons leave points on the edge outside. bounds needs at least four entries,
        // so setBounds must first have run with a four-entry array.
        return (x > left && x < right && y > top && y < bottom);
    }

    public void clipRect(Canvas canvas, int x, int y, int width, int height) {
        float scaleX = x*ScreenSize.scaleX;
        float scaleY = y*ScreenSize.scaleY;
        float scaleW = width*ScreenSize.scaleX;
        float scaleH = height*ScreenSize.scaleY;
        // Saves without restoring, so the clip stays in force until the caller calls
        // canvas.restore.
        canvas.save();
        canvas.clipRect(scaleX, scaleY, scaleX+scaleW, scaleY+scaleH);
    }

    public void draw(Canvas canvas) {
    }

    public Panel getPaint(int id) {
        return paints.getPaint(id);
    }
    public void setBounds(int[] bounds) {
        // Copies the values, so later writes to the caller's array, such as a shared UiConfig
        // array, do not move this widget.
        this.bounds=new int[bounds.length];
        for(int n=0;n< bounds.length;n++)
            this.bounds[n]=bounds[n];
    }
    public void setOffset(int[]offsets) {
        offsetX=offsets[0];
        offsetY=offsets[1];
    }
     public void setState(int state) {
         this.textBaseline=0;
         this.stateX=state;
    }


}
