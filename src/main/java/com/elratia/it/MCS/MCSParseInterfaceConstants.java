/*
 * Names shared between the app and its Parse backend: the stored step-challenge class and its
 * field names, the cloud function name, and the nickname key read from leaderboard rows. The
 * intent actions and extra keys used by MCSParseInterface's local broadcasts are also defined
 * here.
 */
package com.elratia.it.MCS;

public class MCSParseInterfaceConstants
{
  public static final String INSTALLATION_ID= "installationId";

  public static final String STEP_CHALLENGE_OBJECT= "StepsChallenge";
  public static final String STEP_CHALLENGE_OBJECT_PIN= "StepsChallenge";
  public static final String STEP_CHALLENGE_USER= "userId";
  public static final String STEP_CHALLENGE_STEPS= "steps";
  public static final String STEP_CHALLENGE_DISTANCE= "distance";
  public static final String STEP_CHALLENGE_TIMESTAMP= "timestamp";
  public static final String STEP_CHALLENGE_DEPARTMENT_ID= "departmentId";
  public static final String STEP_CHALLENGE_CUSTOMER_ID= "customerId";
  public static final String STEP_CHALLENGE_CREATED_DATE= "createdAt";
  public static final String STEP_CHALLENGE_FLOORS= "floors";
  public static final String STEP_CHALLENGE_DURATION= "duration";

  public static final String LEADERBOARD_QUERY_FUNCTION= "getLeaderboard";

  public static final String USER_NICKNAME= "nickname";

  public static final String STEPS_COUNT= "STEPS_COUNT";

  public static final String STEPS_TAKEN_BROADCAST= "STEPS_TAKEN_BROADCAST";

  public static final String STEPS_LEADERBOARD_QUERY_RESULT_LIST= "STEPS_LEADERBOARD_QUERY_RESULT_LIST";

  /**
   * getCompletedChallenges broadcasts under this action for every date range it gets, so receivers
   * must register for the string value shown.
   */
  public static final String STEPS_LEADERBOARD_DAY_RANGE_STEPS= "STEPS_LEADERBOARD_SINGLE_DAY_STEPS";
  public static final String STEPS_LEADERBOARD_QUERY_RESULT_COUNT= "STEPS_LEADERBOARD_QUERY_RESULT_COUNT";
  public static final String STEPS_LEADERBOARD_QUERY_RESULT_STEPS= "STEPS_LEADERBOARD_QUERY_RESULT_STEPS";
  public static final String STEPS_LEADERBOARD_QUERY_RESULT_DISTANCE= "STEPS_LEADERBOARD_QUERY_RESULT_DISTANCE";

  /**
   * Separate actions let the leaderboard and rank replies from loadLeaderboard reach different
   * receivers.
   */
  public static final String LEADERBOARD_INTENT_FILTER= "LEADERBOARD_INTENT_FILTER";
  public static final String LEADERBOARD_RANK_INTENT_FILTER= "LEADERBOARD_RANK_INTENT_FILTER";
}
