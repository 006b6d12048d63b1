package mmod.utils;

public class statistics
{

    double num;
    double sumx = 0;
    double sumxsq = 0;
    public double stddev = 0;
    public double coefVar = 0;
    public double variance = 0;
    public double mean = 0;

    /**
     * Only the first NUM values are used. NUM of 1 gives a zero divisor in the variance.
     */
    public statistics(double[] XArray, int NUM)
    {
        num = NUM;
        Calculate(XArray);
    }

    public statistics(int[] xint, int NUM)
    {
        double[] Xdouble = new double[NUM];
        for (int i = 0; i < NUM; i++)
        {
            Xdouble[i] = xint[i];
        }
        num = NUM;
        Calculate(Xdouble);
    }

    //N = number of objects in sample.
    // NOTE: sumxsq = sum of x squared.
    //     variance(x) = (1/(N-1)) sum (x - mean)**2
    //     standard deviation = sqrt (variance)
    //     coefficient of variance = stddev/mean
    public void Calculate(double[] x)
    {
        sumx = 0;
        sumxsq = 0;
        for (int i = 0; i < num; i++)
        {
            sumx += x[i];
            sumxsq += x[i] * x[i];
        }

        // calc variance
        variance = (sumxsq - sumx * sumx / num) / (num - 1.0d);
        stddev = Math.sqrt(variance);
        // calc mean
        mean = sumx / num;

        coefVar = stddev / mean;
    }
}
