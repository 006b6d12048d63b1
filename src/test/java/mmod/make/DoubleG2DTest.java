/*
 * Checks that DoubleG2D sends each drawing call to both a display and a buffer Graphics2D. With
 * bNoDisplay set before the graphics are supplied, it must draw only to the buffer and leave the
 * display null.
 */
package mmod.make;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DoubleG2DTest
{

    private static BufferedImage newImage()
    {
        // TYPE_INT_RGB pixels start at zero, so any pixel left untouched reads as Color.BLACK.
        return new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    }

    @Test
    public void fillReachesDisplayAndBuffer()
    {
        BufferedImage lDisplay = newImage();
        BufferedImage lBuffer = newImage();
        DoubleG2D lG2d = new DoubleG2D(lDisplay.createGraphics(), lBuffer.createGraphics());
        lG2d.setColor(Color.RED);
        lG2d.fill(new Rectangle(0, 0, 2, 2));
        assertEquals(Color.RED.getRGB(), lDisplay.getRGB(1, 1));
        assertEquals(Color.RED.getRGB(), lBuffer.getRGB(1, 1));
        // A pixel outside the filled 2×2 square stays black, which shows the fill did not cover
        // the whole buffer.
        assertEquals(Color.BLACK.getRGB(), lBuffer.getRGB(3, 3));
    }

    @Test
    public void noDisplayDrawsOnlyBufferAndNeverTouchesNullDisplay()
    {
        BufferedImage lBuffer = newImage();
        DoubleG2D lG2d = new DoubleG2D();
        // Set before the graphics go in, so the setter routes to the buffer; display stays null.
        lG2d.bNoDisplay = true;
        lG2d.setDisplayOrIFNoDisplaySetBuffer(lBuffer.createGraphics());
        lG2d.setColor(Color.GREEN);
        lG2d.fill(new Rectangle(0, 0, 2, 2));
        assertEquals(Color.GREEN.getRGB(), lBuffer.getRGB(1, 1));
    }
}
