/*
 * Checks Beautify's colour, paint-setup and radial-gradient helpers against the static
 * FractalFeatures graphics state they read and write. setUp saves the current graphics, foreground
 * colour and stroke width, then installs a fresh offscreen graphics and a known foreground
 * (10,20,30). tearDown puts the saved values back so other classes see FractalFeatures unchanged.
 */
package FG;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BeautifyTest
{
	/**
	 * Copies of the static FractalFeatures fields that the tests overwrite, kept only so tearDown
	 * can restore them.
	 */
	private java.awt.Graphics2D lG2D;
	private Color lColorFore;
	private float lfStroke;
	private static final Color START = new Color(100, 110, 120);

	@Before
	public void setUp() {
		lG2D = FractalFeatures.g2D;
		lColorFore = FractalFeatures.foregroundcolour;
		lfStroke = FractalFeatures.strokewidth;
		// An offscreen image gives a real Graphics2D without a screen; no test reads its pixels.
		FractalFeatures.g2D = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FractalFeatures.foregroundcolour = new Color(10, 20, 30);
	}

	@After
	public void tearDown() {
		FractalFeatures.foregroundcolour = lColorFore;
		FractalFeatures.strokewidth = lfStroke;
		FractalFeatures.g2D = lG2D;
	}

	private Color grad(int piFA, int piIter, boolean pbIntense, int piMode) {
		// The current colour is reset to START before every call, so the colour that later
		// iterations start from is always known; the third argument is 0 in every call here.
		FractalFeatures.g2D.setColor(START);
		return Beautify.gradcolours(piFA, piIter, 0, pbIntense, piMode);
	}

	@Test
	public void gradcoloursStartsFromForegroundThenCurrentAndSetsG2D() {
		// On iteration 1, the colour starts from the foreground (10,20,30), and mode 1 puts the
		// passed 50 into red, giving (50,20,30), which also becomes the graphics colour. Mode 9
		// changes nothing. From iteration 2 onward, the colour starts from the current colour
		// START instead, giving (50,110,120).
		assertEquals(new Color(50, 20, 30), grad(50, 1, false, 1));
		assertEquals(new Color(50, 20, 30), FractalFeatures.g2D.getColor());
		assertEquals(new Color(10, 20, 30), grad(50, 1, false, 9));
		assertEquals(new Color(50, 110, 120), grad(50, 2, false, 1));
	}

	@Test
	public void gradcoloursModesReplaceTheirChannels() {
		// Starting from START (100,110,120), mode 2 replaces green, 3 replaces blue, 4 replaces
		// red and blue, and 5 replaces green and blue, each with 50.
		assertEquals(new Color(100, 50, 120), grad(50, 2, false, 2));
		assertEquals(new Color(100, 110, 50), grad(50, 2, false, 3));
		assertEquals(new Color(50, 110, 50), grad(50, 2, false, 4));
		assertEquals(new Color(100, 50, 50), grad(50, 2, false, 5));
	}

	@Test
	public void gradcoloursIntenseDoublesAndClamps() {
		// Intense doubles the value: 100 becomes 200, and 200 would become 400 but is clamped to
		// 255.
		assertEquals(200, grad(100, 1, true, 1).getRed());
		assertEquals(255, grad(200, 1, true, 1).getRed());
	}

	@Test
	public void setPaintStuffSetsHintsAndStroke() {
		// A width other than BasicStroke's default of 1, so the stroke check cannot pass by
		// accident.
		FractalFeatures.strokewidth = 3.5f;
		assertTrue(Beautify.setPaintStuff());
		assertEquals(RenderingHints.VALUE_RENDER_QUALITY,
				FractalFeatures.g2D.getRenderingHint(RenderingHints.KEY_RENDERING));
		assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF,
				FractalFeatures.g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		assertEquals(3.5f, ((BasicStroke) FractalFeatures.g2D.getStroke()).getLineWidth(), 0f);
	}

	@Test
	public void ovalGradientCentreRadiusAndFocus() {
		Rectangle2D lShape = new Rectangle2D.Double(10, 20, 40, 20);
		// The rectangle spans x 10 to 50 and y 20 to 40, so its centre is (30,30) and the radius
		// is 20, half the wider side. The focus (40,35) is offset from the centre by a quarter of
		// the width and height. The three-argument form and false both give that offset focus;
		// true puts the focus on the centre.
		RadialGradientPaint lPaint = Beautify.ovalGradient(lShape, Color.red, Color.blue);
		assertEquals(new Point2D.Double(30, 30), lPaint.getCenterPoint());
		assertEquals(20f, lPaint.getRadius(), 0f);
		assertEquals(new Point2D.Double(40, 35), lPaint.getFocusPoint());
		assertEquals(new Point2D.Double(40, 35),
				Beautify.ovalGradient(lShape, Color.red, Color.blue, false).getFocusPoint());
		assertEquals(new Point2D.Double(30, 30),
				Beautify.ovalGradient(lShape, Color.red, Color.blue, true).getFocusPoint());
	}
}
