/*
 * Sends leaderboard queries to a Parse Cloud function, stores step-challenge results, and totals a
 * user's stored results, reporting outcomes through local broadcasts. loadRank and loadLeaderboard
 * fill an MCSParseLeaderboardQuery and pass it to getLeaderboard. getLeaderboard turns the query's
 * set fields into a parameter map, calls the cloud function in the background, converts the rows
 * with prepareResults, and broadcasts an MCSParseLeaderboardResult under the intent action it was
 * given. getCompletedChallenges queries stored results directly and broadcasts their count, steps
 * and distance. Errors are only logged, so listeners receive nothing when a call fails.
 */
package com.elratia.it.MCS;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmevan.sojourn.MCSLog;
import com.lanmevan.sojourn.MCSService;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MCSParseInterface
{
  /**
   * Requests only the current user's rank: context 0 with cutoff 0, so the cutoff is sent, and the
   * result is broadcast under LEADERBOARD_RANK_INTENT_FILTER.
   */
  public static void loadRank(String customerId, String metric, String date)
  {
    MCSParseLeaderboardQuery queryObject= new MCSParseLeaderboardQuery();

    queryObject.setCustomerId(customerId);
    queryObject.setDate(date);
    queryObject.setMetric(metric);
    queryObject.setContext(0);
    queryObject.setCutoff(0);
    queryObject.setParseUser(ParseUser.getCurrentUser());

    getLeaderboard(queryObject, MCSParseInterfaceConstants.LEADERBOARD_RANK_INTENT_FILTER);
  }


  /**
   * Issues two requests from one query object. The first uses context 2 with cutoff left at its
   * default -1, so no cutoff is sent, and is broadcast as the leaderboard. The second switches the
   * query to context 0 and cutoff 0 and is broadcast as the rank.
   */
  public static void loadLeaderboard(String customerId, final String metric, String date)
  {
    MCSParseLeaderboardQuery queryObject= new MCSParseLeaderboardQuery();

    queryObject.setCustomerId(customerId);
    queryObject.setDate(date);
    queryObject.setContext(2);
    queryObject.setMetric(metric);
    queryObject.setParseUser(ParseUser.getCurrentUser());

    getLeaderboard(queryObject, MCSParseInterfaceConstants.LEADERBOARD_INTENT_FILTER);

    // Changing the object here does not alter the first request, because getLeaderboard copies the
    // query's fields into its parameter map before returning; the two responses may arrive in
    // either order.
    queryObject.setContext(0);
    queryObject.setCutoff(0);

    getLeaderboard(queryObject, MCSParseInterfaceConstants.LEADERBOARD_RANK_INTENT_FILTER);
  }


  public static void storeStepChallengeResultSteps(long steps, float distance, int floors, Date timeStamp, String companyID)
  {
    // Declared final so the save callback can retry with this same object.
    final ParseObject result= new ParseObject(MCSParseInterfaceConstants.STEP_CHALLENGE_OBJECT);

    result.put(MCSParseInterfaceConstants.INSTALLATION_ID, ParseInstallation.getCurrentInstallation());
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_USER, ParseUser.getCurrentUser());
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_STEPS, steps);
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_DISTANCE, distance);
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_FLOORS, floors);
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_TIMESTAMP, timeStamp);
    // Duration is stored as the fixed value 10 for every result.
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_DURATION, 10);
    result.put(MCSParseInterfaceConstants.STEP_CHALLENGE_CUSTOMER_ID, companyID);

    result.saveInBackground(new SaveCallback()
    {
      public void done(ParseException error)
      {
        if (error == null)
          MCSLog.sharedInstance().log("Sojourn", "(storeStepChallengeResultSteps) saveInBackground completed");
        else {
          MCSLog.sharedInstance().log("Sojourn", "(storeStepChallengeResultSteps) saveInBackground Errored : "+error.toString());

          // try store locally and synchronise when possible
          result.saveEventually();
        }
      }
    });
  }

  public static void getLeaderboard(MCSParseLeaderboardQuery queryObject, final String intentFilter)
  {
    HashMap<String, Object> dictionary= new HashMap<String, Object>();

    // Context is always sent; the remaining keys are added only when set, so the server sees them
    // absent rather than null.
    dictionary.put("context", queryObject.getContext());

    if (queryObject.getCustomerId() != null)
      dictionary.put("customer_id", queryObject.getCustomerId());

    if (queryObject.getDate() != null)
      dictionary.put("day", queryObject.getDate());

    if (queryObject.getMetric() != null)
      dictionary.put("metric", queryObject.getMetric());

    // a negative cutoff is not sent to the server
    if (queryObject.getCutoff() >= 0)
      dictionary.put("cutoff", queryObject.getCutoff());

    // The user is sent as its object id, not as the user object.
    if (queryObject.getParseUser() != null)
      dictionary.put("userId", queryObject.getParseUser().getObjectId());

    ParseCloud.callFunctionInBackground(MCSParseInterfaceConstants.LEADERBOARD_QUERY_FUNCTION, dictionary, new FunctionCallback<ArrayList<HashMap>>()
    {
      @Override public void done(ArrayList<HashMap> resultSet, ParseException e)
      {
        // On error nothing is broadcast, so receivers registered for intentFilter get no reply.
        if (e != null)
        {
          MCSLog.sharedInstance().log("Sojourn", String.format("(getLeaderboard) exception: %s", e.toString()));
        }
        else
        {
          MCSParseLeaderboardResult result= prepareResults(resultSet);

          Intent lbcIntent= new Intent(intentFilter);
          lbcIntent.putExtra(MCSParseInterfaceConstants.STEPS_LEADERBOARD_QUERY_RESULT_LIST, result);
          LocalBroadcastManager.getInstance(MCSService.sharedInstance().getContext()).sendBroadcast(lbcIntent);
        }
      }
    });
  }

  /**
   * Converts cloud rows into LeaderboardItems in the order returned; each row needs nickname, rank
   * and value entries, or the callback throws. Example: ranks 1 to 10, then 14 and 15, yield ten
   * items, a spacer with rank -1, then 14 and 15; if the first row has rank 12, the spacer comes
   * first.
   */
  private static MCSParseLeaderboardResult prepareResults(ArrayList<HashMap> resultSet)
  {
    MCSParseLeaderboardResult resultObject= new MCSParseLeaderboardResult();

    ArrayList<LeaderboardItem> arrResults= new ArrayList<LeaderboardItem>();

    boolean spacerPlaced= false;
    for (HashMap map : resultSet)
    {
      LeaderboardItem ranking= new LeaderboardItem();

      ranking.setNickname(map.get(MCSParseInterfaceConstants.USER_NICKNAME).toString());

      ranking.setRank(Integer.parseInt(map.get("rank").toString()));

      // insert a single spacer entry (rank -1) before the first rank beyond the top 10
      if ((ranking.getRank() > 10) && (!spacerPlaced))
      {
        LeaderboardItem spacer= new LeaderboardItem();
        spacer.setRank(-1);
        arrResults.add(spacer);
        spacerPlaced= true;
      }

      // The value is parsed as a double and rounded to the nearest long, so "123.6" becomes 124.
      ranking.setValue(Math.round(Double.parseDouble(map.get("value").toString())));

      arrResults.add(ranking);
    }

    resultObject.setResults(arrResults);

    return resultObject;
  }

  /*
  Sum the user's challenge results between from and to, or up to from when to is null
   */

  public static void getCompletedChallenges(Date from, Date to, ParseUser user)
  {
    int count;
    int steps;
    double distance;

    steps= 0;
    distance= 0;

    ParseQuery<ParseObject> query= new ParseQuery<ParseObject>(MCSParseInterfaceConstants.STEP_CHALLENGE_OBJECT);

    query.whereEqualTo(MCSParseInterfaceConstants.STEP_CHALLENGE_USER, user);

    // With to set, records from from through to are matched, both ends inclusive; with to null,
    // from is only an inclusive upper bound.
    if (to != null)
    {
      query.whereGreaterThanOrEqualTo(MCSParseInterfaceConstants.STEP_CHALLENGE_TIMESTAMP, from);
      query.whereLessThanOrEqualTo(MCSParseInterfaceConstants.STEP_CHALLENGE_TIMESTAMP, to);
    }
    else
      query.whereLessThanOrEqualTo(MCSParseInterfaceConstants.STEP_CHALLENGE_TIMESTAMP, from);

    try
    {
      // find() runs the query on the calling thread and blocks until the server answers, unlike
      // the background calls elsewhere in this class.
      List<ParseObject> results= query.find();

      for (ParseObject o : results)
      {
        // Steps are summed as int and distance as double; an empty result broadcasts count, steps
        // and distance all as zero.
        steps += o.getInt(MCSParseInterfaceConstants.STEP_CHALLENGE_STEPS);
        distance += o.getDouble(MCSParseInterfaceConstants.STEP_CHALLENGE_DISTANCE);
      }

      count= results.size();

      Intent lbcIntent= new Intent(MCSParseInterfaceConstants.STEPS_LEADERBOARD_DAY_RANGE_STEPS);
      lbcIntent.putExtra(MCSParseInterfaceConstants.STEPS_LEADERBOARD_QUERY_RESULT_COUNT, count);
      lbcIntent.putExtra(MCSParseInterfaceConstants.STEPS_LEADERBOARD_QUERY_RESULT_STEPS, steps);
      lbcIntent.putExtra(MCSParseInterfaceConstants.STEPS_LEADERBOARD_QUERY_RESULT_DISTANCE, distance);

      LocalBroadcastManager.getInstance(MCSService.sharedInstance().getContext()).sendBroadcast(lbcIntent);
    }
    catch (ParseException e)
    {
      MCSLog.sharedInstance().log("Sojourn", "(getCompletedChallenges) Query Errored : "+e.toString());
    }
  }

  /**
   * One leaderboard row; rank -1 marks the spacer added by prepareResults, whose nickname stays
   * null and value 0.
   */
  public static class LeaderboardItem
  {
    private long value;
    private int rank;
    private String nickname;

    public void setValue(long result)
    {
      this.value= result;
    }

    public long getValue()
    {
      return this.value;
    }

    public void setRank(int rank)
    {
      this.rank= rank;
    }

    public int getRank()
    {
      return this.rank;
    }

    public void setNickname(String nickname)
    {
      this.nickname= nickname;
    }

    public String getNickname()
    {
      return this.nickname;
    }
  }
}
