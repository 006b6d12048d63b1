/*
 * Mirrors each Graphics2D drawing and state call onto two targets, a display and a buffer, or onto
 * the buffer alone while bNoDisplay is true. The flag is read on every call, so changing it
 * reroutes every later call. The getters read only the buffer. Paint and stroke can be saved in
 * two ways: in the outer and inner field slots (cachePaint/restorePaint,
 * cacheInnerPaint/restoreInnerPaint), or in an array that the caller holds
 * (cachePaintAndStroke/reloadReturnedPaintAndStroke).
 */
package mmod.make;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;

/**
 DoubleG2D is intended to draw both on display and buffer (the image), or just buffer if no display called.
 *
 */
public class DoubleG2D{

    /**
     * Outer save slots, written by cachePaint and applied by restorePaint; while bNoDisplay is
     * true the screen slots are neither written nor read.
     */
    private Stroke cachedBufferStroke;
    private Paint cachedBufferPaint;
    private Stroke cachedScreenStroke;
    private Paint cachedScreenPaint;


    /**
     * A second, separate set of slots, so an inner save and restore can happen between an outer
     * cachePaint and restorePaint without overwriting the outer values.
     */
    private Stroke cachedInnerBufferStroke;
    private Paint cachedInnerBufferPaint;
    private Stroke cachedInnerScreenStroke;
    private Paint cachedInnerScreenPaint;

    private Graphics2D display;
    private Graphics2D buffer;

    public DoubleG2D() {

    }
    /**
     * Field initializers run before the constructor body, so bNoDisplay is still false here and
     * the display argument is always stored.
     */
    public DoubleG2D(Graphics2D pG2dDisplay, Graphics2D pG2dBuffer){
        if (bNoDisplay==false)this.display=pG2dDisplay;
        this.buffer=pG2dBuffer;
    }
    public void setColor( Color pColor) {
        if (bNoDisplay==false) display.setColor(pColor);
        this.buffer.setColor(pColor);

    }
    public void draw(Shape pShape) {
        if (bNoDisplay==false) display.draw(pShape);
        this.buffer.draw(pShape);

    }
    /**
     * Checked by every mirrored call; when true, the display is skipped and may be null without
     * harm.
     */
    public boolean bNoDisplay = false;

    public void setComposite(AlphaComposite pAlphaComposite) {
        if (bNoDisplay==false) display.setComposite(pAlphaComposite);
        this.buffer.setComposite(pAlphaComposite);

    }

    /**
     * Each reference is nulled after disposing, so a second call does nothing; drawing after this
     * needs new targets from setBuffer or setDisplayOrIFNoDisplaySetBuffer.
     */
    public void dispose() {
        if (buffer!=null){
            this.buffer.dispose();
            this.buffer=null;
        }
        if (display!=null){
            this.display.dispose();
            this.display=null;
        }
    }

    public void drawImage( Image pImage, int piX, int piY, ImageObserver pObserver) {
        if (bNoDisplay==false)display.drawImage(pImage,piX, piY,pObserver);
        this.buffer.drawImage(pImage, piX, piY, pObserver);

    }

    public void drawImage(Image pImage, int piX, int piY, int piWidth, int piHeight, final ImageObserver pObserver) {

        if (bNoDisplay==false)display.drawImage(pImage,piX, piY, piWidth, piHeight,pObserver);
        this.buffer.drawImage(pImage,piX, piY, piWidth, piHeight, pObserver);


    }

