/*
 * Descriptive statistics over the first n entries of int or float arrays. The constructors fill
 * the public mean, variance, stddev and coefVar fields through CalculateUsingInternalVariables,
 * while the static Mean, Variance, StdDev and CoefVar helpers each rerun Calc and pick one slot of
 * its result. Other static methods turn integer samples into exact-value probabilities indexed by
 * value, sparse value/probability pairs, exact counts with growing bins, or binned probabilities
 * with bin centres. Static methods share no state and read only their arguments.
 */
package mmod.utils;

import java.util.Iterator;
import java.util.Map;

public class MMStatistics
{
    public static void main(String[] args)
    {
    }

    /**
     * Results of the last CalculateUsingInternalVariables call; all stay 0 after the no-argument
     * constructor.
     */
    public float stddev = 0;
    public float coefVar = 0;
    public float variance = 0;
    public float mean = 0;

    public MMStatistics()
    {
    }

    /**
     * Sums the first NUM entries, so NUM must not exceed the array length, and passes the sum on
     * so the next pass only needs squares.
     */
    public MMStatistics(float[] XArray, int NUM)
    {
        float smx = 0.f;
        for (int i = 0; i < NUM; i++)
        {
            smx += XArray[i];
        }
        CalculateUsingInternalVariables(XArray, smx, NUM);
    }

    public MMStatistics(int[] xint, int NUM)
    {
        // Widens the ints to float so the shared calculation can run on them, gathering the sum in
        // the same pass.
        float[] Xfloat = new float[NUM];
        float sumx = 0.f;
        for (int i = 0; i < NUM; i++)
        {
            Xfloat[i] = xint[i];
            sumx += Xfloat[i];
        }
        CalculateUsingInternalVariables(Xfloat, sumx, NUM);
    }

    /**
     * Sample variance by the shortcut (sum of squares minus sum squared over N) divided by N-1, so
     * SUMX must be the sum of the same num entries. Example x={2,4,6}: SUMX 12, squares 56,
     * (56-48)/2 = 4, stddev 2, mean 4, coefVar 0.5. Float division never throws: num of 1 gives
     * 0/0, so variance and stddev become NaN, and a zero mean makes coefVar infinite or NaN.
     */
    public void CalculateUsingInternalVariables(float[] x, float SUMX, int num)
    {
        float sumxsq = 0.f;
        float N = num;
        for (int i = 0; i < num; i++)
        {
            sumxsq += x[i] * x[i];
        }
        variance = (sumxsq - SUMX * SUMX / N) / (N - 1);
        stddev = (float) Math.sqrt(variance);
        mean = SUMX / N;
        coefVar = stddev / mean;
    }

    /**
     * Each of these four wrappers recomputes the full Calc result, so calling several of them
     * repeats the pass over x.
     */
    public static float StdDev(float[] x, int n)
    {
        float[] LV = Calc(x, n);
        return LV[1];
    }

    public static float CoefVar(float[] x, int n)
    {
        float[] LV = Calc(x, n);
        return LV[3];
    }

    public static float Mean(float[] x, int n)
    {
        float[] LV = Calc(x, n);
        return LV[2];
    }

    public static float Variance(float[] x, int n)
    {
        float[] LV = Calc(x, n);
        return LV[0];
    }

    /**
     * Returns {variance, stddev, mean, coefVar} in that slot order, which the four wrappers index
     * into; the formulas and NaN cases match CalculateUsingInternalVariables.
     */
    static float[] Calc(float[] M, int n)
    {
        float SumMsq = 0;
        float SumM = 0;
        float N = n;
        for (int i = 0; i < n; i++)
        {
            SumM += M[i];
            SumMsq += M[i] * M[i];
        }
        float[] vals =
        {
            0.f, 0.f, 0.f, 0.f
        };

        float Variance = (SumMsq - SumM * SumM / N) / (N - 1);
        vals[0] = Variance;
        float Stddev = (float) Math.sqrt(Variance);
        vals[1] = Stddev;
        float Mean = SumM / N;
        vals[2] = Mean;
        float CoefVar = Stddev / Mean;
        vals[3] = CoefVar;
        return vals;
    }

