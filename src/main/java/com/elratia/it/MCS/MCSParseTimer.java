package com.elratia.it.MCS;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/*
 *  SCHEDULED RUNNING SERVICE
 */

public class MCSParseTimer extends Service
{
  public static final String BROADCAST_ACTION= "MCSPARSETIMER_TIMER_TICK";
  private Handler handler= new Handler();
  private Intent intent;
  private long initial_time;
  long timeInMilliseconds= 0L;
  // The Runnable that runs repeatedly and executes the broadcast
  private Runnable sendUpdatesToUI= new Runnable()
  {
    public void run()
    {
      broadcastElapsedSeconds();
      handler.postDelayed(this, 1000);
    }
  };

  public void onCreate()
  {
    super.onCreate();
    initial_time= SystemClock.uptimeMillis();

    intent= new Intent(BROADCAST_ACTION);

    handler.removeCallbacks(sendUpdatesToUI);
    handler.postDelayed(sendUpdatesToUI, 1000); // 1 seconds
  }

  // Broadcasts the elapsed time in seconds
  private void broadcastElapsedSeconds()
  {
    timeInMilliseconds= SystemClock.uptimeMillis() - initial_time;

    int timer= (int) timeInMilliseconds / 1000;

    intent.putExtra("time", timer);

    sendBroadcast(intent);
  }

  public void onDestroy()
  {
    super.onDestroy();
    handler.removeCallbacks(sendUpdatesToUI);
  }

  public IBinder onBind(Intent intent)
  {
    // We don't provide binding, so return null
    return null;
  }
}
