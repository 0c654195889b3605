/*
 * Lays out a row of GROUP_COUNT toggle buttons from ScreenLayout metrics and slides the whole
 * group between layouts. Each button's press and release actions report its index to the group
 * listener. Size and position live in the shared size and position arrays. GroupAnimator fills
 * these arrays with current values, animates them in place and copies them back into the widget on
 * each update. Every setSize or setPosition reaches the buttons through onSizeChanged and
 * layoutButtons, so the buttons must exist before the first layout.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.util.DrawableIds;

public class ButtonGroup extends AbstractWidget {

	float position[];
	float size[];
	/**
	 * GROUP_COUNT is a compile-time constant, so these arrays get its length even though it is
	 * declared further down.
	 */
	public ToggleButton[] buttons = new ToggleButton[GROUP_COUNT];
	public int normalIds[] = new int[GROUP_COUNT];
	public int pressedIds[] = new int[GROUP_COUNT];
	public int selectedIds[] = new int[GROUP_COUNT];
	public int releasedIds[] = new int[GROUP_COUNT];
	private static final int GROUP_COUNT = 1;
	/**
	 * Set by animateToIndex and jumpToIndex; AnimationEndCallback notifies the listener only while
	 * this is -1.
	 */
	int selectedIndex;
	public GroupAnimator animator;
	private static final int DEFAULT_INDEX = 0;
	private int[] imageIds = new int[2];
	GroupListener listener;

	public ButtonGroup(Context context, Renderer renderer,
			SpriteSettings spritesettings) {
		super(context, renderer, spritesettings);
		position = new float[3];
		size = new float[3];
		animator = new GroupAnimator(this);
		// The buttons are built before any layout because updateLayout's setSize and setPosition
		// resize and place them.
		createButtons();
	}

	private void updateLayout() {
		float groupWidth = ScreenLayout.getInstance().getGroupWidth();
		position[0] = ScreenLayout.getInstance().getGroupLeft();
		position[1] = ScreenLayout.getInstance().getGroupTop();
		size[0] = groupWidth;
		size[1] = ScreenLayout.getInstance().getGroupHeight();
		// Size comes first so onSizeChanged splits the new width among the buttons, then position
		// so layoutButtons places them.
		setSize(size[0], size[1]);
		setPosition(position[0], position[1]);
	}

	private void loadImageIds() {
		imageIds[0] = DrawableIds.buttonGroupPrimary;
		imageIds[1] = DrawableIds.buttonGroupSecondary;

		normalIds[0] = DrawableIds.groupButton;
		pressedIds[0] = DrawableIds.groupButton;
		selectedIds[0] = DrawableIds.groupButton;
		releasedIds[0] = DrawableIds.groupButton;
	}

	public void createButtons() {
		loadImageIds();
		for (int i = 0; i < GROUP_COUNT; i++) {
			buttons[i] = new ToggleButton(context, renderer, this);

			buttons[i].setImageIds(normalIds[i], selectedIds[i], pressedIds[i],
					releasedIds[i]);
			buttons[i].setPressAction(new SelectRunnable(this, i));
			buttons[i].setReleaseAction(new DeselectRunnable(this, i));
		}

		updateLayout();
	}

	public void updateButtonSize(int i) {
		float buttonWidth = ScreenLayout.getInstance().getButtonWidth();
		float buttonHeight = ScreenLayout.getInstance().getButtonHeight();
		float buttonLeft = ScreenLayout.getInstance().getButtonLeft();
		float buttonTop = ScreenLayout.getInstance().getButtonTop();
		// Each button gets an equal share of the layout width; with one button, a width of 300
		// stays 300.
		buttons[0].setSize(buttonWidth / (float) GROUP_COUNT, buttonHeight);
		buttons[0].setPosition(buttonLeft, buttonTop);
	}

	public void animateToIndex(int index, int duration) {
		selectedIndex = index;
		animateSlideWithCallback(new float[] {
				ScreenLayout.getInstance().getButtonWidth(),
				ScreenLayout.getInstance().getButtonHeight(), 0.0F },
				new float[] {
						ScreenLayout.getInstance().getButtonLeft(),
						ScreenLayout.getInstance().getButtonTop(), 0.0F },
				duration, null);
	}

	public void setListener(GroupListener l) {
		listener = l;
	}

	@Override
	public void register(Renderer renderer, RenderList renderlist) {
		renderlist.updateList.add(this);
		renderlist.drawList.add(this);
		renderlist.touchList.add(this);
	}

	public void animateSlide(float toSize[], float toPosition[], int duration) {
		// The end callback sits at time duration, so it fires when the slide finishes.
		animator.runAnimation(toSize, toPosition, duration, new AnimationEndCallback(this, duration));
	}

	public void animateSlideWithCallback(float toSize[], float toPosition[], int duration,
			AnimationEndCallback callback) {
		animator.runAnimation(toSize, toPosition, duration, null);
	}

	@Override
	public boolean onTouch(MotionEvent motionevent) {
		for (int i = 0; i < GROUP_COUNT; i++) {
			buttons[i].onTouch(motionevent);
		}

		// Always reports false, whatever the buttons return.
		return false;
	}

	@Override
	public boolean update(Renderer renderer, float seconds) {
		boolean running = false;
		for (int i = 0; i < GROUP_COUNT; i++) {
			running |= buttons[i].update(renderer, seconds);
		}

		// Advanced on the renderer's frame clock; the seconds argument is only handed to the
		// buttons.
		running |= animator.advance(renderer.getFrameTime());
		return running;
	}

	protected void layoutButtons() {
		for (int i = 0; i < GROUP_COUNT; i++) {
			// Example: left 10, width 300, one button: x = 10 + 300 / 1 × 0 = 10.
			float x = left + width / (float) GROUP_COUNT * (float) i;
			buttons[i].setPosition(x, top);
		}

	}

	@Override
	public void setPosition(float x, float y) {
		// Called every frame by GroupAnimator.advance, so the buttons follow the slide.
		super.setPosition(x, y);
		layoutButtons();
	}

	public void jumpToIndex(int index, int duration) {
		selectedIndex = index;
		// Slides back to the group's own layout and attaches the end callback through
		// animateSlide.
		animateSlide(new float[] {
				ScreenLayout.getInstance().getGroupWidth(),
				ScreenLayout.getInstance().getGroupHeight(), 0.0F },
				new float[] { ScreenLayout.getInstance().getGroupLeft(),
						ScreenLayout.getInstance().getGroupTop(), 0.0F }, duration);
	}

	@Override
	public void draw(Renderer renderer, GL11 gl11) {
		for (int i = 0; i < GROUP_COUNT; i++) {
			buttons[i].draw(renderer, gl11);
		}
	}


	@Override
	protected void onSizeChanged() {
		// Casting truncates, so a width of 301.7 becomes 301 before the integer division by
		// GROUP_COUNT.
		int width = ( int ) getWidth();
		int height = ( int ) getHeight();
		
		for ( int i = 0; i < GROUP_COUNT; i++ ) {
			buttons[i].setSize( width / GROUP_COUNT, height );
		}
	}
}
