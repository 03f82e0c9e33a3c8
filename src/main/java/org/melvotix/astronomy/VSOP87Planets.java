/*
 * Computes heliocentric ecliptic positions for planets 1 to 8 by summing VSOP87 trigonometric
 * series in time, then converting the result from the VSOP87 frame to FK5. The series tables are
 * static and shared by every instance. They are filled by init or initFromStream, and the
 * constructor triggers that load once. Each call truncates every series at a precision threshold
 * and keeps a small per-planet cache of recent results.
 */
package org.melvotix.astronomy;

import static java.lang.Math.abs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.melvotix.io.ResourceInputStream;
import org.melvotix.math.Angle;
import org.melvotix.math.SphericalPosition3D;

// Heliocentric planet positions computed from VSOP87 series loaded from a data resource.

public class VSOP87Planets extends HeliocentricPlanets
{
  /**
   * Set true after a load completes and false after a failed one; the constructor reloads while it
   * is false.
   */
  protected static boolean properlyInitialized = false;

  protected static final int CACHE_SIZE = 6;

  /**
   * Rows are planet minus one and slots run oldest to newest. Unused slots hold time 0 and a null
   * position, so the lookup's null test keeps them from matching.
   */
  protected double [][] cachedTimes       = new double [8][CACHE_SIZE];
  protected double [][] cachedPrecision   = new double [8][CACHE_SIZE];
  protected SphericalPosition3D[][] cachedPositions = new SphericalPosition3D[8][CACHE_SIZE];

  /**
   * Indexed as [planet-1][coordinate: 0 longitude, 1 latitude, 2 radius][power of t][term]. A null
   * entry means that power has no series.
   */
  protected static VSOPTerm [][][][] terms = new VSOPTerm[8][3][6][];

  // Mean distance of each planet from the sun, in AU, indexed by planet number.
  protected static final double[] meanDistance = {0,0.387,0.723,1.0,1.52,5.2,9.55,19.2,30.1};

  public VSOP87Planets()
  {
    // Under the class lock, so a second instance does not reset the series another has just loaded.
    synchronized (VSOP87Planets.class)
    {
      if (!properlyInitialized)
        init();
    }
  }

  public static boolean isProperlyInitialized() { return properlyInitialized; }

  /**
   * Synchronized because the cache arrays are mutable per-instance state. Planet 0 yields the
   * origin and anything outside 0 to 8 yields null.
   */
  public synchronized SphericalPosition3D getHeliocentricPosition(int planet, double time_JDE, double precisionInArcseconds)
  {
    int pIndex = planet - 1;

    if (planet == 0)
      return new SphericalPosition3D(0, 0, 0);
    else if (planet < 1 || planet > 8)
      return null;

    // A hit needs an exact match on both the time and the precision.
    for (int i = 0; i < CACHE_SIZE; ++i)
      if (time_JDE == cachedTimes[pIndex][i] && precisionInArcseconds == cachedPrecision[pIndex][i] && cachedPositions[pIndex][i] != null)
        return cachedPositions[pIndex][i];

    // 648000 arcseconds equal pi radians, so 1 arcsecond gives a threshold of about 4.85e-6. The
    // radius threshold scales that by mean distance, e.g. about 2.5e-5 AU for planet 5.
    double[] prec = new double[3];

    // Precision for l and b coordinates
    prec[0] = (precisionInArcseconds / 648000.) * Math.PI;
    prec[1] = (precisionInArcseconds / 648000.) * Math.PI;

    // Precision for radius.
    prec[2] = (precisionInArcseconds / 648000.) * Math.PI * meanDistance[planet];

    // Julian millennia since J2000
    double t = (time_JDE - 2451545.0) / 365250.0;

    double[] coord = new double[3];

    // t is in Julian millennia from J2000, so JDE 2816795 gives t = 1.
    for (int i = 0; i < 3; ++i)
    {
      double T = 1.0;

      coord[i] = 0.0;

      for (int j = 0; j < 6; ++j)
      {
        VSOPTerm[] series = terms[pIndex][i][j];

        // Summing stops at the first missing power, so any higher powers after a gap are ignored.
        if (series == null)
          break;

        double seriesSum = 0.0;
        int N = series.length;

        // A precision of zero sums every term.
        if (precisionInArcseconds != 0)
        {
          for (int n = 0; n < N; ++n)
          {
            VSOPTerm term = series[n];

            // Every term after the first one below the threshold is skipped, so the file's series
            // are expected in decreasing amplitude.
            if (abs(term.A) < prec[i])
              break;

            seriesSum += term.A * Math.cos(term.B + term.C * t);
          }
        }
        else
        {
          for (int n = 0; n < N; ++n)
          {
            VSOPTerm term = series[n];

            seriesSum += term.A * Math.cos(term.B + term.C * t);
         }
        }

        coord[i] += seriesSum * T;
        // Series j is weighted by t^j.
        T *= t;
      }
    }

    SphericalPosition3D result = new SphericalPosition3D(coord[0], coord[1], coord[2]);

    // Converted before caching, so cached entries are already in FK5.
    result = convertVSOPToF5K(result, time_JDE);

    // Shifting left drops slot 0, the oldest entry, to make room at the end.
    for (int i = 0; i < CACHE_SIZE - 1; ++i)
    {
      cachedTimes[pIndex][i]     = cachedTimes[pIndex][i + 1];
      cachedPrecision[pIndex][i] = cachedPrecision[pIndex][i + 1];
      cachedPositions[pIndex][i] = cachedPositions[pIndex][i + 1];
    }

    cachedTimes[pIndex][CACHE_SIZE - 1]     = time_JDE;
    cachedPrecision[pIndex][CACHE_SIZE - 1] = precisionInArcseconds;
    cachedPositions[pIndex][CACHE_SIZE - 1] = result;

    return result;
  }

