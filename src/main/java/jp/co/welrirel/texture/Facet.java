/*
 * Text texture that holds a string and a TextStyle. The constructors wrap the string into at most
 * lineCount lines limited by style.maxWidth, cutting and ellipsizing as needed. drawText paints
 * those wrapped lines onto a caller's canvas at its current origin, and CompositeTexture uses it
 * that way. renderBitmap instead draws the whole unwrapped string into a bitmap of its own. Both
 * paths take their colour, typeface, alignment and (in shrink mode) reduced font size from one
 * Paint that getPaint builds once and caches. Static helpers measure strings with a shared paint.
 */
package jp.co.welrirel.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.welrirel.graphics.gl.objects.Transition;

public final class Facet extends Texture {
	private String text;
    private TextStyle style;
    /**
     * Strings built by wrapLines; the whole list is replaced on each wrap, and it stays empty when
     * text is null.
     */
    private ArrayList lines = new ArrayList();
    private Paint paint;
    /**
     * Written only by renderBitmap, so it reads 0 until a bitmap has been rendered.
     */
    private int textBottom;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int fitWidth;
    private int fitHeight;
	/**
	 * Shared by the static helpers, and its settings are overwritten on every call. measureWidth
	 * holds its lock while setting it up and measuring.
	 */
	private static final Paint sMeasurePaint = new Paint();

    /**
     * Uses the shared TextStyle.DEFAULT instance and leaves fitWidth and fitHeight at 0.
     */
    public Facet(String text) {
        this.text = text;
        style = TextStyle.DEFAULT;
        wrapLines();
    }
    
    
    /**
     * @param maxWidth in pixels
     * 
     * @return the string length that can be fit in maxWidth
     */
  
	public static int fitLength(float textSize, float maxWidth,
			Typeface typeface, String s) {
		// A width of zero or less fits no characters.
		if (maxWidth <= 0) {
			return 0;
		}
		Paint paint = sMeasurePaint;
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		int length = s.length();
		float width = paint.measureText(s);
		
		if (width <= maxWidth) return length;
		
		// Drops one trailing character per step until the prefix fits. An empty string never
		// reaches the loop, because its width of 0 already passes the check above.
		while (width > maxWidth) {
			width = paint.measureText(s, 0, --length);
		}
		return length;
	}

    /**
     * @return the width of the string
     */
    public static int measureWidth(float textSize, Typeface typeface, String s) {
    	Paint paint = sMeasurePaint;
    	synchronized (paint) {
    		paint.setAntiAlias(true);
    		paint.setTypeface(typeface);
    		paint.setTextSize(textSize);
    		// Rounds up and adds a 10 px margin, so a measured 93.2 px returns 104.
    		return (int) Math.ceil(paint.measureText(s)) + 10;
		}
	}

    public static int measureStyledWidth(String s, TextStyle style) {
    	// Only the bold flag affects this measurement; italic, shrink and the other style fields
    	// are ignored.
    	Typeface typeface = style.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    	return measureWidth(style.fontSize, typeface, s);
    }
    
    public Facet(String text, TextStyle style) {
        // Uses the style's own maxWidth and maxHeight as the box that shrink mode fits to.
        this(text, style, style.maxWidth, style.maxHeight);
    }
    
    public Facet(String text, TextStyle style, int width, int height) {
        this.text = text;
        this.style = style;
        // fitWidth is the width that SIZE_SHRINK in getPaint shrinks the font to fit.
        fitWidth = width;
        fitHeight = height;
        wrapLines();
    }
    