    /**
     * Scales each of the first NumElements values by their total, e.g. {1,3} becomes {0.25,0.75};
     * a zero total gives infinities or NaN instead of an exception.
     */
    public static float[] MeanProbArray(int[] array, int NumElements)
    {
        float sum = SumArray(array, NumElements);
        float[] N = new float[NumElements];
        for (int i = 0; i < NumElements; i++)
        {
            N[i] = array[i] / sum;
        }
        return N;
    }

    public static float[] OldprobabilityDistribution(int[] array, int NumElements)
    {
        float[] probabilitydistribution = null;
        if (array.length > 0)
        {
            int BiggestNumber = array[0];
            for (int i = 0; i < NumElements; i++)
            {
                BiggestNumber = Math.max(BiggestNumber, array[i]);
            }
            probabilitydistribution = new float[BiggestNumber + 1];
            for (int i = 0; i < probabilitydistribution.length; i++)
            {
                probabilitydistribution[i] = 0.f;
            }

            for (int a = 0; a < NumElements; a++)
            {
                float counter = 0.f;
                for (int i = 0; i < NumElements; i++)
                {
                    if (array[a] == array[i])
                    {
                        counter++;
                    }
                }
                probabilitydistribution[array[a]] = counter;
            }

            for (int i = 0; i < probabilitydistribution.length; i++)
            {
                probabilitydistribution[i] /= NumElements;
            }
        }
        return probabilitydistribution;
    }

    /**
     * Each slot index is a value and holds the fraction of the first NumElements entries equal to
     * it, so values must be non-negative and the result has max+1 slots. Example {1,1,3}: {0,
     * 0.667, 0, 0.333}. Null comes back only for an empty array, since the guard checks
     * array.length, not NumElements.
     */
    public static float[] probabilityDistribution(int[] array, int NumElements)
    {
        float[] probabilitydistribution = null;
        if (array.length > 0)
        {
            int BiggestNumber = array[0];
            for (int i = 0; i < NumElements; i++)
            {
                BiggestNumber = Math.max(BiggestNumber, array[i]);
            }
            probabilitydistribution = new float[BiggestNumber + 1];
            for (int i = 0; i < probabilitydistribution.length; i++)
            {
                probabilitydistribution[i] = 0.f;
            }

            for (int a = 0; a < NumElements; a++)
            {
                float counter = 0.f;
                for (int i = 0; i < NumElements; i++)
                {
                    if (array[a] == array[i])
                    {
                        counter++;
                    }
                }
                probabilitydistribution[array[a]] = counter;
            }

            for (int i = 0; i < probabilitydistribution.length; i++)
            {
                probabilitydistribution[i] /= NumElements;
            }
        }

        return probabilitydistribution;
    }
    // ************************      Distribution table +  Probability matrix

    public static float[][] MassAndProb(int[] PP, int b)
    {
        // Keeps only values with non-zero probability, in ascending value order; {1,1,3} gives
        // m={1,3} and p={0.667,0.333}, with N and C trimmed to c entries below.
        float[] P = probabilityDistribution(PP, b);
        int c = 0;
        float[] N = new float[P.length];
        int[] C = new int[P.length];
        for (int i = 0; i < P.length; i++)
        {
            if (P[i] != 0)
            {
                N[c] = P[i];
                C[c] = i;
                c++;
            }
        }
        float[] p = new float[c];
        float[] m = new float[c];
        for (int i = 0; i < c; i++)
        {
            m[i] = C[i];
            p[i] = N[i];
        }
        return new float[][]
        {
            m, p
        };
    }

