/*
 * Holds a spherical position as two Angle objects and a radius. The radian constructor wraps its
 * numbers through unit 0. The getters return the held Angle objects themselves.
 */
package org.melvotix.math;

// A position given by longitude, latitude and radius.

public class SphericalPosition3D
{
  protected Angle longitude;
  protected Angle latitude;
  protected double radius;

  // Longitude and latitude in radians.
  public SphericalPosition3D(double longitude, double latitude, double radius)
  {
    this(new Angle(longitude, 0), new Angle(latitude, 0), radius);
  }

  public SphericalPosition3D(Angle longitude, Angle latitude, double radius)
  {
    this.longitude = longitude;
    this.latitude  = latitude;
    this.radius    = radius;
  }

  public Angle getLongitude() { return longitude; }

  public Angle getLatitude() { return latitude; }

  public double getRadius() { return radius; }
}