    /**
     * Builds lines by taking characters from the front of the remaining text while their summed
     * widths stay within maxWidth, with no regard to word boundaries.
     */
    private void wrapLines() {
    	if (text == null) return;
    	
    	float[] widths;
    	// separate paint used only for measuring line widths
    	Paint measurePaint = new Paint();
        // Only the style's font size is set here, with the default typeface, so widths can differ
        // from the bold or shrunk paint from getPaint.
        measurePaint.setAntiAlias(true);
        measurePaint.setStrokeCap(Paint.Cap.ROUND);
        measurePaint.setTextSize(style.fontSize);
        
        String line = text;
        ArrayList lines = new ArrayList();
        
        // Makes at most lineCount passes, each on the text left over from the previous one, and
        // stops early once the rest fits.
        for(int i = 1; i <= style.lineCount; i++) {
        	int length = line.length();
        	widths = new float[length];
        	//measure a single line width
            int count = measurePaint.getTextWidths(line, 0, line.length(), widths);
            float width = 0;
            int breakIndex = 0;
            
            // breakIndex counts the leading characters whose running total is at most maxWidth. On
            // overflow, width already includes the first character that did not fit, so width
            // above maxWidth means the remainder is too long.
            for (int j = 0; j < count; j++) {
                width += widths[j];
            	if (width <= style.maxWidth){
            		breakIndex++;
            	}else{
            		break;
            	}
            }
            
            int pos = (int)width ;
            TextPaint textPaint = new TextPaint(measurePaint);
            
            // On the last allowed pass, the whole remainder is ellipsized at its end. When it
            // overflows, the limit drops by padding; for example, 256 − 5 gives 251 px.
            if(i == style.lineCount){
            	if (pos > style.maxWidth){
            		String ellie =  String.valueOf(TextUtils.ellipsize(line, textPaint, 
    					(style.maxWidth - style.padding), TextUtils.TruncateAt.END, true, null));
            		lines.add(ellie);
                }else{
                	String ellie =  String.valueOf(TextUtils.ellipsize(line, textPaint, 
        					style.maxWidth, TextUtils.TruncateAt.END, true, null));
                	lines.add(ellie);
                }
            }else if(pos <= style.maxWidth){
            	// The remainder fits, so it becomes the final line and wrapping ends.
            	String ellie =  String.valueOf(TextUtils.ellipsize(line, textPaint, 
        					style.maxWidth, null, true, null));
            	lines.add(ellie);
            	break;
            }else{
            	// Cuts at breakIndex characters: if 12 characters fit, this line gets characters 0
            	// to 11 and the next pass starts at 12. If even the first character is too wide,
            	// breakIndex is 0, an empty line is added and the same text is retried.
            	String part = line.substring(0, breakIndex);
            	String ellie =  String.valueOf(TextUtils.ellipsize(part, textPaint, 
    					style.maxWidth, null, true, null));
            	lines.add(ellie);
            	line = line.substring(breakIndex);
            }
        }
        // Assigned only after the loop, so the field always holds a finished list.
        this.lines = lines;
    }

	@Override
	public String getCacheKey() {
		return hashCode() + (text == null ? "" : text);
	}

	/**
	 * Draws the wrapped lines from the canvas's current origin without clearing it. Nothing is
	 * drawn for a null canvas or a box with a side of zero or less.
	 */
	public void drawText(Canvas canvas) {
		if (canvas == null)
			return;
		TextStyle style = this.style;

		Paint paint = getPaint();

		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Margin is padding plus one pixel (6 with padding 5). top and bottom stretch the font's
		// ascent and descent by that margin.
		int extendWidth = style.padding + 1;
		int top = metrics.ascent - extendWidth;
		int bottom = metrics.descent + extendWidth;
		int textureWidth = style.maxWidth;
		int textureHeight = style.maxHeight;
		Rect bounds = new Rect();

		// Wrap mode sizes the box from the full unwrapped text's bounds plus a margin on each
		// side. The height is one line plus an extra margin. With null text the bounds stay empty,
		// so the width is just twice the margin.
		if (style.sizeMode == TextStyle.SIZE_WRAP) {
			if (text != null) {
				paint.getTextBounds(text, 0, text.length(), bounds);
			}
			textureWidth = bounds.width() + (extendWidth * 2);
			textureHeight = bottom - top + extendWidth;
		}

		if (textureWidth <= 0 || textureHeight <= 0) {
			return;
		}

		int x;
		// The x anchor matches the text alignment set in getPaint. Left puts it 1 px from the edge
		// (margin minus padding), right puts it one margin in from the right, and centre puts it
		// at half the width.
		if (style.horizontalAlign == TextStyle.ALIGN_LEFT) {
			x = extendWidth - style.padding;
		} else if (style.horizontalAlign == TextStyle.ALIGN_RIGHT) {
			x = textureWidth - extendWidth;
		} else {
			x = textureWidth / 2;
		}
		int y;
		if (style.verticalAlign == TextStyle.VALIGN_TOP) {
			y = -metrics.top + extendWidth - style.padding;
		} else if (style.verticalAlign == TextStyle.VALIGN_BOTTOM) {
			y = textureHeight - bottom;
		} else {
			// Every value other than TOP or BOTTOM, including NONE, ASCENT and DESCENT, centres
			// the ascent–descent span. With ascent −19, descent 5 and margin 6: top is −25, bottom
			// 11, wrap height 42, and the baseline is (42 + 14) / 2 = 28.
			y = (textureHeight - (top + bottom)) / 2;
		}
		
		// strings drawing
		if(style.shadow){
			// Shadow mode draws the lines three times: a 5 px half-transparent stroke with a blur
			// layer, then a 2 px stroke, then the saved paint colour at full alpha. Only the last
			// pass moves y itself. These settings stay on the cached paint for later draws.
			int color = paint.getColor();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(style.textColor);
			paint.setAlpha(124);
			paint.setStrokeWidth(5);
			paint.setStrokeMiter(5);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setShadowLayer(6, 1, 0, 2097151999);
			
			// each pass starts again from the first line
			int shadowY = y;
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				paint.getTextBounds(line, 0, line.length(), bounds);
				canvas.drawText(line, x, shadowY, paint);
				// Line advance is fontSize plus lineSpacing, not the font metrics, so the defaults
				// step 20 px per line.
				shadowY+=style.fontSize+style.lineSpacing;
			}
    		
			paint.setColor(style.textColor);
			paint.setXfermode(null);
			paint.setAlpha(166);
			paint.setStrokeWidth(2);
			paint.setShadowLayer(0, 0, 0, -1493172225);

			int outlineY = y;
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				paint.getTextBounds(line, 0, line.length(), bounds);
				canvas.drawText(line, x, outlineY, paint);
				outlineY+=style.fontSize+style.lineSpacing;
			}
			