    //Set up frequency distribution table
//*       M    {6 7 9 10}
//*       p   {.4 .2 .3 .1}
    public static float[][] ReadFrequencyTable(Map m)
    {
        // Keys and values must be Integer or the casts throw ClassCastException; pairs share an
        // index in the map's own iteration order, which is ascending only for a sorted map.
        Integer[] KEYS = new Integer[m.size()];
        Integer[] VALUES = new Integer[m.size()];
        int c = 0;
        // KEYS holds the keys, VALUES the values
        for (Iterator i = m.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            KEYS[c] = (Integer) e.getKey();
            VALUES[c] = (Integer) e.getValue();
            c++;
        }
        float[] Keys = new float[c];
        float[] Values = new float[c];
        for (int i = 0; i < m.size(); i++)
        {
            Keys[i] = KEYS[i];
            Values[i] = VALUES[i];
        }
        return new float[][]
        {
            Keys, Values
        };
    }

    /**
     * Treats index i as a value and pATx[i] as its probability, with no N-1 correction and no
     * normalising, so the probabilities should add to 1. Example {0.5,0,0.5}: mean 1, variance 1.
     */
    public float[] FindMeanAndVarianceOfIntegerProbabilityDistribution(float[] pATx, int length)
    {
        float meanP = 0.f;
        for (int i = 0; i < length; i++)
        {
            meanP += i * pATx[i];
        }
        float varianceP = 0.f;
        for (int i = 0; i < length; i++)
        {
            varianceP += (i - meanP) * (i - meanP) * pATx[i];
        }
        float[] v =
        {
            meanP, varianceP
        };
        return v;
    }

    public static float SumArray(int[] array, int Nums)
    {
        float sum = 0.f;
        for (int i = 0; i < Nums; i++)
        {
            sum += array[i];
        }
        return sum;
    }

//calculates the number of elements in each bin
    // bins should be closely spaced.
    //  Bins j = j - 1/2a, j + 1/2a
    public static int[] CountNewElementsUsingBins(int[] array, int[] bins, float halfa, int NUMELEMENTS)
    {
        int[] counts = new int[bins.length];
        for (int i = 0; i < bins.length; i++)
        {
            counts[i] = 0;
        }

        // Each element goes to the first bin a with value below bins[a]+halfa, so bins must be
        // ascending, and assigning a = bins.length ends the scan. The last bin takes everything
        // left, so one bin receives every element. Example bins {2,4,6}, halfa 1: 0 lands in bin
        // 0, 3 in bin 1, 10 in bin 2.
        for (int b = 0; b < NUMELEMENTS; b++)
        {
            for (int a = 0; a < bins.length; a++)
            {

                if (a > bins.length - 2)
                {
                    counts[a]++;
                    a = bins.length;
                }
                else if (array[b] < bins[a] + halfa)
                {
                    counts[a]++;
                    a = bins.length;
                }
            }
        }
        return counts;
    }

    //calculates the number of exact elements that match bins
    // bins should (perhaps) be closely spaced.
    public static int[][] CountExactElements(int[] array, int[] bins)
    {
        int[] counts = new int[bins.length];
        for (int i = 0; i < bins.length; i++)
        {
            counts[i] = 0;
        }

        // A value with no matching bin is appended as a new bin with count 1, so the returned bins
        // can be longer than those passed in while the caller's array stays unchanged. Example
        // bins {5}, array {5,7,5}: counts {2,1}, bins {5,7}.
        for (int b = 0; b < array.length; b++)
        {
            // a reaches bins.length only when no bin matched; setting a past the current length
            // stops the scan after a match or an append.
            for (int a = 0; a <= bins.length; a++)
            {
                if (a == bins.length)
                {
                    int[] temp = new int[bins.length];
                    int[] tempc = new int[bins.length];
                    for (int i = 0; i < temp.length; i++)
                    {
                        temp[i] = bins[i];
                        tempc[i] = counts[i];
                    }
                    //enlarge the array if necessary
                    bins = new int[bins.length + 1];
                    counts = new int[bins.length];
                    //restore the existing values
                    for (int d = 0; d < temp.length; d++)
                    {
                        bins[d] = temp[d];
                    }
                    for (int i = 0; i < temp.length; i++)
                    {
                        bins[i] = temp[i];
                        counts[i] = tempc[i];
                    }
                    bins[bins.length - 1] = array[b];
                    counts[counts.length - 1] = 1;
                    a = bins.length + 1;
                }
                else if (a < bins.length)
                {
                    if (array[b] == bins[a])
                    {
                        counts[a]++;
                        a = bins.length + 1;
                    }
                }
            }
        }
        return new int[][]
        {
            counts, bins
        };
    }

