package org.melvotix.math;

// An angle, held in radians.

public class Angle
{
  // Radians in one unit: 0 radians, 1 degrees, 2 arcminutes, 3 arcseconds.
  protected static final double[] radiansPerUnit = {1, Math.PI / 180, Math.PI / 10800, Math.PI / 648000};

  protected double radians;

  public Angle(double value, int unit)
  {
    radians = value * radiansPerUnit[unit];
  }

  public double getDegrees() { return Math.toDegrees(radians); }

  public double sin() { return Math.sin(radians); }

  public double cos() { return Math.cos(radians); }

  public double tan() { return Math.tan(radians); }

  public Angle add(Angle a) { return new Angle(radians + a.radians, 0); }

  // The sum, brought into 0 <= a < 360 degrees.
  public Angle add_nonneg(Angle a)
  {
    double sum = (radians + a.radians) % (2 * Math.PI);

    return new Angle(sum < 0 ? sum + 2 * Math.PI : sum, 0);
  }
}
