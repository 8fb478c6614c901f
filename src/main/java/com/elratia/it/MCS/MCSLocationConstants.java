/*
 * Holds fixed accuracy and timeout values for location requests.
 */
package com.elratia.it.MCS;

public class MCSLocationConstants
{
  public static final int LOCATION_REQUEST_ACCURACY= 250;
  public static final int LOCATION_REQUEST_TIMEOUT= 20000;

}
