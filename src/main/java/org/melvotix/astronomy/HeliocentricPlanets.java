package org.melvotix.astronomy;

import org.melvotix.math.SphericalPosition3D;

// Heliocentric planet positions. Planet 0 is the sun; planets 1-8 run from Mercury to Neptune.

public abstract class HeliocentricPlanets
{
  public abstract SphericalPosition3D getHeliocentricPosition(int planet, double time_JDE, double precisionInArcseconds);
}