    public void drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {

        if (bNoDisplay==false)display.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        this.buffer.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,observer);


    }

    public void setPaint(Paint pPaint) {

        if (bNoDisplay==false) display.setPaint(pPaint);
        this.buffer.setPaint(pPaint);

    }

    public void fill(final Shape s) {

        if (bNoDisplay==false) display.fill(s);
        this.buffer.fill(s);

    }

    public void setStroke(Stroke pStroke) {

        if (bNoDisplay==false) display.setStroke(pStroke);
        this.buffer.setStroke(pStroke);

    }

    /**
     * Reads the buffer's color, not the display's; as long as both targets got the same calls
     * their values match.
     */
    public Color getScreenColor(){
        return (this.buffer.getColor());
    }
    public Stroke getStroke(){
        return(this.buffer.getStroke());
    }
    public Paint getPaint(){
        return(this.buffer.getPaint());
    }

    public void draw(GeneralPath pPath) {

        if (bNoDisplay==false) display.draw(pPath);
        this.buffer.draw( pPath);

    }

    public void setRenderingHints(RenderingHints pHints) {

        if (bNoDisplay==false) display.setRenderingHints(pHints);
        this.buffer.setRenderingHints(pHints);

    }

    /**
     * Saves paint and stroke but not color; restorePaint puts back only these two values.
     */
    void cachePaint() {
        if (bNoDisplay==false)cachedScreenPaint = display.getPaint();
        cachedBufferPaint = buffer.getPaint();
        if (bNoDisplay==false)  cachedScreenStroke = display.getStroke();
        cachedBufferStroke = buffer.getStroke();
    }

    /**
     * The layout is buffer color, paint, stroke at indexes 0 to 2, then screen color, paint,
     * stroke at 3 to 5. With no display the screen entries repeat the buffer values. Because the
     * caller owns each array, saves can nest to any depth.
     */
    public Object[] cachePaintAndStroke() {
        Paint lcachedBufferPaint = buffer.getPaint();
        Stroke lcachedBufferStroke = buffer.getStroke();
        Paint lcachedScreenPaint = (bNoDisplay==false)?display.getPaint():lcachedBufferPaint;
        Stroke lcachedScreenStroke = (bNoDisplay==false)?display.getStroke():lcachedBufferStroke;
        Color lBufferColor = this.buffer.getColor();
        Color lScreenColor = (bNoDisplay==false)?this.display.getColor():lBufferColor;
        return new Object[]{lBufferColor, lcachedBufferPaint, lcachedBufferStroke, lScreenColor, lcachedScreenPaint, lcachedScreenStroke};
    }

    /**
     * Casts by index, so it expects the six-element layout from cachePaintAndStroke; indexes 3 to
     * 5 are read only while a display is in use.
     */
    public void reloadReturnedPaintAndStroke(Object[] poa) {
        buffer.setColor((Color) poa[0]);
        buffer.setPaint((Paint) poa[1]);
        buffer.setStroke((Stroke) poa[2]);
        if (bNoDisplay==false)display.setColor((Color) poa[3]);
        if (bNoDisplay==false)display.setPaint((Paint) poa[4]);
        if (bNoDisplay==false)display.setStroke((Stroke) poa[5]);
    }

    void cacheInnerPaint() {
        if (bNoDisplay==false)cachedInnerScreenPaint = display.getPaint();
        cachedInnerBufferPaint = buffer.getPaint();
        if (bNoDisplay==false)  cachedInnerScreenStroke = display.getStroke();
        cachedInnerBufferStroke = buffer.getStroke();
    }


    /**
     * Applies whatever the outer slots hold, so it should follow cachePaint; before any cache the
     * slots are still null.
     */
    void restorePaint() {
        if (bNoDisplay==false) display.setPaint(cachedScreenPaint);
        if (bNoDisplay==false) display.setStroke(cachedScreenStroke);
        buffer.setPaint(cachedBufferPaint);
        buffer.setStroke(cachedBufferStroke);
    }

    void restoreInnerPaint() {
        if (bNoDisplay==false) display.setPaint(cachedInnerScreenPaint);
        if (bNoDisplay==false) display.setStroke(cachedInnerScreenStroke);
        buffer.setPaint(cachedInnerBufferPaint);
        buffer.setStroke(cachedInnerBufferStroke);
    }

    /**
     * Both targets are moved by the same offset so that later coordinates land in the same place
     * on each.
     */
    void translate(float x, float y) {
        if (bNoDisplay==false) display.translate(x, y);
        buffer.translate(x, y);
    }

    public Graphics2D getBuffer() {
        return buffer;
    }

    public Graphics2D getDisplay() {
        // Falls back to the buffer when there is no display, so callers always get the target that
        // is really drawn on.
        return (bNoDisplay)?buffer:display;
    }
    public void setBuffer(Graphics2D pGraphics2D){
        this.buffer=pGraphics2D;
    }

    /**
     * Replaces the target that the flag marks as active.
     */
    public void setDisplayOrIFNoDisplaySetBuffer(Graphics2D pGraphics2D) {
        if (bNoDisplay==true){
            this.buffer=pGraphics2D;
        }
        else this.display=pGraphics2D;
    }
}
