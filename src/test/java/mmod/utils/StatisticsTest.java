/*
 * Checks the statistics class and the static MMStatistics methods against one hand-computed
 * sample, and checks two distribution helpers. Each moment test passes nine values with a count of
 * eight, so the trailing 100 shows that only the first N elements are used. The shared constants
 * above hold the expected variance and standard deviation.
 */
package mmod.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StatisticsTest
{

    // {2,4,4,4,5,5,7,9}: mean 5, squared deviations sum to 32, sample variance 32/7.
    private static final double VARIANCE = 32.0 / 7.0;
    private static final double STDDEV = Math.sqrt(VARIANCE);

    @Test
    public void statisticsGivesSampleMomentsForDoublesAndInts()
    {
        // The count 8 leaves out the 100; including it would raise the mean to about 15.6.
        statistics lDouble = new statistics(new double[]{2, 4, 4, 4, 5, 5, 7, 9, 100}, 8);
        statistics lInt = new statistics(new int[]{2, 4, 4, 4, 5, 5, 7, 9, 100}, 8);
        // Both constructors must yield identical fields, so one loop checks the double and int
        // inputs.
        for (statistics lStats : new statistics[]{lDouble, lInt})
        {
            assertEquals(5.0, lStats.mean, 1e-12);
            assertEquals(VARIANCE, lStats.variance, 1e-12);
            assertEquals(STDDEV, lStats.stddev, 1e-12);
            assertEquals(STDDEV / 5.0, lStats.coefVar, 1e-12);
        }
    }

    @Test
    public void mmStatisticsStaticsGiveSampleMoments()
    {
        float[] lfaSample = {2, 4, 4, 4, 5, 5, 7, 9, 100};
        assertEquals(5.0f, MMStatistics.Mean(lfaSample, 8), 1e-5f);
        // Float results are compared with wider tolerances than the double-based checks above.
        assertEquals((float) VARIANCE, MMStatistics.Variance(lfaSample, 8), 1e-4f);
        assertEquals((float) STDDEV, MMStatistics.StdDev(lfaSample, 8), 1e-4f);
        assertEquals((float) (STDDEV / 5.0), MMStatistics.CoefVar(lfaSample, 8), 1e-5f);
    }

    @Test
    public void probabilityDistributionIsShareOfEachValueAmongFirstN()
    {
        // 7 lies past NumElements, so it neither counts nor widens the result.
        assertArrayEquals(new float[]{0f, 2f / 3f, 0f, 1f / 3f},
            MMStatistics.probabilityDistribution(new int[]{1, 3, 1, 7}, 3), 1e-6f);
        // An empty input with a zero count yields null rather than an empty array.
        assertNull(MMStatistics.probabilityDistribution(new int[0], 0));
    }

    @Test
    public void binnedDistributionDropsNonPositivesAndLastBinTakesOverflow()
    {
        // Max 10, 4 bins: binsize 2, centres 1,3,5,7; {1} {2,3} {4,5} {6..10}; 0 and -3 ignored.
        float[][] lfaaResult = MMStatistics.binnedProbabilityDistribution(
            new int[]{1, 2, 3, 4, 5, 0, 6, 7, -3, 8, 9, 10}, 12, 4);
        assertArrayEquals(new float[]{1f, 3f, 5f, 7f}, lfaaResult[0], 1e-6f);
        // The shares are bin counts over the ten positive values: 1, 2, 2 and 5 out of 10.
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.2f, 0.5f}, lfaaResult[1], 1e-6f);

        // Max 3 is below 10 bins: bin count capped at 3, binsize 1.
        assertArrayEquals(new float[]{0.5f, 1.5f, 2.5f},
            MMStatistics.binnedProbabilityDistribution(new int[]{1, 2, 3}, 3, 10)[0], 1e-6f);
        // With no positive values there is nothing to bin, and null is returned.
        assertNull(MMStatistics.binnedProbabilityDistribution(new int[]{0, -1}, 2, 4));
    }
}
