/*
 * Checks VSOP87Planets positions, the FK5 correction, loading series from a resource, a file or a
 * byte stream, and the precision cut on terms. The series are static and shared by every test, so
 * the tests that replace them depend on the reload after each test.
 */
package org.melvotix.astronomy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melvotix.math.SphericalPosition3D;

public class VSOP87PlanetsTest
{
  // Venus at JDE 2448976.5: Meeus, Astronomical Algorithms, Example 32.a (complete VSOP87), after the FK5 correction.
  static void assertVenus(SphericalPosition3D pos)
  {
    assertEquals(26.11409, pos.getLongitude().getDegrees(), 1e-5);
    assertEquals(-2.62060, pos.getLatitude().getDegrees(), 1e-5);
    assertEquals(0.724602, pos.getRadius(), 1e-6);
  }

  // One record as initFromStream reads it, with phase and frequency 0.
  static void writeTerm(DataOutputStream out, int planetIndex, int coordIndex, int power, double A) throws IOException
  {
    // Three bytes for planet, coordinate and power, then three big-endian doubles: amplitude,
    // phase and frequency.
    out.write(new byte[] {(byte) planetIndex, (byte) coordIndex, (byte) power});
    out.writeDouble(A);
    out.writeDouble(0);
    out.writeDouble(0);
  }

  // The tests share the static series: load the bundled ones again.
  @AfterEach
  void reloadBundledSeries()
  {
    VSOP87Planets.init();
  }

  @Test
  void heliocentricPosition()
  {
    VSOP87Planets planets = new VSOP87Planets();
    SphericalPosition3D venus = planets.getHeliocentricPosition(2, 2448976.5, 0);

    assertVenus(venus);
    // A repeat call with the same planet, time and precision returns the same instance.
    assertSame(venus, planets.getHeliocentricPosition(2, 2448976.5, 0));
    assertEquals(0, planets.getHeliocentricPosition(0, 2448976.5, 0).getRadius());
    // Planet 9 is past Neptune, so no position is returned.
    assertNull(planets.getHeliocentricPosition(9, 2448976.5, 0));
  }

  @Test
  void convertVSOPToF5K()
  {
    // At J2000, longitude 0 shifts by -0.09033" and wraps to just under 360 degrees; latitude
    // gains 0.03916".
    SphericalPosition3D pos = VSOP87Planets.convertVSOPToF5K(new SphericalPosition3D(0, 0, 1), 2451545.0);

    assertEquals(360 - 0.09033 / 3600, pos.getLongitude().getDegrees(), 1e-9);
    assertEquals(0.03916 / 3600, pos.getLatitude().getDegrees(), 1e-9);
    assertEquals(1, pos.getRadius());
  }

  @Test
  void initFromResourceOrFile()
  {
    // A missing resource clears the initialized flag and does not throw.
    VSOP87Planets.init("$/no_such.dat");
    assertFalse(VSOP87Planets.isProperlyInitialized());

    VSOP87Planets.init();
    assertTrue(VSOP87Planets.isProperlyInitialized());
    assertVenus(new VSOP87Planets().getHeliocentricPosition(2, 2448976.5, 0));

    // Without the $/ prefix, the name is read as a file path from the working directory.
    VSOP87Planets.init("src/main/resources/org/melvotix/astronomy/vsop_full.dat");
    assertVenus(new VSOP87Planets().getHeliocentricPosition(2, 2448976.5, 0));
  }

  @Test
  void constructorWaitsForAnInitUnderWay() throws InterruptedException
  {
    VSOP87Planets planets = new VSOP87Planets();
    Thread second = new Thread(VSOP87Planets::new);

    // The lock stands for a first constructor that has loaded the series but not yet set the flag.
    synchronized (VSOP87Planets.class)
    {
      // Clearing the flag makes the second constructor load the series again, and it must first
      // wait for this lock.
      VSOP87Planets.properlyInitialized = false;
      second.start();

      for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; )
        assertEquals(0.72, planets.getHeliocentricPosition(2, 2448976.5 + Math.random(), 0).getRadius(), 0.01);
    }
    second.join();
  }

  @Test
  void initFromStream() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);

    // Earth at t = 0: L = 1 rad and R = 1 AU, with a separator byte between the records.
    writeTerm(out, 2, 0, 0, 1);
    out.write(255);
    writeTerm(out, 2, 2, 0, 1);
    VSOP87Planets.initFromStream(new ByteArrayInputStream(bytes.toByteArray()));

    // Stream planet index 2 serves planet 3, and coordinates 0 and 2 are longitude and radius.
    SphericalPosition3D earth = new VSOP87Planets().getHeliocentricPosition(3, 2451545.0, 0);

    // Longitude is 1 rad (57.2958 degrees) less the 0.09033" FK5 shift; the radius is the single
    // term 1.
    assertEquals(Math.toDegrees(1) - 0.09033 / 3600, earth.getLongitude().getDegrees(), 1e-7);
    assertEquals(1, earth.getRadius(), 1e-12);
  }

  @Test
  void radiusCutAtToleranceTimesMeanDistance() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // One arcsecond in radians.
    double arcsecond = Math.PI / 648000;

    // Jupiter's radius: the second term lies between 1" and 5.2 times 1".
    writeTerm(out, 4, 2, 0, 1);
    writeTerm(out, 4, 2, 0, 2 * arcsecond);
    VSOP87Planets.initFromStream(new ByteArrayInputStream(bytes.toByteArray()));

    VSOP87Planets planets = new VSOP87Planets();

    // At precision 1", the 2" term falls under the cut and only the constant 1 remains; at
    // precision 0, both terms are kept.
    assertEquals(1, planets.getHeliocentricPosition(5, 2451545.0, 1).getRadius(), 1e-12);
    assertEquals(1 + 2 * arcsecond, planets.getHeliocentricPosition(5, 2451545.0, 0).getRadius(), 1e-12);
  }
}
