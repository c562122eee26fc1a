/*
 * Plain holder of a name with start and end integers.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

public class StyleCategory {
  public String name;
  public int start;
  public int end;
}
