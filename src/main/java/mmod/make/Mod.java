package mmod.make;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * One drawing element as it is laid down and stored: the shape, its centre and width, the stroke,
 * paint and alpha it was drawn with, and the layer it is drawn on later.
 */
public class Mod {

    public Point2D centre;
    public double width;
    public String sDrawingLayer;
    public String sParentsActualLayer;
    public Stroke stroke;
    public Paint fillPaint;
    public int alpha;
    public boolean bFirstHalf;
    public boolean bIsBouton;
    private Shape mod;

    public Mod(String psType, String psParentsRelativePosition) {
        // Only the second argument is kept, as the parent's actual layer.
        sParentsActualLayer = psParentsRelativePosition;
    }

    /** Also sets the centre and width from the shape's bounds; null leaves no shape. */
    public void setMod(Shape pShape) {
        mod = pShape;
        if (pShape == null) {
            return;
        }
        Rectangle2D lBounds = pShape.getBounds2D();
        // The centre and width come from the bounding box, not the shape's outline. A null shape
        // leaves the earlier centre and width as they were.
        centre = new Point2D.Double(lBounds.getCenterX(), lBounds.getCenterY());
        width = lBounds.getWidth();
    }

    public Shape getMod() {
        return mod;
    }

    public boolean hasNoMod() {
        return mod == null;
    }

    public Mod copy() {
        Mod lMod = new Mod(null, sParentsActualLayer);
        // The copy shares the shape, stroke and paint objects. Only the centre is cloned, so
        // changing the copy's centre leaves the original's alone.
        lMod.mod = mod;
        lMod.centre = centre == null ? null : (Point2D) centre.clone();
        lMod.width = width;
        lMod.sDrawingLayer = sDrawingLayer;
        lMod.stroke = stroke;
        lMod.fillPaint = fillPaint;
        lMod.alpha = alpha;
        lMod.bFirstHalf = bFirstHalf;
        lMod.bIsBouton = bIsBouton;
        return lMod;
    }
}