			paint.setColor(color);
			paint.setAlpha(255);
			paint.setStrokeWidth(0.5f);
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				paint.getTextBounds(line, 0, line.length(), bounds);
				canvas.drawText(line, x, y, paint);
				y+=style.fontSize+style.lineSpacing;
			}
		}else{
			// Without shadow, each line is filled and outlined with a 1 px stroke.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1);
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				paint.getTextBounds(line, 0, line.length(), bounds);
				canvas.drawText(line, x, y, paint);
				y+=style.fontSize+style.lineSpacing;
			}
		}
    }

	@Override
	public boolean isDynamic() {
		return false;
	}

    /**
     * Draws the text as a single line, ignoring the wrapped lines, into a new ARGB_4444 bitmap. It
     * returns null for null text or a box with a side of zero or less, and it sets textBottom.
     */
    @Override
    public Bitmap renderBitmap() {
        Bitmap b = null;
        if (text == null) {
            return b;
        }
        TextStyle style = this.style;

        Paint paint = getPaint();
        
        // This paint has only the font size set. It measures the raw width that decides the
        // ellipsize limit below.
        Paint tp = new Paint();
        tp.setAntiAlias(true);
        tp.setStrokeCap(Paint.Cap.ROUND);
        tp.setTextSize(this.style.fontSize);
        float[] widths = new float[text.length()];

        //measure a single line width
        int count = tp.getTextWidths(text, 0, text.length(), widths);
        float width = 0;
        for (int i = 0; i < count; i++) {
            width += widths[i];
        }
        int pos  = (int)width;
        
        // Ellipsize mode replaces the text field itself, so later getText, getTextWidth,
        // getCacheKey and renders all see the shortened string.
        if(this.style.sizeMode == TextStyle.SIZE_ELLIPSIZE){
        	TextPaint textPaint = new TextPaint(paint);
        	if (pos > style.maxWidth){
        		text =  String.valueOf(TextUtils.ellipsize(text, textPaint, 
					(style.maxWidth - this.style.padding), TextUtils.TruncateAt.END, true, null));
            }else{
            	text =  String.valueOf(TextUtils.ellipsize(text, textPaint, 
    					style.maxWidth, TextUtils.TruncateAt.END, true, null));
            }
        }
        String mText = text;

		Bitmap.Config config = Bitmap.Config.ARGB_4444;
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int extendWidth = style.padding + 1;
		int top = metrics.ascent - extendWidth;
		int bottom = metrics.descent + extendWidth;
		int textureWidth = style.maxWidth;
		int textureHeight = style.maxHeight;
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		if (this.style.sizeMode == TextStyle.SIZE_WRAP) {
			textureWidth = bounds.width() + (extendWidth * 2);
			textureHeight = bottom - top + extendWidth;
		}

		if (textureWidth <= 0 || textureHeight <= 0) {
			return b;
		}
		// The bitmap is padding pixels wider than the box: a wrap box 106 px wide with padding 5
		// gives a 111 px bitmap.
		int abWidth = this.style.padding + textureWidth;
		int abHeight = textureHeight;
		b = Bitmap.createBitmap(abWidth, abHeight, config);
		Canvas canvas = new Canvas(b);

		int x;
		if (style.horizontalAlign == TextStyle.ALIGN_LEFT) {
			x = extendWidth - style.padding;
		} else if (style.horizontalAlign == TextStyle.ALIGN_RIGHT) {
			x = textureWidth - extendWidth;
		} else {
			x = textureWidth / 2;
		}
		int y;
		if (style.verticalAlign == TextStyle.VALIGN_TOP) {
			y = -metrics.top + extendWidth - style.padding;
		} else if (style.verticalAlign == TextStyle.VALIGN_BOTTOM) {
			y = textureHeight - bottom;
		} else {
			y = (textureHeight - (top + bottom)) / 2;
		}
		// Clears the bitmap to fully transparent before any text is drawn.
		canvas.drawARGB(0, 255, 255, 255);
		// strings drawing
		if(style.shadow){
			int color = paint.getColor();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(style.textColor);
			paint.setAlpha(124);
			paint.setStrokeWidth(5);
			paint.setStrokeMiter(5);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setShadowLayer(6, 1, 0, 2097151999);
			
			canvas.drawText(mText, x, y, paint);
    		
			paint.setColor(style.textColor);
			paint.setXfermode(null);
			paint.setAlpha(166);
			paint.setStrokeWidth(2);
			paint.setShadowLayer(0, 0, 0, -1493172225);

			canvas.drawText(mText, x, y, paint);
			
			paint.setColor(color);
			paint.setAlpha(255);
			paint.setStrokeWidth(0.5f);
			canvas.drawText(mText, x, y, paint);
		}else{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1);
			canvas.drawText(mText, x, y, paint);
		}
		
		// Lowest glyph extent below the baseline plus the margin: a metrics bottom of 6 with
		// margin 6 gives 12.
		textBottom = metrics.bottom + extendWidth;

        return b;
    }

    public String getText() {
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    /**
     * @return the padding around the text and the slant that italic text is drawn with.
     */
    public Transition getTransition() {
        // The skew here is the same −0.25 that getPaint applies to italic text.
        Transition transition = new Transition();
        transition.paddingTop = style.padding;
        transition.paddingBottom = style.padding;
        transition.skewFactor = style.italic ? -0.25f : 0f;
        return transition;
    }

    /**
     * @return the text width in pixels, or return zero if the text is null
     */
    public float getTextWidth() {
    	if (text == null) {
    		return 0;
    	}

    	// Goes through getPaint, so in shrink mode the width reflects the reduced font size. The
    	// first call also builds the cached paint.
    	Paint paint = getPaint();
    	
    	if (paint == null || text == null) {
			return 0;
		}

    	return paint.measureText(text);
    }
    
    public float getTextBottom() {
    	return textBottom;
    }
	
	/**
	 * Built on first use from the style and text at that moment, then reused. Later changes to
	 * style fields or text do not reach it.
	 */
	protected Paint getPaint() {

		if (paint != null)
			return this.paint;

		Paint paint = new Paint();
		this.paint = paint;
		paint.setAntiAlias(true);

		TextStyle style = this.style;

		// Style colour channels are 0 to 1 floats scaled to 0 to 255; for example, 0.5 becomes
		// 127. textColor is separate and is used only by the shadow passes.
		paint.setColor(Color.argb((int) (style.alpha * 255), (int) (style.red * 255),
				(int) (style.green * 255), (int) (style.blue * 255)));
		paint.setUnderlineText(style.underline);
		paint.setTypeface(style.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setStrikeThruText(style.strikeThru);

		if (style.horizontalAlign == TextStyle.ALIGN_LEFT) {
			paint.setTextAlign(Paint.Align.LEFT);
        } else if (style.horizontalAlign == TextStyle.ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
        }

		if (style.italic) {
			paint.setTextSkewX(-0.25f);
		}

		final String text = this.text;

		paint.setTextSize(style.fontSize);

		// Steps the size down by 1 until the text is narrower than fitWidth. The last step happens
		// when size is 6, so starting from 20 the size can reach 5.
		if (style.sizeMode == TextStyle.SIZE_SHRINK) {
			float size;
			do {
				size = paint.getTextSize();
				// The test is strict, so text exactly fitWidth wide still shrinks one step.
				if (paint.measureText(text) < fitWidth) {
					break;
				} else {
					paint.setTextSize(size - 1);
				}

			} while (size > 6);
		}
		return this.paint;
	}
}
