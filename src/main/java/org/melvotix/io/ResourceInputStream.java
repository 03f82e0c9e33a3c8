package org.melvotix.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads a resource beside a class ("$/name", in the class's package folder) or, for any other name, a file.

public class ResourceInputStream extends FilterInputStream
{
  public ResourceInputStream(String name, Class<?> cls) throws IOException
  {
    super(open(name, cls));
  }

  protected static InputStream open(String name, Class<?> cls) throws IOException
  {
    if (!name.startsWith("$/"))
      return new FileInputStream(name);

    InputStream in = cls.getResourceAsStream(name.substring(2));

    if (in == null)
      throw new FileNotFoundException(name);

    return in;
  }
}
