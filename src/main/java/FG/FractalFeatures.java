package FG;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The drawing state Beautify paints with: the graphics, the foreground colour and the stroke width.
 */
public class FractalFeatures
{
	public static Graphics2D g2D;
	public static Color foregroundcolour = Color.white;
	public static float strokewidth = 1;

	public static void setStroke() {
		// g2D must be set before this call. The new stroke uses whatever strokewidth holds at the
		// moment of the call.
		g2D.setStroke(new BasicStroke(strokewidth));
	}
}
