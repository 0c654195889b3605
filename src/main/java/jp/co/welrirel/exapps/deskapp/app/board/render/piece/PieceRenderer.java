/*
 * Draws the board's pieces with OpenGL ES 1.x fixed-function calls, item by item across the
 * adapter's full range. drawAll queues the textures of visible items for loading and fades each
 * item by its distance from the camera bounds. It then draws glow, body, depth mark, selection
 * mark, frame and facet labels with depth testing off, so later layers cover earlier ones. The
 * draw helpers build their transforms from the item's center, rotation and size, with the size
 * divided by ScreenLayout values, and pop the modelview matrix before returning. Fields set
 * through setState, setFocusIndex, setLockedIndex and setDimmed choose which textures and passes
 * the next drawAll or render call uses, and stepColor moves currentColor toward targetColor once
 * per frame.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.CosineTween;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchSpriteFactory;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;

public class PieceRenderer extends TouchSpriteFactory {
	/**
	 * Pass codes and mode codes share one int space: NONE doubles as the body pass, FLAG_SHADOW
	 * equals MODE_MOVING and is also a queue kind and a getPieceType key, and MODE_FADED marks
	 * textures that drawAll and drawPreview replace with the footer texture.
	 */
	public static final int NONE = 0;
	public static final int FLAG_SHADOW = 2;
	public static final int PASS_FACE = 5;
	public static final int PASS_LABEL = 10;
	public static final int PASS_BODY = 11;
	public static final int PASS_SELECTED = 12;
	public static final int MODE_IDLE = 0;
	public static final int MODE_ACTIVE = 1;
	public static final int MODE_MOVING = 2;
	public static final int MODE_LOCKED = 3;
	public static final int MODE_FADED = 4;
	/**
	 * Static, so every instance shares it, and each constructor call rewrites it to 128 by 96;
	 * drawAll and drawPreview pass it to resolveTexture.
	 */
	private static final Point2 screenSize = new Point2();
	private final DeskResources pieces;

	/**
	 * Index of the item that drawAll gives focus (true, false); every other item gets (false,
	 * true).
	 */
	private int selectedIndex;
	private boolean highlighted;
	private boolean active;
	private int mode;

	private int animState;
	/**
	 * -1 means no focused item; while it is set, animState picks the texture that drawPieceRange
	 * uses for that item through getPieceType.
	 */
	private int focusIndex;
	/**
	 * -1 means no lock; any other value makes drawAll give every other item a fade of 0, so only
	 * the locked item draws.
	 */
	private int lockedIndex;
	
	
	/**
	 * Tint for drawScaledSprite; stepColor moves it toward targetColor, which setDimmed sets.
	 */
	private ColorState currentColor = new ColorState();
	private ColorState targetColor = new ColorState();
	private final CosineTween fadeTimer = new CosineTween(0.0F);
	
	/**
	 * drawPreview sets this to false only while it draws the body and then restores the previous
	 * value.
	 */
	private boolean visible = true;
	private boolean enabled = true;
	
	private final Camera2 screen;
	private DeskListViewLayout layout;
	private DeskListAdapter board;
	private ListViewEye camera;


		public PieceRenderer(Context context, Camera2 screen, DeskResources pieces, ToolItem tool,
			DeskListViewLayout layout, DeskListAdapter board, ListViewEye camera) {
		super(context, screen, pieces, tool, layout, board, camera);
		// -1 is the "none" value for focusIndex, mode and lockedIndex; animState 2 (FLAG_SHADOW)
		// maps to shelfTexture in getPieceType, the same state clearFocus restores.
		this.focusIndex = -1;
		this.mode = -1;
		this.active = false;
		this.lockedIndex = -1;

		screenSize.x = 128;
		screenSize.y = 96;
		this.pieces = pieces;
		this.animState = 2;
		this.screen = screen;
		this.layout = layout;
		this.board = board;
		this.camera = camera;
	}


	/**
	 * Returns 1 for an item at the top edge of the camera bounds and falls linearly to 0 at a
	 * distance of half an item extent plus baseOffset, clamped to 0..1.
	 */
	private float fadeFor(Point3 point) {
		Camera3 bounds = this.camera.computeBounds();
		float top = bounds.getTop();
		float offset = top - point.y;
		// A point above the top edge is measured from the bottom edge instead; for example, with
		// top 2, bottom -2 and y 3 the offset becomes 5, which fades the item fully out.
		if (offset < 0.0F) {
			top = point.y;
			float bottom = bounds.getBottom();
			float lift = top - bottom;
			offset = lift;
		} 

		float half = this.layout.getItemExtent() / 2.0F + this.layout.baseOffset;
		// With half 1.0 and offset 0.25 this gives 0.75; an offset of 1.0 or more clamps to 0.
		float fade = (half - offset) / half;
		fade = MotionUtils.clampFloat(fade, 0.0F, 1.0F);
		
		return fade;	
	}

	private void drawSprite(Texture texture, Renderer renderer, GL11 gl, float angle) {
		float sx = texture.scaleX;
		float sy = texture.scaleY;
		gl.glPushMatrix();
		float width = this.screen.scaleToWorld(texture.width);
		float height = this.screen.scaleToWorld(texture.height);
		// Translate, scale, translate back keeps the quad's left edge at x = -1 while it widens to
		// the texture's world width; the quad spans two units, so the sizes are halved.
		gl.glTranslatef(-1.0F, 0.0F, 0.0F);
		gl.glScalef(width / 2.0F, height / 2.0F, 1.0F);
		gl.glTranslatef(1.0F, 0.0F, 0.0F);
		// The GL_TEXTURE matrix scales texture coordinates so only the used part of a padded
		// texture is sampled. The matrix is reset before switching back to GL_MODELVIEW, so later
		// draws are unaffected.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(sx, sy, 0.0F);
		QuadMesh.draw(gl, 0.0F);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	private void drawScaledSprite(Texture texture, Renderer renderer, GL11 gl, float angle, float alpha) {
		// The currentColor alpha is multiplied by the caller's alpha, so any earlier setColor is
		// replaced by the dim or white tint that setDimmed chose.
		renderer.setColor(this.currentColor.red, this.currentColor.green, this.currentColor.blue, this.currentColor.alpha * alpha);
		ScreenLayout layout = ScreenLayout.getInstance();
		float sx = texture.scaleX;
		float sy = texture.scaleY;
		gl.glPushMatrix();
		float width = this.screen.scaleToWorld(texture.width);
		float height = this.screen.scaleToWorld(texture.height);
		// The half extents are the texture's world size times getArcO()/width and
		// getArcP()/height, so the quad's size follows those layout values rather than the
		// texture's pixel size alone.
		float xscale = layout.getArcO() / texture.width;
		gl.glScalef(width / 2.0F * xscale, layout.getArcP() / texture.height * (height / 2.0F), 1.0F);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(sx, sy, 0.0F);
		QuadMesh.draw(gl, 0.0F);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Fits the texture into the item box while keeping its aspect: a 200x100 texture in a box 4
	 * units wide gets height 2; a portrait or square texture keeps the box height and derives the
	 * width.
	 */
	private void drawPieceImage(Texture texture, Renderer renderer, GL11 gl, DisplayItem item) {
		int pw = texture.width;
		int ph = texture.height;
		float aspect = (float) pw / ph;
		float width = item.getSize().getWidth() / ScreenLayout.getInstance().getStatusBarHeightB();
		float height = item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA();
		if (pw > ph) {
			height = width / aspect;
		} else {
			width = height * aspect;
		}

		float sx = width / 2.0F;
		float sy = height / 2.0F;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glScalef(sx, sy, 1.0F);
		QuadMesh.draw(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Fits the texture into the item box like drawPieceImage, but also sets the texture matrix so
	 * only the used part of a padded texture is sampled, and tints and zooms items whose color is
	 * dimmed.
	 */
	private void drawPieceBody(Texture texture, Renderer renderer, GL11 gl, DisplayItem item, float angle, boolean opaque, float alphaScale) {
		float mappingXScale = texture.scaleX;
		float mappingYScale = texture.scaleY;
		int pw = texture.width;
		int ph = texture.height;
		float aspect = (float)pw / (float)ph;
		float offsetY = 0.0F;
		float width = item.getSize().getWidth() / ScreenLayout.getInstance().getStatusBarHeightB();
		float height = item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA();
		if (pw > ph) {
			height = width / aspect;
			// For a landscape texture the quad is moved down by half the unused height so its
			// bottom edge meets the box's bottom edge: box height 4 and fitted height 2 give
			// offsetY 1.
			offsetY = (item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA() - height) / 2.0F;
		} else {
			width = height * aspect;
		}

		float sx = width / 2.0F;
		float sy = height / 2.0F;

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		if(offsetY != 0.0f) {
			gl.glTranslatef(0.0f, -offsetY, 0.0f);
		}
		gl.glScalef(sx, sy, 1.0F);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(mappingXScale, mappingYScale, 0.0F);
		gl.glMatrixMode(GL10.GL_MODELVIEW);


		ColorState objColor = item.getColor();
		ColorState objTargetColor = item.getTargetColor();
		// At full red the item is drawn with whatever color the caller set; below it, the item
		// color is multiplied by its target color and alphaScale.
		if (objColor.red < 1.0F) {
			float red = objColor.red * objTargetColor.red;
			float green = objColor.green * objTargetColor.green;
			float blue = objColor.blue * objTargetColor.blue;
			float objAlpha = objColor.alpha;
			float alpha = objTargetColor.alpha * objAlpha * alphaScale;
			renderer.setColor(red, green, blue, alpha);
			// grows the piece as its color dims, anchored at the bottom edge
			float shrinkRate = -0.2F;
			float shrink = objColor.red * shrinkRate;
			// Zoom runs from 1.2 at red 0 down toward 1.0 as red nears 1; red 0.5 gives 1.1.
			float zoom = 1.2F + shrink;
			gl.glTranslatef(0.0F, -sy, 0.0F);
			gl.glScalef(zoom, zoom, 1.0F);
			gl.glTranslatef(0.0F, sy, 0.0F);
		}

		QuadMesh.draw(gl, angle);

		// The texture matrix is left as a scale of (1, 1, 0) rather than pure identity.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(1.0F, 1.0F, 0.0F);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Stacks the title, texture and head facets upward from the item origin, moving by getArcZ,
	 * getArcW and getArcH after each one; the moves add up, so a missing facet also drops its gap.
	 */
	private void drawPieceFacets(Renderer renderer, GL11 gl, DisplayItem item, float alpha) {
		DeskResources.selectionSprite.begin(gl);
		float x = this.screen.scaleToWorld(item.getOrigin().x);
		float y = this.screen.scaleToWorld(item.getOrigin().y);
		gl.glPushMatrix();
		gl.glTranslatef(-x, -y, -0.0F);
		// Facets draw only for items whose data is valid; the matrix is still pushed and popped
		// either way.
		if (item != null && item.dataItem.valid) {
			Facet titleFacet = item.getTitleItem();
			Facet textureFacet = item.getTextureItem();
			Facet headFacet = item.getHeadItem();
			ScreenLayout layout = ScreenLayout.getInstance();
			float space;
			if (titleFacet != null) {
				this.drawPiecePass(renderer, gl, item, titleFacet, PASS_FACE, null, alpha);
				space = layout.getArcZ();
				gl.glTranslatef(0F, screen.scaleToWorld(space), 0F);
			}
			
			if (textureFacet != null) {
                this.drawPiecePass(renderer, gl, item, textureFacet, PASS_FACE, null, alpha);
				space = layout.getArcW();
				gl.glTranslatef(0F, screen.scaleToWorld(space), 0F);
			}

			if (headFacet != null) {
                this.drawPiecePass(renderer, gl, item, headFacet, PASS_FACE, null, alpha);
				space = layout.getArcH();
				gl.glTranslatef(0F, screen.scaleToWorld(space), 0F);
			}


		}

		gl.glPopMatrix();
		DeskResources.selectionSprite.end(gl);
	}

	/**
	 * Selects or blends the texture for one draw, positions it at the item center, sets the tint
	 * and then dispatches on pass; blendque is an optional second texture that is cross-faded with
	 * texture by alpha.
	 */
	private void drawPiecePass(Renderer renderer, GL11 gl, DisplayItem item, Texture texture, int pass, Texture blendque, float alpha) {
		if (texture != null) {
			boolean flushNeeded = false;
			boolean filled = false;
			
			Point3 center = item.getCenter();
			float x = this.screen.scaleToWorld(center.x);
			float y = this.screen.scaleToWorld(center.y);
			
			// For the body pass (NONE), unloaded textures skip selection, which leaves filled
			// false and sends the code to the fallback below.
			if (pass == NONE && (!texture.isLoaded() || (blendque != null && !blendque.isLoaded()))) {
				// the textures are not loaded yet, so nothing is selected here
			} else {
				// Alpha 1 or no second texture uses texture alone and alpha 0 uses blendque alone;
				// in between, both must be loaded to blend, and the blend needs a flush after
				// drawing.
				if (alpha == 1.0F || blendque == null || texture == blendque) {
					filled = renderer.select(texture);
				} else if (alpha == 0.0F) {
					filled = renderer.select(blendque);
				} else if (texture.isLoaded() && blendque.isLoaded()) {
					filled = renderer.blend(blendque, texture, alpha);
					flushNeeded = true;
				} else {
					renderer.select(blendque);
					filled = renderer.select(texture);
					flushNeeded = false;
				}
			}

			float depthOffset;
			// Passes other than NONE draw nothing without a selected, loaded texture; the body
			// pass falls back to blendque, drawn 0.08 nearer along z, and gives up only if that
			// fails too.
			if (!texture.isLoaded() || !filled) {
				if (pass != NONE) {
					return;
				}

				if (blendque != null && blendque.isLoaded() && 0.0F == 0.0F) {
					filled |= renderer.select(blendque);
					depthOffset = -0.08F;
				} else {
					depthOffset = 0.0F;
				}

				if (!filled) {
					return;
				}
			} else {
				depthOffset = 0.0F;
			}

			gl.glPushMatrix();
			gl.glTranslatef(-x, -y, -depthOffset);
			ColorState targetColor = item.getTargetColor();
			// Final alpha is target alpha times pass alpha times item alpha: 0.8, 0.5 and 1 give
			// 0.4.
			float drawAlpha = targetColor.alpha * alpha * item.getAlpha();
			renderer.setColor(targetColor.red, targetColor.green, targetColor.blue, drawAlpha);
			
			if (pass == FLAG_SHADOW) {
				this.drawPieceImage(texture, renderer, gl, item);
			} else if (pass == PASS_FACE) {
				this.drawSprite(texture, renderer, gl, 0.0F);
 			} else if (pass == PASS_BODY) {
				float width = this.screen.scaleToWorld(this.layout.getScreenWidth());
				float height = this.screen.scaleToWorld(this.layout.getScreenHeight());
				gl.glPushMatrix();
				// The body pass here draws one quad moved by the layout's screen size in world
				// units.
				gl.glTranslatef(-width, -height, depthOffset);
				QuadMesh.draw(gl);
				gl.glPopMatrix();
			} else if (pass == PASS_LABEL) {
				if (item.dataItem.valid) {
					gl.glPushMatrix();
					gl.glTranslatef(0.0F, 0.0F, depthOffset);
					this.drawScaledSprite(texture, renderer, gl, 0.0F, drawAlpha);
					gl.glPopMatrix();
				}
			} else {
				// Rotation about x pivots at half the item height: the code translates up by
				// rotateCoef, rotates and translates back, after the y and z rotations.
				float rotateCoef = 0.5F * item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA();
				gl.glRotatef(item.getRotation().y, 0F, 1F, 0.0F);
				gl.glRotatef(item.getRotation().z, 0F, 0F, 1F);
				gl.glTranslatef(0.0F, rotateCoef, 0.0F);
				gl.glRotatef(item.getRotation().x, 1.0F, 0.0F, 0.0F);
				gl.glTranslatef(0.0F, -rotateCoef, 0.0F);
				if (pass == 0) {
					// Begins unitSprite again after the layer draws; drawAll calls mesh.end right
					// after this pass.
					drawPieceLayer(renderer, gl, item, texture, alpha);
					DeskResources.unitSprite.begin(gl);
				} else if (pass == PASS_SELECTED) {
					this.drawDepthMark(renderer, gl, item);
				}
			}

			gl.glPopMatrix();
			if (flushNeeded != false) {
				renderer.flush();
			}
		}
	}

	/**
	 * Draws the highlight texture as a thin box behind the item, 4 pixels wider and 20 pixels
	 * taller than it, with the same rotations as the body.
	 */
	private void drawPieceGlow(Renderer renderer, GL11 gl, DisplayItem item, Texture texture, ColorState colorstate, float alphaScale) {
		DeskResources.spriteBatch.bindBuffers(gl);
		gl.glPushMatrix();
		Point3 center = item.getCenter();
		float cx = this.screen.scaleToWorld(center.x);
		float cy = this.screen.scaleToWorld(center.y);
		float cz = center.z;
		float frameSx = (item.getSize().getWidth() + 4.0F) / ScreenLayout.getInstance().getStatusBarHeightB() / 2.0F;
		// Same pivot rule as drawPiecePass: rotation about x turns around a point half the item
		// height up.
		float frameSy = (item.getSize().getHeight() + 20.0F) / ScreenLayout.getInstance().getStatusBarHeightA() / 2.0F;
		float rotationCoef = item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA() / 2.0F;
		gl.glTranslatef(-cx, -cy, cz);
		gl.glRotatef(item.getRotation().y, 0.0F, 1.0F, 0.0F);
		gl.glRotatef(item.getRotation().z, 0.0F, 0.0F, 1.0F);
		gl.glTranslatef(0.0F, rotationCoef, 0.0F);
		gl.glRotatef(item.getRotation().x, 1.0F, 0.0F, 0.0F);
		gl.glTranslatef(0.0F, -rotationCoef, 0.0F);

		float alpha = colorstate.alpha * alphaScale;
		renderer.select(pieces.highlightTexture);
		// colorstate.alpha enters twice, so target alpha 0.5 with alphaScale 1 and item alpha 1
		// gives 0.25.
		alpha = alpha * colorstate.alpha * item.getAlpha();
		renderer.setColor(colorstate.red, colorstate.green, colorstate.blue, alpha);
		gl.glPushMatrix();
		gl.glTranslatef(0.0F, 0.0F, 0.075F);
		gl.glScalef(frameSx, frameSy, 0.025F);
		DeskResources.spriteBatch.draw(gl, false);
		gl.glPopMatrix();
		gl.glPopMatrix();
		DeskResources.spriteBatch.unbindBuffers(gl);
	}

	private void drawPieceLayer(Renderer renderer, GL11 gl, DisplayItem item, Texture texture, float alpha) {
		// opaque becomes true once the item's fade progress reaches 1; only items with valid data
		// draw a body.
		boolean opaque = !(item.getFadeProgress() < 1.0F);
		if (item.dataItem.valid) {
			drawPieceBody(texture, renderer, gl, item, 0.0F, opaque, alpha);
		}
	}

	/**
	 * Stamps the kind on the texture before queueing; an unloaded texture goes through the
	 * one-argument enqueue, a loaded one is queued with its kind, and null is ignored.
	 */
	private void queueSprite(Renderer renderer, Texture texture, int kind) {
		if (texture != null) {
			texture.setKind(kind);
			if (!texture.isLoaded()) {
				renderer.enqueue(texture);
			} else {
				renderer.enqueue(texture, kind);
			}
		}
	}

	/**
	 * Draws a label over each item in the full range whose alpha exceeds 0.001, using the
	 * selection sprite mesh and PASS_LABEL.
	 */
	private void drawPieceRange(Renderer renderer, GL11 gl, int layer, float alpha) {
		int start = this.board.getFullRange().getStart();
		int end = this.board.getFullRange().getEnd();
		DeskResources.selectionSprite.begin(gl);

		for(int index = start; index <= end; ++index) {
			DisplayItem item = null;
			if(index != -1) {
				item = board.getItem(index);
			}

			if (item != null && item.getAlpha() > 0.001F) {
				// Counted items keep the shelf texture unless they are the focused item, which
				// uses the animState texture; uncounted items use the tag texture; items without
				// data stay on shelf.
				Texture texture = pieces.shelfTexture;
				if (item.dataItem != null) {
					if (item.dataItem.hasCount && this.focusIndex == index) {
						texture = getPieceType(animState);
					} else if (!item.dataItem.hasCount) {
						texture = this.getPieceType(MODE_FADED);
					}
				}

				renderer.bind(texture);
				if (texture != null) {
					// The item's offset is applied before drawPiecePass adds its center
					// translation.
					float offsetX = this.screen.scaleToWorld(item.getOffset().x);
					float offsetY = this.screen.scaleToWorld(item.getOffset().y);

					gl.glPushMatrix();
					gl.glTranslatef(-offsetX, -offsetY, -0.0F);
					drawPiecePass(renderer, gl, item, texture, PASS_LABEL, null, alpha);
					gl.glPopMatrix();
				}
			}
		}

		DeskResources.selectionSprite.end(gl);
	}


	/**
	 * Draws the flag icon for flagged items, sized 54x26 times ScreenLayout.scale, inset at the
	 * corner where the +x and -y half extents of the item meet.
	 */
	private void drawDepthMark(Renderer renderer, GL11 gl, DisplayItem item) {
		if(item.dataItem.flagged) {
			// GL_DEPTH_TEST is off while the icon draws so the icon is not hidden by the piece
			// body, and it is turned back on afterwards.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			float iconWidth = 54.0F * ScreenLayout.scale;
			float iconHeight = 26.0F * ScreenLayout.scale;
			float halfIconWidth = this.screen.scaleToWorld(iconWidth) / 2.0F;
			float iconWorldHeight = this.screen.scaleToWorld(iconHeight);
			float halfIconHeight = iconWorldHeight / 2.0F;
			float contentSy = item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA();
			float contentSx = item.getSize().getWidth() / ScreenLayout.getInstance().getStatusBarHeightB();
			// With a content width of 2 and an icon half width of 0.25 world units, alignX is
			// 0.75, so the icon's right edge sits at the item's right edge.
			float alignX = contentSx / 2.0F - halfIconWidth;
	        float alignY = -(contentSy / 2.0F - halfIconHeight);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glTranslatef(alignX, alignY, 0.0F);
			if (item.dataItem.flagged != false) {
	                renderer.select(pieces.iconTextureP);
				gl.glPushMatrix();
				gl.glScalef(halfIconWidth, halfIconHeight, 1.0F);
				// The quad draws only once the icon texture has loaded; until then, nothing shows.
				if (pieces.iconTextureP.isLoaded()) {
					QuadMesh.draw(gl, 0.0F);
				}
				gl.glPopMatrix();
				gl.glTranslatef(0.0F, iconWorldHeight, 0.0F);
			}

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}
	}

	/**
	 * Chooses the header texture only for a selected item while not highlighted and active;
	 * otherwise header stays null and drawPiecePass returns at once.
	 */
	private void drawSelectionMark(Renderer renderer, GL11 gl, DisplayItem item, float alpha) {
		Texture header = null;


		boolean flag = item.isSelected() && !highlighted && active;
		
		if(flag) {
			header = pieces.headerTexture;
		}

		// Mode 0 draws the header with the background mesh as an aspect-fitted image; MODE_ACTIVE
		// draws it with the screen mesh as the body quad; other modes draw nothing.
		if(mode == 0) {
			DeskResources.backgroundMesh.begin((GL10)gl);
			drawPiecePass(renderer, gl, item, header, FLAG_SHADOW, null, alpha);
			DeskResources.backgroundMesh.end(gl);
		} else if(mode == MODE_ACTIVE) {
			DeskResources.screenMesh.begin((GL10)gl);
			drawPiecePass(renderer, gl, item, header, PASS_BODY, null, alpha);
			DeskResources.screenMesh.end(gl);
		}
	}

	/**
	 * Draws two thin bars along the bottom of the item frame: a pressTexture bar at the item's z
	 * and a focusTexture bar at half alpha.
	 */
	private void drawPieceFrame(Renderer renderer, GL11 gl, DisplayItem item, Texture alt, ColorState colorstate, float alphaScale) {
		DeskResources.spriteBatch.bindBuffers(gl);
		gl.glPushMatrix();
		Point3 center = item.getCenter();
		float cx = this.screen.scaleToWorld(center.x);
		float cy = this.screen.scaleToWorld(center.y);
		float cz = center.z;
		float frameSx = (item.getSize().getWidth() + 4.0F) / ScreenLayout.getInstance().getStatusBarHeightB() / 2.0F;
		float frameSy = (item.getSize().getHeight() + 20.0F) / ScreenLayout.getInstance().getStatusBarHeightA() / 2.0F;
		float sy = item.getSize().getHeight() / ScreenLayout.getInstance().getStatusBarHeightA() / 2.0F;
		gl.glTranslatef(-cx, -cy, cz);
		gl.glRotatef(item.getRotation().y, 0.0F, 1.0F, 0.0F);
		gl.glRotatef(item.getRotation().z, 0.0F, 0.0F, 1.0F);
		gl.glTranslatef(0.0F, sy, 0.0F);
		gl.glRotatef(item.getRotation().x, 1.0F, 0.0F, 0.0F);
		gl.glTranslatef(0.0F, -sy, 0.0F);
		float alpha = colorstate.alpha * alphaScale;
		// The first bar's alpha is colorstate.alpha squared times alphaScale and item alpha; the
		// second uses half of colorstate.alpha times alphaScale and item alpha. Target alpha 0.8
		// with the rest 1 gives 0.64 and 0.4.
		renderer.setColor(colorstate.red, colorstate.green, colorstate.blue, alpha * colorstate.alpha * item.getAlpha());
		renderer.select(pieces.pressTexture);
		gl.glPushMatrix();
		// Offset and half height are both 0.025, so the bar's lower edge lands exactly on
		// -frameSy.
		gl.glTranslatef(0.0F, 0.025F - frameSy, 0.0F);
		gl.glScalef(frameSx, 0.025F, 0.05F);
		DeskResources.spriteBatch.draw(gl, false);
		gl.glPopMatrix();
		gl.glPopMatrix();
		gl.glPushMatrix();
		// This bar is placed at z 0, not at the item's z, and at depth -0.075 after rotation.
		gl.glTranslatef(-cx, -cy, 0.0F);
		gl.glRotatef(item.getRotation().y, 0.0F, 1.0F, 0.0F);
		gl.glRotatef(item.getRotation().z, 0.0F, 0.0F, 1.0F);
		gl.glTranslatef(0.0F, sy, 0.0F);
		gl.glRotatef(item.getRotation().x, 1.0F, 0.0F, 0.0F);
		gl.glTranslatef(0.0F, -sy, 0.0F);
		DeskResources.spriteBatch.bindBuffers(gl);
		renderer.select(pieces.focusTexture);
		gl.glPushMatrix();
		renderer.setColor(colorstate.red, colorstate.green, colorstate.blue, 0.5F * alpha * item.getAlpha());
		// Again the offset equals the half height, 0.075, so this wider bar also rests on
		// -frameSy.
		gl.glTranslatef(0.0F, 0.075F - frameSy, -0.075F);
		gl.glScalef(frameSx, 0.075F, 0.025F);
		DeskResources.spriteBatch.draw(gl, false);
		gl.glPopMatrix();
		gl.glPopMatrix();
		DeskResources.spriteBatch.unbindBuffers(gl);
		
	}

	/**
	 * animState 2 maps to shelfTexture, the same state the constructor sets.
	 */
	public void clearFocus() {
		this.focusIndex = -1;
		this.animState = 2;
	}

	/**
	 * selectedIndex drives focus in drawAll; mode picks the selection mark path; highlighted and
	 * active gate the header texture.
	 */
	public void setState(int selected, int newMode, boolean highlighted, boolean active) {
		this.selectedIndex = selected;
		this.mode = newMode;
		this.highlighted = highlighted;
		this.active = active;
	}

	public void render(Renderer renderer, GL11 gl, float alpha, int layer, int offset, float offsetX, float offsetY, boolean flag) {
		this.drawPieceRange(renderer, gl, layer, alpha);
		// GL_LEQUAL, so later passes at equal depth still draw over these pieces.
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}


	/**
	 * Blending stays on for the whole loop. Only items in the visible range are queued for
	 * loading. Items in the active range are queued as MODE_FADED and the rest as FLAG_SHADOW.
	 */
	public void drawAll(Renderer renderer, GL11 gl, int layer, float alpha) {
		// Nothing is drawn, and blending is not touched, when the board is empty.
		if (!this.board.isEmpty()) {
			DisplayItem item = null;
			gl.glEnable(GL10.GL_BLEND);

			int activeStart = this.board.getActiveRange().getStart();
			int activeEnd = this.board.getActiveRange().getEnd();

			int visibleStart = this.board.getVisibleRange().getStart();
			int visibleEnd = this.board.getVisibleRange().getEnd();

			int fullRangeStart = this.board.getFullRange().getStart();
			int fullRangeEnd = this.board.getFullRange().getEnd();

			int selected = this.selectedIndex;
			QuadMesh mesh = DeskResources.unitSprite;
			Context context = renderer.getContext();

			for (int index = fullRangeStart; index <= fullRangeEnd; ++index) {
				if (index != -1) {
					item = this.board.getItem(index);
				} else {
					item = null;
				}

				if (item != null) {
					if (selected == index) {
						item.setFocus(true, false);
					} else {
						item.setFocus(false, true);
					}

					// Textures are queued only for indexes inside the visible range, even though
					// every item in the full range is drawn.
					Texture texture = item.resolveTexture(context, screenSize);
					Facet titleFacet = item.getTitleItem();
					Facet textureFacet = item.getTextureItem();
					Facet headFacet = item.getHeadItem();

					if (index >= visibleStart && index <= visibleEnd) {
						
						int kind;
						if (index >= activeStart && index <= activeEnd) {
							kind = MODE_FADED;
						} else {
							kind = FLAG_SHADOW;
						}

						this.queueSprite(renderer, texture, kind);
						this.queueSprite(renderer, titleFacet, kind);
						this.queueSprite(renderer, textureFacet, kind);
						this.queueSprite(renderer, headFacet, kind);
					}

					// Textures for the facets are queued even when the item has no main texture;
					// only drawing is skipped.
					if (texture == null) {
						continue;
					}
					float itemAlpha = fadeFor(item.getCenter());
					if (index != this.lockedIndex && this.lockedIndex != -1) {
						itemAlpha = 0.0F;
					}

					// The fade is stored before the threshold check, so hidden items also record
					// 0.
					item.setFade(itemAlpha);
					if (itemAlpha > 0.001F) {
						// Depth testing is off for the whole item stack, so drawing order decides
						// cover: glow, body, depth mark, selection mark, frame, then facets.
						gl.glDisable(GL10.GL_DEPTH_TEST);
						
						this.drawPieceGlow(renderer, gl, item, texture, item.getTargetColor(), alpha);
						mesh.begin(gl);
						// Textures whose kind is MODE_FADED are drawn with the footer texture
						// instead; queueSprite gives that kind to items inside the active range.
						if (texture.getKind() == MODE_FADED) {
							texture = DeskResources.footerTexture;
						}


							if(renderer.select(texture)) {
								this.drawPiecePass(renderer, gl, item, texture, NONE, null, alpha);
							}

						mesh.end(gl);
						mesh.begin(gl);
						this.drawPiecePass(renderer, gl, item, texture, PASS_SELECTED, null, alpha);
						mesh.end(gl);
						
						this.drawSelectionMark(renderer, gl, item, alpha);
						
						ColorState targetState = item.getTargetColor();
						this.drawPieceFrame(renderer, gl, item, texture, targetState, alpha);
						this.drawPieceFacets(renderer, gl, item, alpha);
						gl.glEnable(GL10.GL_DEPTH_TEST);
					}
				}
			}

			gl.glDisable(GL10.GL_BLEND);
		}
	}

	/**
	 * animState values map as: MODE_IDLE to cover, MODE_ACTIVE to shadow, 2 to shelf, MODE_LOCKED
	 * to book and MODE_FADED to tag; any other value gives null.
	 */
	public Texture getPieceType(int piece) {
		Texture texture;

			if (piece == NONE) {
				texture = this.pieces.coverTexture;
			} else if (piece == MODE_ACTIVE) {
				texture = this.pieces.shadowTexture;
			} else if (piece == FLAG_SHADOW) {
				texture = this.pieces.shelfTexture;
			} else if (piece == MODE_LOCKED) {
				texture = this.pieces.bookTexture;
			} else if (piece == MODE_FADED) {
				texture = this.pieces.tagTexture;
			} else {
				texture = null;
			}

		return texture;
	}

	/**
	 * Draws one item's body 0.7 units nearer the eye, scaled and moved so its projection stays at
	 * the same screen position.
	 */
	public void drawPreview(Renderer renderer, GL11 gl, DisplayItem item) {
		gl.glEnable(GL10.GL_BLEND);
		Texture coverTexture = item.resolveTexture(renderer.getContext(), screenSize);
		Camera2 screen = this.screen;
		float tilt = 0.7F;
		// With eyeZ 3.5 the factor is (3.5 - 0.7) / 3.5 = 0.8.
		float scaleFactor = (screen.eyeZ - tilt) / screen.eyeZ;
		Point3 center = item.getCenter();
		float cx = this.screen.scaleToWorld(center.x);
		float cy = this.screen.scaleToWorld(center.y);
		float py;
		// Both branches give eyeY + (cy - eyeY) * (eyeZ - 0.7) / eyeZ; with eyeY 0 and eyeZ 3.5,
		// cy 1 gives 0.8 and cy -1 gives -0.8.
		if (cy > this.screen.eyeY) {
			py = cy - (cy - this.screen.eyeY) * tilt / this.screen.eyeZ;
		} else {
			float base = this.screen.eyeY + cy - cy;
			float depth = this.screen.eyeZ - tilt;
			py = base - (this.screen.eyeY - cy) * depth / this.screen.eyeZ;
		}

		float cz = center.z;
		renderer.setAlpha(item.getTargetColor().alpha);
		QuadMesh mesh = DeskResources.unitSprite;
		mesh.begin(gl);
		renderer.bind(coverTexture);
		if (coverTexture != null && coverTexture.getKind() == MODE_FADED) {
			coverTexture = DeskResources.footerTexture;
		}

		renderer.select(coverTexture);
		gl.glPushMatrix();
		gl.glTranslatef(-cx, -py, -cz - 0.7F);
		gl.glRotatef(item.getRotation().y, 0.0F, 1.0F, 0.0F);
		gl.glRotatef(item.getRotation().z, 0.0F, 0.0F, 1.0F);
		// Unlike the board passes, the x rotation here pivots at a fixed 0.5 units rather than at
		// half the item height.
		gl.glTranslatef(0.0F, 0.5F, 0.0F);
		gl.glRotatef(item.getRotation().x, 1.0F, 0.0F, 0.0F);
		gl.glTranslatef(0.0F, -0.5F, 0.0F);
		gl.glScalef(scaleFactor, scaleFactor, 1.0F);
		boolean oldVisibilityState = this.visible;
		this.visible = false;
		if (coverTexture != null) {
			this.drawPieceBody(coverTexture, renderer, gl, item, 0.0F, false, 1.0F);
		}
		this.visible = oldVisibilityState;

		// The renderer alpha is reset to 1 so later draws are not left at the item's alpha.
		renderer.setAlpha(1.0F);
		gl.glPopMatrix();
		mesh.end(gl);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Only targetColor changes; currentColor reaches it over later stepColor calls.
	 */
	public void setDimmed(boolean dimmed) {
			if (dimmed) {
				this.targetColor.setFrom(ScreenLayout.colorShadow);
			} else {
				this.targetColor.setFrom(ScreenLayout.colorWhite);
			}

	}

	public boolean isFadeRunning(float delta) {
			return this.fadeTimer.isRunning();
	}

	/**
	 * True only for MODE_ACTIVE and 9.
	 */
	public boolean isSupportedType(int type) {
		boolean supported;
		if (type != MODE_ACTIVE && type != 9) {
			supported = false;
		} else {
			supported = true;
		}

		return supported;
	}

	/**
	 * Ignored when no item has focus, so the cover texture is shown only for an existing focus.
	 */
	public void showFocusCover() {
			if (this.focusIndex != -1) {
				this.animState = MODE_IDLE;
			}

	}

	/**
	 * Returns true on each call where the color had not reached targetColor before the step, so a
	 * frame loop can keep calling it until it returns false.
	 */
	public boolean stepColor(float delta) {
			/*
			 * 色を動かしているかチェック
			 */
			boolean result = false;
			if (!this.currentColor.isAt(this.targetColor)) {
				/*
				 * 補間してチェック
				 */
				this.currentColor.alpha = MotionUtils.approachWithSpeed(this.currentColor.alpha, this.targetColor.alpha,
						delta);
				this.currentColor.red = MotionUtils.approachWithSpeed(this.currentColor.red, this.targetColor.red, delta);
				this.currentColor.green = MotionUtils.approachWithSpeed(this.currentColor.green, this.targetColor.green,
						delta);
				this.currentColor.blue = MotionUtils.approachWithSpeed(this.currentColor.blue, this.targetColor.blue, delta);
				result = true;
			}
			return result;
	}

	/**
	 * Ignored when no item has focus; MODE_ACTIVE maps to the shadow texture.
	 */
	public void showFocusShadow() {
			if (this.focusIndex != -1) {
				this.animState = MODE_ACTIVE;
			}
	}

	public boolean isVisible() {
			return this.visible;
	}

	public boolean isEnabled() {
			return this.enabled;
	}

	/**
	 * Also switches animState to MODE_LOCKED, so the focused item shows the book texture until
	 * showFocusCover, showFocusShadow or clearFocus changes it.
	 */
	public void setFocusIndex(int index) {
			this.focusIndex = index;
			this.animState = MODE_LOCKED;
	}

	public void setVisible(boolean visible) {
			this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
			this.enabled = enabled;
	}

	public void setMode(int mode) {
			this.mode = mode;
	}

	/**
	 * Pass -1 to clear the lock so that all items fade normally again.
	 */
	public void setLockedIndex(int lockedIndex) {
			this.lockedIndex = lockedIndex;
	}
}
