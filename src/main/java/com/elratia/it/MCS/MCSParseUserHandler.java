/*
 * Registers the stored account through the registerUser cloud function, then makes sure a Parse
 * user is signed in and linked to this device's installation. handleParseAuthentication reads the
 * username and password from the MyPrefsFile preferences. After a successful registration it
 * reuses an existing current user's session; otherwise, and after any registration error, it logs
 * in with the stored credentials through parseLogin. The existing-session path and a successful
 * login both call writeUserObjectToInstallation, which saves the current user on the
 * installation's userObject field. Every call runs in the background, and failures are only
 * logged.
 */
package com.elratia.it.MCS;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmevan.sojourn.MCSLog;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

public class MCSParseUserHandler
{
  public static void handleParseAuthentication(Context context, final String nickname)
  {
    final SharedPreferences pref= context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

    HashMap<String, Object> params= new HashMap<String, Object>();
    // Missing preferences fall back to empty strings, which are still sent.
    params.put("username", pref.getString("username", ""));
    params.put("nickname", nickname);
    params.put("password", pref.getString("user_password", ""));

    ParseCloud.callFunctionInBackground("registerUser", params, new FunctionCallback<String>()
    {
      @Override public void done(String strReturn, ParseException exception)
      {
        if (exception == null)
        {
          // After registration succeeds, an existing current user is kept rather than logged in
          // again.
          if (ParseUser.getCurrentUser() != null)
          {
            //there's a current user, so make this one it
            String strToken= ParseUser.getCurrentUser().getSessionToken();

            ParseUser.becomeInBackground(strToken, new LogInCallback()
            {
              @Override
              public void done(ParseUser user, ParseException e)
              {
                if (user != null)
                  MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) user set");
                else
                  MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) set user exception: " + e.toString());
              }
            });

            // Called right after starting becomeInBackground rather than in its callback, so the
            // installation save does not wait for that call to finish.
            MCSParseUserHandler.writeUserObjectToInstallation();
          }
          else
          {
            MCSParseUserHandler.parseLogin(pref.getString("username", ""), pref.getString("user_password", ""));
          }
        }
        else
        {
          MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) exception: " + exception.toString());

          // A registration error still falls through to a normal login with the stored
          // credentials.
          MCSParseUserHandler.parseLogin(pref.getString("username", ""), pref.getString("user_password", ""));
        }
      }
    });
  }

  private static void parseLogin(String emailAddress, String password)
  {
    ParseUser.logInInBackground(emailAddress, password, new LogInCallback()
    {
      @Override
      public void done(ParseUser user, ParseException e)
      {
        if (e != null)
          MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) exception: " + e.toString());
        else
        {
          MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) current user: " + ParseUser.getCurrentUser().getUsername());
          // Only whether a session token exists is logged, never the token itself.
          MCSLog.sharedInstance().log("Sojourn", "(ParseReadyReceiver) current token: " + (ParseUser.getCurrentUser().getSessionToken() != null ? "<redacted>" : "null"));

          MCSParseUserHandler.writeUserObjectToInstallation();
        }
      }
    });
  }

  private static void writeUserObjectToInstallation()
  {
    ParseInstallation installation= ParseInstallation.getCurrentInstallation();
    // Links this device's installation to whichever user is current when this runs.
    installation.put("userObject", ParseUser.getCurrentUser());
    installation.saveInBackground(new SaveCallback()
    {
      @Override
      public void done(ParseException e)
      {
        if (e == null)
        {
          MCSLog.sharedInstance().log("Sojourn", "(writeUserObjectToInstallation) installation updated with User Object");
        }
        else
        {
          MCSLog.sharedInstance().log("Sojourn", "(writeUserObjectToInstallation) installation user object update failed: " + e.toString());
        }
      }
    });
  }
}
