/*
 * Static painting helpers that set rendering hints on the shared g2D context and build colours and
 * gradient paints for it. setPaintStuff and setRendering replace g2D's hints and then call
 * setStroke; newFatGrad and gradcolours install a paint or colour straight onto g2D, so they
 * affect whatever is drawn next. gradcolours starts from g2D's current colour, so successive calls
 * build on the previous result, except on iteration 1, which restarts from foregroundcolour. The
 * ovalGradient pair only return a RadialGradientPaint for the caller to install.
 */
package FG;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

public class Beautify
extends FractalFeatures
{

	/**
	 * Antialiasing is switched off while the other quality hints are on; setRenderingHints
	 * replaces g2D's whole hint set, so hints from an earlier setRendering call are not kept. The
	 * result is always true.
	 */
	public static boolean setPaintStuff() {

		RenderingHints lrhQuality = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		lrhQuality.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		lrhQuality.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		lrhQuality.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		lrhQuality.put(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_NORMALIZE);
		lrhQuality.put(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);

		g2D.setRenderingHints(lrhQuality);

		setStroke();

		return true ;
	}

	public static void newFatGrad(final float pfSize, final int piX, final int piY,
			final boolean pbRadial,Color pColorStart, Color pColorEnd)
			{
		// The end point sits size minus 2 away on both axes, falling back to 1 when that is not
		// positive; size 10 at (5,5) runs from (5,5) to (13,13), while size 2 ends at (6,6).
		float lfEndOffset = pfSize-2 > 0 ? pfSize-2 : 1 ;
		// pbRadial is passed as GradientPaint's cyclic flag, so true repeats the colour ramp
		// beyond the end point instead of holding pColorEnd.
		final GradientPaint lGradientPaint =
				new GradientPaint(piX,piY, pColorStart,
						piX + lfEndOffset, piY + lfEndOffset, pColorEnd, pbRadial);

		g2D.setPaint (lGradientPaint);
		// Paint mode makes later drawing overwrite pixels rather than XOR them.
		g2D.setPaintMode();
			}

	public static void setRendering() {
		final RenderingHints lrhQuality = new RenderingHints(
				RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		lrhQuality.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		g2D.setRenderingHints(lrhQuality);
		setStroke();
	}
	static public Random randoms = new Random();
	static public Random rnd = new Random();

	public static Color gradcolours(int piIntensity, final int piThisIter,
			final int piThisBranch, final boolean pbIntense, final int piPaintX
			) {
		Color lColorFV = foregroundcolour ;

		// Channels start from the colour already on g2D, so each call continues from whatever
		// colour was last set.
		int liBlue = g2D.getColor().getBlue();
		int liRed = g2D.getColor().getRed();
		int liGreen = g2D.getColor().getGreen();
		if (piThisIter == 1)
		{
			liBlue = lColorFV.getBlue() ;
			liRed = lColorFV.getRed() ;
			liGreen = lColorFV.getGreen() ;
		} ;
		// Intensity is doubled and then capped; 150 with pbIntense becomes 300 and is clamped to
		// 255. Only the top is clamped, and a negative value makes the Color constructor throw
		// IllegalArgumentException.
		if (pbIntense) piIntensity = piIntensity * 2;

		if (piIntensity > 255) piIntensity = 255;
		// Only one channel set, chosen by piPaintX, is replaced with piIntensity; any other value keeps
		// the starting colour unchanged.
		if (piPaintX == 1)
		{
			lColorFV = new Color(piIntensity, liGreen, liBlue);
		} ;
		if (piPaintX == 2)
		{
			lColorFV =new Color(liRed, piIntensity, liBlue);
		} ;
		if (piPaintX == 3)
		{
			lColorFV =new Color( liRed, liGreen, piIntensity);
		} ;
		if (piPaintX == 4)
		{
			// Codes 4 and 5 replace two channels at once: red and blue for 4, green and blue for
			// 5.
			lColorFV =new Color(piIntensity, liGreen, piIntensity);
		} ;
		if (piPaintX == 5)
		{
			lColorFV =new Color(liRed,  piIntensity, piIntensity);
		} ;
		g2D.setColor(lColorFV);
		return lColorFV ;
	}

	public static Color randomColours()
	{
		Color lPColorNew;
		// A fresh Random is made on each call, separate from the static fields; nextInt(256) gives
		// 0 to 255 for each channel.
		Random rnd = new Random();
		lPColorNew = new Color(rnd.nextInt(256),
				rnd.nextInt(256), rnd.nextInt(256));
		return lPColorNew;
	}

	public static RadialGradientPaint ovalGradient(Shape pShapeSoma,
	        Color pColorCol1,
	        Color pColorCol2
	        )
	{
	    Rectangle2D lRect2DBounds = pShapeSoma.getBounds2D();
	    double ldCentreX = lRect2DBounds.getCenterX();
	    double ldCentreY = lRect2DBounds.getCenterY();
	    Point2D lPt2DCentre = new Point2D.Double(ldCentreX, ldCentreY);
	    double ldWidth = lRect2DBounds.getWidth();
	    double ldHeight = lRect2DBounds.getHeight();
	    // The radius is half the larger side so the gradient reaches the farthest edge; bounds of
	    // 40 by 20 give a radius of 20.
	    float lfRadius = (float) Math.max(ldWidth, ldHeight) / 2.0f;
	    // focus shifted a quarter of the size towards the lower right
	    Point2D lPt2DFocus = new Point2D.Double(ldCentreX + ldWidth / 4.0,
                ldCentreY + ldHeight / 4.0);
	    // The first colour holds out to half the radius and blends into the second at the edge,
	    // and NO_CYCLE keeps the second colour beyond it. For bounds at (0,0) sized 40 by 20, the
	    // centre is (20,10) and the focus (30,15).
	    float[] lfaDist = {0.5f, 1.0f};
	    Color[] laColors = {pColorCol1, pColorCol2};

	    RadialGradientPaint lRadialGradientPaint = new
	            RadialGradientPaint(
	                lPt2DCentre,
	                lfRadius,
	                lPt2DFocus,
	                lfaDist,
	                laColors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	    return lRadialGradientPaint;
	}

	public static RadialGradientPaint ovalGradient(Shape pShapeSoma,
	        Color pCol1,
	        Color pCol2,
	        boolean pbFocusInCentre )
	{
	    // False hands over to the off-centre version; true leaves out the focus argument, so the
	    // focus falls on the centre.
	    if (!pbFocusInCentre) return ovalGradient(pShapeSoma, pCol1, pCol2);
	    Rectangle2D lRect2DBounds = pShapeSoma.getBounds2D();
	    double ldCentreX = lRect2DBounds.getCenterX();
	    double ldCentreY = lRect2DBounds.getCenterY();
	    Point2D lPt2DCentre = new Point2D.Double(ldCentreX, ldCentreY);
	    double ldWidth = lRect2DBounds.getWidth();
	    double ldHeight = lRect2DBounds.getHeight();
	    float lfRadius = (float) Math.max(ldWidth, ldHeight) / 2.0f;
	    float[] lfaDist = {0.5f, 1.0f};
	    Color[] laColors = {pCol1, pCol2};

	    RadialGradientPaint lRadialGradientPaint = new
	            RadialGradientPaint(
	                lPt2DCentre,
	                lfRadius,
	                lfaDist,
	                laColors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	    return lRadialGradientPaint;
	}
} ;
