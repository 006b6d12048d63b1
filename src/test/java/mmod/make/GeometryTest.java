/*
 * Checks the FPt angle and unit-step helpers and Angle.range. Java2D screen space has y growing
 * downward, so the screen-angle helper measures counterclockwise as seen on screen, while
 * degreesForPt puts positive y at 90 degrees. The unit steps give the cosine and the negated sine.
 */
package mmod.make;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest
{

    /**
     * Tolerance for values that pass through trigonometry; axis cases compare with zero tolerance
     * instead.
     */
    private static final double TOL = 1e-4;

    private static double angleTo(double pdDx, double pdDy)
    {
        // A start off the origin, so mixing up start and end shows.
        return FPt.angleInDegreesInRadialJava2DSpace(new FPt(3, 3), new FPt(3 + pdDx, 3 + pdDy));
    }

    @Test
    public void angleRunsCounterclockwiseOnScreenInEveryQuadrantAndAxis()
    {
        // Not 45 degrees, so 180-a cannot pass for 90+a.
        double ldAcute = Math.toDegrees(Math.atan(0.5));
        // Screen offset (2,-1) points up and to the right at atan(0.5), about 26.57 degrees. Each
        // later line mirrors it into the next quadrant going counterclockwise.
        assertEquals(ldAcute, angleTo(2, -1), TOL);
        assertEquals(180 - ldAcute, angleTo(-2, -1), TOL);
        assertEquals(180 + ldAcute, angleTo(-2, 1), TOL);
        assertEquals(360 - ldAcute, angleTo(2, 1), TOL);
        // Negative dy is upward on screen, so straight up is 90 and straight down is 270.
        assertEquals(90, angleTo(0, -1), 0);
        assertEquals(270, angleTo(0, 1), 0);
        assertEquals(0, angleTo(1, 0), 0);
        assertEquals(180, angleTo(-1, 0), 0);
    }

    @Test
    public void degreesForPtKeepsEachQuadrantWithPositiveYAt90()
    {
        double ldAcute = Math.toDegrees(Math.atan(0.5));
        // Here (2,1), with positive y, lies in the first quadrant, the opposite of the
        // screen-angle case.
        assertEquals(ldAcute, FPt.degreesForPt(new FPt(2, 1)).degrees(), TOL);
        assertEquals(180 - ldAcute, FPt.degreesForPt(new FPt(-2, 1)).degrees(), TOL);
        assertEquals(180 + ldAcute, FPt.degreesForPt(new FPt(-2, -1)).degrees(), TOL);
        assertEquals(360 - ldAcute, FPt.degreesForPt(new FPt(2, -1)).degrees(), TOL);
    }

    @Test
    public void unitMoveIsExactOnAxesAndFoldsNegativeAngles()
    {
        // Exact comparison: on the axes, the results must be exactly 0 and ±1, not a near-zero
        // remainder.
        assertEquals(0, FPt.xForThetaInJavaSpace(90), 0);
        assertEquals(-1, FPt.yForThetaInJavaSpace(90), 0);
        assertEquals(0, FPt.xForThetaInJavaSpace(-90), 0);
        assertEquals(1, FPt.yForThetaInJavaSpace(-90), 0);
        // One angle per quadrant; -30 folds to 330. Screen y is the negated sine.
        double[] ldaDegrees = {30, 150, 210, -30};
        for (double ld : ldaDegrees)
        {
            assertEquals("x " + ld, Math.cos(Math.toRadians(ld)), FPt.xForThetaInJavaSpace(ld), TOL);
            assertEquals("y " + ld, -Math.sin(Math.toRadians(ld)), FPt.yForThetaInJavaSpace(ld), TOL);
        }
    }

    private static double[] degrees(Angle[] paAngles)
    {
        double[] lda = new double[paAngles.length];
        for (int i = 0; i < lda.length; i++)
        {
            lda[i] = paAngles[i].degrees();
        }
        return lda;
    }

    @Test
    public void rangeGivesPlusThenMinusThenAnEvenSpread()
    {
        Angle lAngle = new Angle(0, "degrees");
        // These values give a range of 80 to 120. One value yields the upper end, 120; two yield
        // upper then lower; three spread evenly from lower to upper: 80, 100, 120.
        lAngle.setPlusAndMinus(100, 20);
        assertEquals(120, degrees(lAngle.range(1))[0], 0);
        double[] ldaTwo = degrees(lAngle.range(2));
        assertEquals(2, ldaTwo.length);
        assertEquals(120, ldaTwo[0], 0);
        assertEquals(80, ldaTwo[1], 0);
        double[] ldaThree = degrees(lAngle.range(3));
        assertEquals(3, ldaThree.length);
        assertEquals(80, ldaThree[0], TOL);
        assertEquals(100, ldaThree[1], TOL);
        assertEquals(120, ldaThree[2], TOL);
    }
}
