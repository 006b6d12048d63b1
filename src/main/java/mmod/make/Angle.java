package mmod.make;

import java.util.Random;

/**
 * An angle kept in degrees. It also holds the coefficients of a rate matrix column, and after
 * setPlusAndMinus the pair of angles either side of a heading that the sprouts of a cluster take.
 */
public class Angle {

    static final double TOLERANCE = 0.000001;
    static Random rnd = new Random();

    public double dAngleInDegrees;
    public double dCumulativeAngle = 0;
    /** The other side of the heading, kept by setPlusAndMinus. */
    private double dMinusAngleInDegrees;

    /** A random angle in [0,360). */
    public Angle() {
        this(randomAngleInDegrees(), "degrees");
    }

    /** @param psUnit "degrees" or "rads" */
    public Angle(double pdAngle, String psUnit) {
        // Only the exact text "rads" converts. Any other unit, null included, is taken as degrees.
        dAngleInDegrees = "rads".equals(psUnit) ? Math.toDegrees(pdAngle) : pdAngle;
        // The minus side starts equal to the angle, so range(2) before any setPlusAndMinus gives
        // two equal angles.
        dMinusAngleInDegrees = dAngleInDegrees;
    }

    public Angle(Angle pAngle) {
        dAngleInDegrees = pAngle.dAngleInDegrees;
        // A copy keeps the cumulative angle and the minus side as well as the angle.
        dCumulativeAngle = pAngle.dCumulativeAngle;
        dMinusAngleInDegrees = pAngle.dMinusAngleInDegrees;
    }

    public double degrees() {
        return dAngleInDegrees;
    }

    public double rads() {
        return Math.toRadians(dAngleInDegrees);
    }

    public void reverse() {
        dAngleInDegrees = -dAngleInDegrees;
    }

    public void randomizeBetween0And1() {
        // The value lies in [0,1) and is stored as degrees. It is a coefficient, not a turn.
        dAngleInDegrees = rnd.nextDouble();
    }

    public void incrementCumulativeAngle(double pdDegrees) {
        dCumulativeAngle += pdDegrees;
    }

    /** The angle becomes current + add, and current - add is kept for range. */
    public void setPlusAndMinus(double pdCurrent, double pdAdd) {
        // Example: a heading of 50 with 30 added gives a plus angle of 80 and a minus angle of 20.
        dAngleInDegrees = pdCurrent + pdAdd;
        dMinusAngleInDegrees = pdCurrent - pdAdd;
    }

    /**
     * @return the angles of piSprouts sprouts: the plus angle for 1, plus and minus for 2, and
     * for more, evenly spread from minus to plus.
     */
    public Angle[] range(int piSprouts) {
        if (piSprouts == 1) {
            return new Angle[] {new Angle(dAngleInDegrees, "degrees")};
        }
        if (piSprouts == 2) {
            return new Angle[] {new Angle(dAngleInDegrees, "degrees"), new Angle(dMinusAngleInDegrees, "degrees")};
        }
        Angle[] laRange = new Angle[piSprouts];
        for (int i = 0; i < piSprouts; i++) {
            // The angles are spaced evenly from minus to plus, both ends included. Example: minus
            // 20, plus 80 and 4 sprouts give 20, 40, 60, 80. With 0 sprouts the array is empty; a
            // negative count throws.
            laRange[i] = new Angle(dMinusAngleInDegrees + i * (dAngleInDegrees - dMinusAngleInDegrees) / (piSprouts - 1), "degrees");
        }
        return laRange;
    }

    public static boolean equalsZero(double pd) {
        // The comparisons use an absolute tolerance of 0.000001. No wrap is applied, so 0 and 360
        // do not count as equal.
        return Math.abs(pd) < TOLERANCE;
    }

    public static boolean equals90(double pd) {
        return equalsZero(pd - 90);
    }

    public static boolean equals180(double pd) {
        return equalsZero(pd - 180);
    }

    public static boolean equals270(double pd) {
        return equalsZero(pd - 270);
    }

    public static boolean equals360(double pd) {
        return equalsZero(pd - 360);
    }

    /** @return a random angle in [0,360) */
    public static double randomAngleInDegrees() {
        // The value lies in [0,360), so it can be 0 but never 360.
        return rnd.nextDouble() * 360;
    }

    public static Angle[] newArray(int piLength, double pdDegrees) {
        Angle[] laAngles = new Angle[piLength];
        for (int i = 0; i < piLength; i++) {
            laAngles[i] = new Angle(pdDegrees, "degrees");
        }
        return laAngles;
    }

    public static void printArray(Angle[] paAngles) {
        for (int i = 0; i < paAngles.length; i++) {
            System.out.println(i + ": " + paAngles[i]);
        }
    }

    @Override
    public String toString() {
        return dAngleInDegrees + " degrees";
    }
}
