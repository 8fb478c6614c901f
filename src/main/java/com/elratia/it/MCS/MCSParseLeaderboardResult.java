/*
 * Serializable wrapper around the leaderboard rows, so they can travel as an intent extra in
 * leaderboard broadcasts.
 */
package com.elratia.it.MCS;

import java.io.Serializable;
import java.util.ArrayList;

public class MCSParseLeaderboardResult implements Serializable
{
  private static final long serialVersionUID= 1;

  private ArrayList<MCSParseInterface.LeaderboardItem> results;

  public void setResults(ArrayList result)
  {
    this.results= result;
  }

  public ArrayList getResults()
  {
    return this.results;
  }
}