    /**
     *
     * @param array values to distribute
     * @param NumElements number of values of array to use
     * @param bins number of bins; more bins give a finer resolution on the x axis
     * @return bin centres and their probabilities, or null if no value is positive
     */
    public static float[][] binnedProbabilityDistribution(int[] array, int NumElements, int bins)
    {
        // copy array into an float[] ignoring values <= 0
        int count = 0;
        for (int i = 0; i < NumElements; i++)
        {
            if (array[i] > 0)
            {
                count += 1;
            }
        }
        float[] temparray = new float[count];
        int w = 0;
        for (int i = 0; i < NumElements; i++)
        {
            if (array[i] > 0)
            {
                temparray[w] = array[i];
                w++;
            }
        }
        float[][] newarray = null;
        if (temparray == null)
        {
            return null;
        }
        if (temparray.length == 0)
        {
            return null;
        }
        if (count == 0)
        {
            return null;
        }

        // Starting from array[0] still yields the largest positive value, since at least one
        // positive entry exists here.
        float BiggestNumber = array[0];
        for (int i = 0; i < count; i++)
        {   //Find the largest number..
            BiggestNumber = Math.max(BiggestNumber, temparray[i]);
        }


        int binsize;
        // Capping the bin count at the largest value keeps binsize at least 1. Example
        // {1,2,3,4,10} with 5 bins: binsize 2, halfa 1, centres {1,3,5,7,9}.
        if ((int) BiggestNumber < bins)
        {
            bins = (int) BiggestNumber;
        }
        binsize = (int) BiggestNumber / bins;
        if (binsize < 1)
        {
            binsize = 1;
        }
        float halfa = binsize / 2.f;
        float[] BINS = new float[bins];
        BINS[0] = halfa > 0 ? halfa : 1;
        for (int j = 1; j < BINS.length; j++)
        {
            BINS[j] = BINS[j - 1] + binsize;
        }

        // **************************************************************************
        // BIN'S OK at this point. Now count up some bins
        int[] counts = new int[BINS.length];

        // Same first-match rule as CountNewElementsUsingBins, last bin as catch-all: 1 lands in
        // bin 0, 2 and 3 in bin 1, 4 in bin 2, 10 in bin 4, giving {0.2,0.4,0.2,0,0.2}.
        for (int i = 0; i < count; i++)
        {
            for (int b = 0; b < BINS.length; b++)
            {

                if (b > BINS.length - 2)
                {
                    counts[b]++;
                    b = BINS.length;
                }
                else if (temparray[i] < BINS[b] + halfa)
                {
                    counts[b]++;
                    b = BINS.length;
                }
            }
        }

        float[] Prob = new float[counts.length];
        for (int i = 0; i < counts.length; i++)
        {
            // Divides by count, the number of positive values, so dropped entries do not lower the
            // probabilities.
            Prob[i] = (float) counts[i] / count;
        }

        newarray = new float[2][BINS.length];
        for (int i = 0; i < BINS.length; i++)
        {
            newarray[0][i] = BINS[i];
            newarray[1][i] = Prob[i];
        }

        return newarray;
    }
    // ***************************************************************************
    static boolean debug = false;

    /**
     * Integer bin positions spaced max/numbins apart, at least 1. Example max 100, numbins 10:
     * {5,15,...,95}; max 3, numbins 5: increment 1, giving {1,2,3,4,5}.
     */
    public static int[] MakeBins(int max, int numbins)
    {
        int[] newbins = new int[numbins];
        int increment = max / numbins;
        if (increment < 1)
        {
            increment = 1;
        }
        newbins[0] = increment / 2 > 1 ? increment / 2 : 1;
        for (int i = 1; i < numbins; i++)
        {
            newbins[i] = newbins[i - 1] + increment;
        }
        return newbins;
    }
}
