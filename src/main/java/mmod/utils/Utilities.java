package mmod.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Random;

import FG.Beautify;
import mmod.make.Angle;
import mmod.make.FPt;

/**
 * Helpers shared by the cell generator and the file filters: file extensions, colours, shapes,
 * highlighting and the step formulas of the theta and step methods.
 */
public class Utilities
{
    public static final int[] IA_TERMINAL_TYPES = {1, 2, 4};
    public static final float[] FRACTIONS_2_8 = {0.2f, 0.8f};
    public static final Color white178 = new Color(255, 255, 255, 178);
    public static final Color black178 = new Color(0, 0, 0, 178);
    public static final Color black0 = new Color(0, 0, 0, 0);
    public static final Color[] whiteToBlack178 = {white178, black178};
    public static final BasicStroke skinnyStroke = new BasicStroke(0.5f);
    static Random rnd = new Random();

    public Paint shaderPaint;

    /** @return the text after the last dot of the file's name, or null when it has none. */
    public static String getExtension(File pFile)
    {
        String lsName = pFile.getName();
        int liDot = lsName.lastIndexOf('.');
        return liDot < 0 ? null : lsName.substring(liDot + 1);
    }

    public static Color randomColours(int piAlpha)
    {
        return new Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256), piAlpha);
    }

    /** @return +1 or -1 at random */
    public static int plusOrMinus()
    {
        return rnd.nextBoolean() ? 1 : -1;
    }

    public static boolean anyPassedValueEqualsTestValue(int[] piaValues, int piTest)
    {
        for (int liValue : piaValues)
        {
            if (liValue == piTest)
            {
                return true;
            }
        }
        return false;
    }

    /** @return a triangle pointing up, in the box of that size whose top left corner is x, y */
    public static Shape makeTriangle(int piX, int piY, int piSize)
    {
        return new Polygon(new int[] {piX, piX + piSize / 2, piX + piSize},
                new int[] {piY + piSize, piY, piY + piSize}, 3);
    }

    /**
     * Fills the shape with a gradient from the foreground to the gradient colour, each with its
     * alpha, unless only an outline is asked; outlines it when asked; leaves paint and stroke as
     * they were. Null stroke, outline colour or fill paint take the current stroke, the foreground
     * colour and the gradient.
     */
    public static void highlightElement(boolean pbFocusInCentre, Graphics2D pG2D, Shape pShape, Stroke pOutlineStroke,
            Color pColorFore, int piAlphaFore, Color pColorGrad, int piAlphaGrad,
            boolean pbOutline, boolean pbFill, Color pOutlineColour, Paint pFillPaint, boolean pbOutlineOnly)
    {
        Paint lCachedPaint = pG2D.getPaint();
        Stroke lCachedStroke = pG2D.getStroke();
        Color lColorFore = new Color(pColorFore.getRed(), pColorFore.getGreen(), pColorFore.getBlue(), piAlphaFore);
        Color lColorGrad = new Color(pColorGrad.getRed(), pColorGrad.getGreen(), pColorGrad.getBlue(), piAlphaGrad);
        Rectangle2D lBounds = pShape.getBounds2D();
        // A shape whose bounds are a single point has no area to fill and no radius for a gradient.
        if (!pbOutlineOnly && (pbFill || !pbOutline) && (lBounds.getWidth() > 0 || lBounds.getHeight() > 0))
        {
            pG2D.setPaint(pFillPaint != null ? pFillPaint : Beautify.ovalGradient(pShape, lColorFore, lColorGrad, pbFocusInCentre));
            pG2D.fill(pShape);
        }
        if (pbOutline || pbOutlineOnly)
        {
            if (pOutlineStroke != null)
            {
                pG2D.setStroke(pOutlineStroke);
            }
            pG2D.setPaint(pOutlineColour != null ? pOutlineColour : lColorFore);
            pG2D.draw(pShape);
        }
        pG2D.setPaint(lCachedPaint);
        pG2D.setStroke(lCachedStroke);
    }

    /** Theta method: x = p.x + c[0]·x for the angle c[3]+c[4]. */
    public static float xFromThetaMethod(Angle[] paCoefficients, FPt pLastPt)
    {
        return (float) (pLastPt.x + paCoefficients[0].degrees()
                * FPt.xForThetaInJavaSpace(paCoefficients[3].degrees() + paCoefficients[4].degrees()));
    }

    /** Theta method: y = p.y + c[1]·y for the angle c[6]+c[7]. */
    public static float yFromThetaMethod(Angle[] paCoefficients, FPt pLastPt)
    {
        return (float) (pLastPt.y + paCoefficients[1].degrees()
                * FPt.yForThetaInJavaSpace(paCoefficients[6].degrees() + paCoefficients[7].degrees()));
    }

    /** Step method: x = p.x + c[5]·(c[0]+c[4]). */
    public static float xFromStepMethod(Angle[] paCoefficients, FPt pLastPt)
    {
        return (float) (pLastPt.x + paCoefficients[5].degrees() * (paCoefficients[0].degrees() + paCoefficients[4].degrees()));
    }

    /** Step method: y = p.y + c[8]·(c[1]+c[7]). */
    public static float yFromStepMethod(Angle[] paCoefficients, FPt pLastPt)
    {
        return (float) (pLastPt.y + paCoefficients[8].degrees() * (paCoefficients[1].degrees() + paCoefficients[7].degrees()));
    }
}
