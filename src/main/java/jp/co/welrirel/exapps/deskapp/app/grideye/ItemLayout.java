/*
 * Holds the grid metrics for one of three selections (0, 1 or 2) and places items by index.
 * setSelection loads a whole block of values from the ScreenLayout singleton into the inherited
 * GridPosition fields (indices, gaps, width, height) and into this class's own fields, then calls
 * updateMetrics and sets changed. getItemPosition turns an item index into a centred point from
 * the inherited group and layer of that index, the cell size and the two gaps. Scene3DView calls
 * setSelection from setFrame, adjustScroll and onItemChosen, and reads the positions when it lays
 * out, focuses and hit-tests items.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.grid.GridPosition;
import jp.co.welrirel.graphics.scene.Point3;

public class ItemLayout extends GridPosition {

    /**
     * Filled only by setSelection from ScreenLayout; this class itself only reads them back
     * through getters.
     */
    protected float offsetX;
    protected float offsetY;
    protected float scale;
    protected float alpha;

    protected int row;
    protected int column;
    private int footerHeight;
    /**
     * The only one of x, y and z used in placement: getItemPosition adds it to every item's y, and
     * Scene3DView.computeFocusPosition subtracts it again.
     */
    private float x;
    private float y;
    private float z;
    /**
     * Set once by the constructor and never touched by setSelection, so they keep the first size
     * while width and height follow the selection.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Width and height are replaced as soon as a selection 0 to 2 is applied; they are kept as the
     * size of the view the grid is drawn in.
     */
    public ItemLayout(float width, float height) {
        super(width, height);
        // The cast drops the fraction, so a width of 720.9f is stored as 720.
        this.viewWidth = (int) width;
        this.viewHeight = (int) height;
    }

    private void setIndices(int groupIndex, int sectionIndex) {
        this.groupIndex = groupIndex;
        this.sectionIndex = sectionIndex;
    }

    @Override
    public void setSelection(int selection) {
        // Re-applying the current selection returns at once, so updateMetrics and the changed flag
        // only run on a real change. A value outside 0 to 2 is still stored and still runs
        // updateMetrics and sets changed, but loads no new values.
        if (this.selection != selection) {
            this.selection = selection;

            switch (this.selection) {
            case 0:
                // Both indices get the same count: 4 for selection 0, 3 for 1 and 2 for 2.
                // Scene3DView.computeFocusPosition reads the group index from this.
                this.setIndices(4, 4);
                // slotIndex becomes the horizontal gap between items in getItemPosition and
                // pageIndex the vertical gap.
                this.slotIndex = ScreenLayout.getInstance().getThumbShiftB();
                this.pageIndex = ScreenLayout.getInstance().getDotSize();

                setWidth(ScreenLayout.getInstance().getThumbWidthB());
                setHeight(ScreenLayout.getInstance().getThumbHeightB());
                this.setOffsetX(ScreenLayout.getInstance().getArcT());
                this.setOffsetY(ScreenLayout.getInstance().getArcNegW());
                this.setScale(ScreenLayout.getInstance().getArcBaseA());
                this.setAlpha(ScreenLayout.getInstance().getArcScaleA());
                this.setX(ScreenLayout.getInstance().getArcQ());
                setY(ScreenLayout.getInstance().getBadgeOffsetB());
                setZ(ScreenLayout.getInstance().getBadgeOffsetC());
                setColumn(ScreenLayout.getInstance().getPopupMargin());
                setRow(ScreenLayout.getInstance().getPopupWidth());
                setFooterHeight(ScreenLayout.getInstance().getMenuWidth());
                break;

            case 1:
                this.setIndices(3, 3);
                this.slotIndex = ScreenLayout.getInstance().getDotPadding();
                this.pageIndex = ScreenLayout.getInstance().getDotMargin();

                setWidth(ScreenLayout.getInstance().getThumbMarginB());
                setHeight(ScreenLayout.getInstance().getThumbInsetB());

                setOffsetX(ScreenLayout.getInstance().getArcU());
                setOffsetY(ScreenLayout.getInstance().getArcNegX());
                setScale(ScreenLayout.getInstance().getArcBaseB());
                setAlpha(ScreenLayout.getInstance().getArcScaleB());
                this.setX(ScreenLayout.getInstance().getArcR());
                setY(ScreenLayout.getInstance().getBadgeOffsetD());
                setZ(ScreenLayout.getInstance().getBadgeOffsetE());
                setColumn(ScreenLayout.getInstance().getPopupInset());
                setRow(ScreenLayout.getInstance().getPopupHeight());
                setFooterHeight(ScreenLayout.getInstance().getMenuHeight());
                break;

            case 2:
                this.setIndices(2, 2);
                this.slotIndex = ScreenLayout.getInstance().getDotInset();
                this.pageIndex = ScreenLayout.getInstance().getDotSpacing();

                setWidth(ScreenLayout.getInstance().getThumbSpacingB());
                setHeight(ScreenLayout.getInstance().getThumbOffsetB());
                setOffsetX(ScreenLayout.getInstance().getArcV());
                setOffsetY(ScreenLayout.getInstance().getArcNegY());
                setScale(ScreenLayout.getInstance().getArcBaseC());
                setAlpha(ScreenLayout.getInstance().getArcScaleC());
                setX(ScreenLayout.getInstance().getArcS());
                setY(ScreenLayout.getInstance().getBadgeOffsetF());
                setZ(ScreenLayout.getInstance().getBadgeOffsetG());
                setColumn(ScreenLayout.getInstance().getPopupSpacing());
                setRow(ScreenLayout.getInstance().getPopupPadding());
                setFooterHeight(ScreenLayout.getInstance().getMenuPadding());
                break;
            default:
                break;
            }

            // Called only after every value of the case is stored, so it sees the new width,
            // height and indices together.
            this.updateMetrics();

            // Scene3DView.layoutVisibleItems checks isChanged, places the items again and then
            // clears the flag.
            this.changed = true;
        }
    }

    @Override
    public void getItemPosition(int position, Point3 point) {
        // This local pageIndex is the item's group and shadows the field; the vertical gap below
        // is read through this.pageIndex.
        int pageIndex = getItemGroup(position);
        int rowIndex = getItemLayer(position);

        // Groups step by width plus slotIndex, then shift left by half the content width and right
        // by half a cell so cells centre on zero. With width 100, gap 10 and content width 320,
        // group 0 gives 0 - 160 + 50 = -110 and group 2 gives 220 - 160 + 50 = 110.
        point.x = (pageIndex * (this.width + this.slotIndex)) - (this.contentWidth / 2.0f) + (this.width / 2.0f);
        // Layers step by height plus the vertical gap, minus the whole content height, plus half a
        // cell and the x field. With height 100, gap 20, content height 500 and x 0, layer 1 gives
        // 120 - 500 + 50 = -330.
        point.y = ((this.height + this.pageIndex) * rowIndex) - this.getContentHeight() + (this.height / 2.0f) + this.x;
        // Every item lies in the z = 0 plane.
        point.z = 0.0f;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getScale() {
        return scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * @return the width in pixels of the view the grid is drawn in
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * @return the height in pixels of the view the grid is drawn in
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * @return the height of the rows shown at once, gaps included
     */
    public float getSpan() {
        // Twice the inherited half height.
        return getHalfHeight() * 2.0f;
    }

}
