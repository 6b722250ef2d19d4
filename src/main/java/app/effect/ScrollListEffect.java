/*
 * Shows a vertical list of items from a SparseArray, one row per item, with drag scrolling.
 * Callers set touchStartY, touchY and baseOffset, and computeScrollOffset turns them into an
 * offset clamped to 0..maxScroll. updateMaxScroll must run after items, itemHeight or scrollOffset
 * change, or the clamp is stale.
 */
package app.effect;

import android.graphics.Canvas;
import android.util.SparseArray;

import app.scene.Panel;
import app.whiteboard.ItemData;
import com.game.core.GameBean;

public class ScrollListEffect extends app.scene.Widget {

    /**
     * Compared with item keys, not positions; -1 marks no selection.
     */
    public int selectedIndex = -1;
    public int itemHeight;
    public int maxScroll;
    public int scrollOffset;
    public int cellWidth;
    public int cellHeight;
    public int rowCount;
    public int columnCount;
    public Panel fillPaint;
    public Panel borderPaint;
    public Panel selectPaint;
    public Panel highlightPaint;
    public Panel textPaint;
    public SparseArray<ItemData> items;
    public int visibleCount;
    public int touchStartY;
    public int baseOffset;
    public int touchY;

    public ScrollListEffect(GameBean bean) {
        super(bean);
    }

    /**
     * One row of itemHeight per item from the top of the bounds, moved up by the scroll and clipped
     * to the bounds: a box in the item's paint with its title, the selected one framed in
     * selectPaint.
     */
    @Override
    public void draw(Canvas canvas) {
        int scroll = computeScrollOffset();
        // clipRect takes a width and height here, not right and bottom coordinates.
        clipRect(canvas, offsetX + bounds[0], offsetY + bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.valueAt(i);
            int x = offsetX + bounds[0];
            // Rows are placed by position i, not key, so gaps in keys leave no gaps on screen. For
            // example, with itemHeight 100 and scroll 150, row 2 starts 50 below the top.
            int y = offsetY + bounds[1] + i * itemHeight - scroll;
            if (items.keyAt(i) == selectedIndex) {
                drawRect(canvas, x, y, cellWidth, itemHeight, selectPaint);
            }
            // The box is inset by 8 on every side within its row.
            drawRoundRect(canvas, x + 8, y + 8, cellWidth - 16, itemHeight - 16, item.paint);
            drawText(canvas, item.title, x + 30, y + 30, textPaint);
        }
        canvas.restore();
    }

    public int computeScrollOffset() {
        // For example, baseOffset 40, touchStartY 300 and touchY 200 give -60, clamped to 0. With
        // maxScroll 100, touchY 400 gives 140, clamped to 100.
        int state = baseOffset + (touchY - touchStartY);
        if (state > maxScroll) state = maxScroll;
        else if (state < 0) state = 0;
        return state;
    }

    public final void updateMaxScroll() {
        int cellHeight = itemHeight;
        int totalHeight = items.size() * cellHeight;
        int scrollOffset = this.scrollOffset;
        // scrollOffset is subtracted as the visible height. For example, 10 items of 50 with
        // scrollOffset 200 gives 300, and content no taller than that gives 0.
        if (scrollOffset < totalHeight) {
            maxScroll = totalHeight - scrollOffset;
        } else {
            maxScroll = 0;
        }
    }

    public final int findItemKey(String title) {
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.valueAt(i);
            // With duplicate titles, the first match in array order wins; -1 means no match.
            if (item.title.equals(title)) {
                return items.keyAt(i);
            }
        }
        return -1;
    }
}
