/*
 * Holds the parameters of one leaderboard request, which getLeaderboard turns into the
 * cloud-function parameter map. The string fields and the user are sent only when non-null, and
 * cutoff only when zero or more. The constructor sets cutoff to -1, so it is left out unless a
 * caller sets it; context defaults to 0 and is always sent.
 */
package com.elratia.it.MCS;

import com.parse.ParseUser;

/**
 * MCSParseLeaderboardQuery
 */

public class MCSParseLeaderboardQuery
{
  private ParseUser parseUser;
  private String customerId;
  private String date;
  private String metric;
  private int context;
  private int cutoff;

  public MCSParseLeaderboardQuery()
  {
    cutoff= -1;
  }

  public void setParseUser(ParseUser parseuser)
  {
    this.parseUser= parseuser;
  }

  public ParseUser getParseUser()
  {
    return this.parseUser;
  }

  /*
   * -1 means invalidated, and will not be pushed to the server query
   * */

  public void setCutoff(int value)
  {
    this.cutoff= value;
  }

  public int getCutoff()
  {
    return this.cutoff;
  }

  public void setCustomerId(String identifier)
  {
    this.customerId= identifier;
  }

  public String getCustomerId()
  {
    return this.customerId;
  }

  public void setDate(String date)
  {
    this.date= date;
  }

  public String getDate()
  {
    return this.date;
  }

  public void setContext(int context)
  {
    this.context= context;
  }

  public int getContext()
  {
    return this.context;
  }

  public void setMetric(String metric)
  {
    this.metric= metric;
  }

  public String getMetric()
  {
    return this.metric;
  }
}
