/*
 * Draws a single line of text from a Facet built with a shared style of font size 18. It is
 * registered only for drawing, so it never updates or takes touches, and it returns false for key
 * events.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.view.KeyEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.TextStyle;

public final class TextLabel extends AbstractWidget
{
    /**
     * Shared by every label; the static block sets its size once.
     */
    private static final TextStyle labelPaint = new TextStyle();
    
    static {
        labelPaint.fontSize = 18F;
    }
    
    private String text;
    
    private Facet textDrawable;

    public TextLabel(Context ctx, Renderer renderer, SpriteSettings settings)
    {
        super(ctx, renderer, settings);
    }
    
    public String getText() {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        // The Facet is rebuilt on each call, and draw needs setText to have run first.
        textDrawable = new Facet(text, labelPaint);
    }
    
    @Override
    public void register(Renderer renderer, RenderList renderlist)
    {
        renderlist.drawList.add(this);
    }
    
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        return false;
    }
    
    @Override
    public void draw(Renderer renderer, GL11 gl11)
    {
        // The text is drawn at x 3 and at y top plus 3.
        float y = top + 3F;
        renderer.prepareText(textDrawable);
        renderer.drawText(textDrawable, 3, y);
    }
    
    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent)
    {
        return false;
    }

}
