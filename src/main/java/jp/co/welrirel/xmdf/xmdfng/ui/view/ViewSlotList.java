package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.listener.RenderState;

/**
 * List that holds the View.
 * 
 * 
 * 
 * @hide
 */
class ViewSlotList {

//========================================================================================
// Class variable
//========================================================================================
    /**
     * Initial size of list.
     */
    private static final int INITIAL_CAPACITY = 2;
    /**
     * Default scale size.
     */
    private static final float DEFAULT_SCALE = 25;
    /**
     * Default fill color.
     */
    private static final int DEFAULT_FILL_COLOR = 0x10FFFFFF;
    /**
     * Default stroke color.
     */
    private static final int DEFAULT_STROKE_COLOR = 0xC0808080;

//========================================================================================
// Array
//========================================================================================
    /**
     * List of view.
     */
    public ArrayList views;
    /**
     * List of listener.
     */
    public ArrayList listeners;
    /**
     * Scale list.
     */
    public ArrayList scales;
    /**
     * Fill color list.
     */
    public ArrayList fillColors;
    /**
     * Stroke color list.
     */
    public ArrayList strokeColors;

//========================================================================================
// Instance method
//========================================================================================
    /**
     * The size of an array is fixed, reducing the size of the array to the actual size of element.
     */
    private void trimLists() {
        // Shrinks the capacity after removals so the backing arrays do not keep unused slots.
        this.views.trimToSize();
        this.listeners.trimToSize();
        this.scales.trimToSize();
        this.fillColors.trimToSize();
        this.strokeColors.trimToSize();
    }

//========================================================================================
// Constructor
//========================================================================================
    /**
     * Constructor.
     */
    public ViewSlotList() {
        initLists();
    }

//========================================================================================
// getter/setter method
//========================================================================================
    /**
     * Convert list to array, and get member.
     *
     * @param index target index
     * @return view
     */
    public View getView(final int index) {
        // Copies the whole list on every call, so lookups cost O(n). A bad index throws
        // ArrayIndexOutOfBoundsException.
        View[] viewBuffer = (View[])this.views.toArray(new View[this.views.size()]);
        return viewBuffer[index];
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * List is initialized.
     */
    protected void initLists() {
        // Any existing entries are dropped; the lists start over with capacity 2.
        this.views = new ArrayList(INITIAL_CAPACITY);
        this.listeners = new ArrayList(INITIAL_CAPACITY);
        this.scales = new ArrayList(INITIAL_CAPACITY);
        this.fillColors = new ArrayList(INITIAL_CAPACITY);
        this.strokeColors = new ArrayList(INITIAL_CAPACITY);
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Set member in specified position.
     *
     * @param index index of member to be stored
     * @param view target view
     * @param listener target listener
     */
    public void setItem(final int index, final View view, final RenderState listener) {
        // Replaces an existing slot with the default style: scale 25, fill 0x10FFFFFF, stroke
        // 0xC0808080.
        setItemStyled(index, view, listener, DEFAULT_SCALE, DEFAULT_FILL_COLOR, DEFAULT_STROKE_COLOR);
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Set style for specified index member.
     *
     * @param index index of member whose style is to be set up
     * @param view target view
     * @param listener target listener
     * @param scale target scale
     * @param fillColor target fill color
     * @param strokeColor target stroke color
     */
    public void setItemStyled(final int index, final View view, final RenderState listener, final float scale, final int fillColor, final int strokeColor) {
        // List.set only replaces; the index must already exist, which means addView must have been
        // called for it first.
        this.views.set(index, view);
        this.listeners.set(index, listener);
        this.scales.set(index, new Float(scale));
        this.fillColors.set(index, new Integer(fillColor));
        this.strokeColors.set(index, new Integer(strokeColor));
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Delete view.
     *
     * @param view removed view.
     */
    public void removeView(final View view) {
        // If the view is not in the list, indexOf returns -1 and the remove throws
        // IndexOutOfBoundsException before any list has changed.
        int index = this.views.indexOf(view);
        this.views.remove(index);
        this.listeners.remove(index);
        this.scales.remove(index);
        this.fillColors.remove(index);
        this.strokeColors.remove(index);
        // Called after all five removals, so every list shrinks together.
        trimLists();
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Scale is set for specified view.
     *
     * @param view targeted view
     * @param scale target scale
     */
    public void setScale(final View view, final float scale) {
        // If the view is not present, index -1 makes set throw.
        int index = this.views.indexOf(view);
        this.scales.set(index, new Float(scale));
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Color is set for specified view.
     *
     * @param view targeted view
     * @param fillColor target fill color
     * @param strokeColor target stroke color
     */
    public void setColors(final View view, final int fillColor, final int strokeColor) {
        // Like setScale, this fails with index -1 when the view is not in the list.
        int index = this.views.indexOf(view);
        this.fillColors.set(index, new Integer(fillColor));
        this.strokeColors.set(index, new Integer(strokeColor));
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Set view and listener of that view.
     *
     * @param view view to be set
     * @param listener listener of view to be set
     */
    public void addView(final View view, final RenderState listener) {
        // Appends the view with the default style; see setItem for the values.
        addViewStyled(view, listener, DEFAULT_SCALE, DEFAULT_FILL_COLOR, DEFAULT_STROKE_COLOR);
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * View, listener, and style of that view are to be set.
     *
     * @param view view to be set
     * @param listener listener of view to be set
     * @param scale scale of view to be set
     * @param fillColor target fill color
     * @param strokeColor target stroke color
     */
    public void addViewStyled(final View view, final RenderState listener, final float scale, final int fillColor, final int strokeColor) {
        this.views.add(view);
        // The listener is chosen in order: the explicit one, then the view itself if it implements
        // RenderState, then null. A null is still added so the lists stay aligned.
        if (listener != null) {
            this.listeners.add(listener);
        } else if (view instanceof RenderState) {
            this.listeners.add(view);
        } else {
            this.listeners.add(null);
        }
        this.scales.add(new Float(scale));
        this.fillColors.add(new Integer(fillColor));
        this.strokeColors.add(new Integer(strokeColor));
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * Search index of specified view.
     *
     * @param view target view
     * @return index of target view
     */
    public int indexOfView(final View view) {
        return this.views.indexOf(view);
    }

//========================================================================================
// getter/setter method
//========================================================================================
    /**
     * Convert list to array, and get member.
     *
     * @param index position
     * @return listener
     */
    public RenderState getListener(final int index) {
        // The array is sized from views rather than listeners; this works only while the parallel
        // lists have equal length.
        RenderState[] listenerBuffer = (RenderState[])this.listeners.toArray(new RenderState[this.views.size()]);
        return listenerBuffer[index];
    }

//========================================================================================
// Instance method
//========================================================================================
    /**
     * List is released.
     */
    protected void releaseLists() {
        // Clears the lists before dropping them; after this call any other method throws
        // NullPointerException until initLists runs.
        clearLists();
        this.views = null;
        this.listeners = null;
        this.scales = null;
        this.fillColors = null;
        this.strokeColors = null;
    }

//========================================================================================
// getter/setter method
//========================================================================================
    public float getScale(final int index) {
        // Copies the whole list, like getView; unboxes the stored Float.
        Float[] floatBuffer = (Float[])this.scales.toArray(new Float[this.scales.size()]);
        return floatBuffer[index].floatValue();
    }

//========================================================================================
// Instance method
//========================================================================================
    public void clearLists() {
        // Empties all five lists at once and trims their capacity, leaving the object ready to use
        // again.
        this.views.clear();
        this.listeners.clear();
        this.scales.clear();
        this.fillColors.clear();
        this.strokeColors.clear();
        trimLists();
    }

//========================================================================================
// getter/setter method
//========================================================================================
    public int size() {
        return this.views.size();
    }

//========================================================================================
// getter/setter method
//========================================================================================
    public int getFillColor(final int index) {
        // Copies the whole list on each call; the int is the stored colour value.
        Integer[] intBuffer = (Integer[])this.fillColors.toArray(new Integer[this.fillColors.size()]);
        return intBuffer[index].intValue();
    }

//========================================================================================
// getter/setter method
//========================================================================================
    public int getStrokeColor(final int index) {
        Integer[] intBuffer = (Integer[])this.strokeColors.toArray(new Integer[this.strokeColors.size()]);
        return intBuffer[index].intValue();
    }

}