  /**
   * Convert ecliptical position (theta = longitude, psi = latitude) from the VSOP87D system to the FK5 dynamic system.
   *
   * @param pos The ecliptical position from VSOP87D.
   * @param time_JDE Julian ephemeris date.
   * @return A new ecliptical position expressed in the FK5 dynamic system.
   */
  public static SphericalPosition3D convertVSOPToF5K(SphericalPosition3D pos, double time_JDE)
  {
    Angle L = pos.getLongitude();
    Angle B = pos.getLatitude();
    // Julian centuries from J2000.
    double T = (time_JDE - 2451545) / 36525;
    Angle L1 = new Angle(L.getDegrees() - 1.397 * T - 0.00031 * T * T, 1);
    Angle dL = new Angle(-0.09033 + 0.03916 * (L1.cos() + L1.sin()) * B.tan(), 3);
    Angle dB = new Angle(0.03916 * (L1.cos() - L1.sin()), 3);

    return new SphericalPosition3D(L.add_nonneg(dL), B.add(dB), pos.getRadius());
  }

  public static void init() { init("$/vsop_full.dat"); }

  public static void init(String vsopDataFile)
  {
    // All series are cleared first, so a failed read leaves null tables and positions then sum to
    // zero.
    for (int i = 0; i < terms.length; ++i)
    {
      terms[i] = new VSOPTerm[3][][];

      for (int j = 0; j < 3; ++j)
        terms[i][j] = new VSOPTerm[6][];
    }

    try
    {
      ResourceInputStream planetData = new ResourceInputStream(vsopDataFile, VSOP87Planets.class);

      initFromStream(new BufferedInputStream(planetData));
      properlyInitialized = true;
    }
    catch (Exception e)
    {
      // Load errors are printed, not thrown.
      properlyInitialized = false;
      System.err.println(e);
    }
  }

  public static void initFromStream(InputStream is) throws IOException
  {
    DataInputStream in = new DataInputStream(is);
    Vector[][][] tempTerms = new Vector[terms.length][3][6];

    for (int i = 0; i < terms.length; ++i)
    {
      tempTerms[i] = new Vector[3][];

      for (int j = 0; j < 3; ++j)
        tempTerms[i][j] = new Vector[6];
    }

    // Each record is a planet byte (0-based), a coordinate byte and a power byte, followed by
    // big-endian doubles A, B and C. A byte of 255 is skipped, and end of stream at a record start
    // ends the loop.
    while (true)
    {
      int planetIndex = in.read();

      if (planetIndex < 0)
        break;
      else if (planetIndex == 255) // Separator byte, skipped
        continue;

      int coordIndex = in.read();
      int power      = in.read();
      VSOPTerm term  = new VSOPTerm();

      term.A = in.readDouble();
      term.B = in.readDouble();
      term.C = in.readDouble();

      if (tempTerms[planetIndex][coordIndex][power] == null)
        tempTerms[planetIndex][coordIndex][power] = new Vector<>();

      tempTerms[planetIndex][coordIndex][power].addElement(term);
    }

    in.close();

    // Each vector is copied into an array in file order, which keeps the order the truncation
    // depends on.
    for (int i = 0; i < terms.length; ++i)
      for (int j = 0; j < 3; ++j)
        for (int k = 0; k < 6; ++k)
        {
          Vector series = tempTerms[i][j][k];

          if (series != null)
          {
            int N = series.size();

            terms[i][j][k] = new VSOPTerm[N];

            for (int n = 0; n < N; ++n)
              terms[i][j][k][n] = (VSOPTerm) series.elementAt(n);
          }
        }

    properlyInitialized = true;
  }

  /**
   * One term contributes A times the cosine of B plus C times t.
   */
  static protected class VSOPTerm
  {
    // Amplitude
    public double A;

    // Phase
    public double B;

    // Frequency
    public double C;
  }
}
