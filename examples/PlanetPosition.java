/*
 * Parses a planet number, a JDE and an optional precision in arcseconds, asks VSOP87Planets for
 * the heliocentric position, and prints it in degrees and AU, or a range message when null comes
 * back.
 */
import org.melvotix.astronomy.VSOP87Planets;
import org.melvotix.math.SphericalPosition3D;

// Prints a planet's heliocentric position: java -cp target/classes examples/PlanetPosition.java PLANET JDE [PRECISION_ARCSEC]

public class PlanetPosition
{
  public static void main(String[] args)
  {
    int planet = Integer.parseInt(args[0]);
    double jde = Double.parseDouble(args[1]);
    // Without a third argument, 0 is passed as the precision.
    double precision = args.length > 2 ? Double.parseDouble(args[2]) : 0;

    SphericalPosition3D pos = new VSOP87Planets().getHeliocentricPosition(planet, jde, precision);

    if (pos == null)
      System.out.println("Planet " + planet + " is outside 0-8 (0 the sun, 1 Mercury ... 8 Neptune).");
    else
      System.out.printf("longitude %.6f deg, latitude %.6f deg, radius %.7f AU%n",
          pos.getLongitude().getDegrees(), pos.getLatitude().getDegrees(), pos.getRadius());
  }
}
