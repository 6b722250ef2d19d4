package app.effect;

import android.util.SparseArray;

import app.scene.Panel;
import app.whiteboard.ItemData;
import com.game.core.GameBean;

public class ScrollListEffect extends app.scene.Widget {

    /**
     * Starts at -1, the same value findItemKey returns when nothing matches.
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

    public int computeScrollOffset() {
        // Offset at touch start plus drag distance, clamped to 0..maxScroll. E.g. base 40, drag
        // from 300 to 250 gives -10, clamped to 0.
        int state = baseOffset + (touchY - touchStartY);
        if (state > maxScroll) state = maxScroll;
        else if (state < 0) state = 0;
        return state;
    }

    public final void updateMaxScroll() {
        int cellHeight = itemHeight;
        // items must not be null. E.g. 10 items of height 50 with scrollOffset 200 give maxScroll
        // 300; maxScroll is never negative.
        int totalHeight = items.size() * cellHeight;
        int scrollOffset = this.scrollOffset;
        if (scrollOffset < totalHeight) {
            maxScroll = totalHeight - scrollOffset;
        } else {
            maxScroll = 0;
        }
    }

    public final int findItemKey(String title) {
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.valueAt(i);
            // The first match in the array's order wins, and the result is the item's key, not its
            // position. Every title checked must be non-null.
            if (item.title.equals(title)) {
                return items.keyAt(i);
            }
        }
        return -1;
    }
}
