/*
 * Grid layout whose selection value picks one of three grid presets built from ScreenLayout
 * metrics. setSelection does work only when the value changes: it sets the grid size, gaps and
 * cell size, then calls updateMetrics and marks the layout changed. getItemPosition then centres
 * each cell around the origin.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.exapps.deskapp.table.GridLayout;

public class DeskTableLayout extends GridLayout {

    private float spacing = 0;
    private Point3 tempPoint = new Point3();

    public DeskTableLayout(float w, float h) {
        super(w, h);
    }

    private void setGridSize(int columnCount, int rowCount) {
        // The column count goes into the inherited sectionIndex and the row count into groupIndex.
        sectionIndex = columnCount;
        groupIndex = rowCount;
    }

    @Override
    public void setSelection(int layout) {
        if (this.selection != layout) {
            this.selection = layout;

            ScreenLayout lm = ScreenLayout.getInstance();
            // Always four gauge widths plus three tick widths, whatever the selection; for
            // example, a gauge of 100 and a tick of 10 give 430.
            spacing = 0 + lm.getGaugeWidth() * 4 + lm.getTickWidth() * 3;
            // Any other value leaves the grid and the cell sizes unchanged but still updates the
            // metrics and marks the layout changed.
            switch (this.selection) {
            case 0:
                setGridSize(5, 4);
                slotIndex = lm.getTickWidth();
                pageIndex = lm.getTickHeight();
                setWidth(lm.getGaugeWidth());
                setHeight(lm.getGaugeHeight());
                break;
            case 1:
                setGridSize(4, 3);
                slotIndex = lm.getTickWidth();
                pageIndex = lm.getTickHeight();
                setWidth(lm.getGaugePadding());
                setHeight(lm.getGaugeMargin());
                break;
            case 2:
                setGridSize(3, 2);
                slotIndex = lm.getTickWidth();
                pageIndex = lm.getTickHeight();
                setWidth(lm.getGaugeInset());
                setHeight(lm.getGaugeSpacing());
                break;
            }
            updateMetrics();
            changed = true;
        }
    }

    @Override
    public void getItemPosition(int index, Point3 outPosition) {
        int i = this.getItemGroup(index);
        int j = this.getItemLayer(index);

        switch (this.selection) {
        case 0:
            // For example, a width of 100, slotIndex 10, contentWidth 430 and column 2 give 220 -
            // 215 + 50 = 55, the centre of that cell. The three cases share one formula, and any
            // other selection leaves x and y untouched.
            outPosition.x = ((i * (width + slotIndex) - contentWidth / 2f) + width / 2f);
            outPosition.y = ((j * (height + pageIndex) - halfHeight) + height / 2f);
            break;
        case 1:
            outPosition.x = (i * (width + slotIndex) - contentWidth / 2f + width / 2f);
            outPosition.y = (j * (height + pageIndex) - halfHeight + height / 2f);
            break;
        case 2:
            outPosition.x = (i * (width + slotIndex) - contentWidth / 2f + width / 2f);
            outPosition.y = (j * (height + pageIndex) - halfHeight + height / 2f);
            break;
        }

        outPosition.z = 0f;
    }

    public float getSpacing2() {
        return this.spacing;
    }

    public float getMinItemWidth() {
        return 10.0f;
    }

    public float getMaxItemWidth() {
        return 50.0f;
    }

    public Point3 getOffsetForIndex(int i) {
        // Returns the shared tempPoint, which the next call overwrites. y is the midpoint of the
        // sprite's Y bounds plus 5; for example, minY 20 and maxY 40 give 35.
        Camera3 item = getItemSprite(i);
        float f = 5.0f;
        f += (item.getMinY() + item.getMaxY()) / 2f;
        tempPoint.set(0.0f, f, 0.0f);
        return tempPoint;
    }

}
