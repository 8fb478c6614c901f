/*
 * Static helpers for copying streams, checking calendar days, formatting timestamps and reading
 * network state. There are no fields, so nothing is shared between calls. The day checks and
 * getTimeStamp build Calendar.getInstance() for the default zone and compare year, month and
 * day-of-year, so the same timestamp can give a different answer after midnight or in another
 * zone. unixTimeToString measures against System.currentTimeMillis instead.
 */
package com.elratia.it.imageloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {
    /**
     * Copies is to os in 1024-byte chunks until read returns -1. An exception stops the copy and
     * is thrown on to the caller, as os may then hold only part of the data. Neither stream is
     * closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int bufferSize=1024;
        try
        {
            byte[] bytes=new byte[bufferSize];
            while(true)
            {
                int count=is.read(bytes, 0, bufferSize);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    /**
     * True when the timestamp falls on the current calendar day in the default zone; the time of
     * day plays no part.
     */
    public static boolean isDateToday(long timeinmillis){
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTimeInMillis(timeinmillis);

        Calendar today = Calendar.getInstance();
        if((checkCal.get(Calendar.YEAR)==today.get(Calendar.YEAR))&&
                checkCal.get(Calendar.MONTH)==today.get(Calendar.MONTH)&&
                checkCal.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR)){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isDateTommorow(long timeinmillis){
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTimeInMillis(timeinmillis);

        Calendar today = Calendar.getInstance();
        // Moving today forward one day rolls over month and year ends, so on 31 December the check
        // matches 1 January of the next year.
        today.add(Calendar.DAY_OF_YEAR,1);
        if((checkCal.get(Calendar.YEAR)==today.get(Calendar.YEAR))&&
                checkCal.get(Calendar.MONTH)==today.get(Calendar.MONTH)&&
                checkCal.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR)){
            return true;
        }else{
            return false;
        }
    }

    public static String getTimeStamp(long timeStamp){
        // Create a DateFormatter object for displaying date in specified format.
        String outTime="";
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTimeInMillis(timeStamp);
        /*****
         To differentiate between today and yesterday
         */
        Calendar today = Calendar.getInstance();
        // A timestamp on the same day shows only its clock time.
        if ((checkCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
                checkCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            //today
            SimpleDateFormat formatter = new SimpleDateFormat("KK:mm a",Locale.getDefault());
            outTime = formatter.format(timeStamp);
            // "KK" counts hours 0 to 11, so the first hour after midnight or noon prints "00".
            // Putting "12" in front of tmp turns "00:15 PM" into "12:15 PM", because tmp keeps
            // ":15 PM".
            String tmp=outTime.substring(2,outTime.length());
            if(outTime.substring(0,2).equals("00"))
                outTime="12"+tmp;

        } else {
            // For the same month but another day, the checked date is moved forward one day and
            // compared with today to detect yesterday. A yesterday in the previous month, such as
            // 28 February seen on 1 March, goes to the outer else and prints as a full date
            // instead.
            if((checkCal.get(Calendar.YEAR)==today.get(Calendar.YEAR))&&
                    checkCal.get(Calendar.MONTH)==today.get(Calendar.MONTH)) {
                //yesterday
                checkCal.add(Calendar.DAY_OF_YEAR, 1);
                if (checkCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    outTime = "YESTERDAY";
                } else {
                    // Other days of this month, earlier or later, print as dd/MM/yyyy.
                    outTime = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(timeStamp);
                }
            }else{
            // Times in another month or year, like earlier days of this month, show as
            // day/month/four-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
            outTime = formatter.format(timeStamp);
            }
        }
        return outTime;
    }
    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * active network gives false.
     */
    public static boolean isNetworkAvailable(Context mcontext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)mcontext.getSystemService(mcontext.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static void setCustomTextImageWithRandomColor(TextView textImage, String name) {
    }
    public static void printAPIdetails(String str, ArrayList<NameValuePair> nameValuePairs, String response){
        for (int i = 0; i < nameValuePairs.size(); i++) {
            BasicNameValuePair basicNameValuePair = (BasicNameValuePair) nameValuePairs.get(i);
        }
    }
    public static void printLog(String tag, String msg){
    }
    /**
     * unix time String to convert time stamp into past time
     *
     */
    public static String unixTimeToString(long timePast) {
        String unixTime = "";
        try {
            long curTime=System.currentTimeMillis();
            // This is the elapsed time in milliseconds. A timestamp in the future is clamped to
            // zero and reads "0 sec ago".
            timePast=curTime-timePast;
            if(timePast < 0){
                timePast = 0;
            }
            // Each step uses integer division and takes the first unit that stays below its limit.
            // For example, 90,000 ms is 90 seconds and gives "1 min ago", while 5,400,000 ms is 90
            // minutes and gives "1 hr ago".
            if(timePast/1000 < 60){
                unixTime = String.valueOf((int)(timePast/1000)) + " sec ago";
            }else{
                if(timePast/(1000*60) < 60){
                    unixTime = String.valueOf((int)(timePast/(1000*60))) + " min ago";
                }else{
                    if(timePast/(1000*3600) < 24){
                        unixTime = String.valueOf((int)(timePast/(1000*3600))) + " hr ago";
                    }else{
                        // Counts whole days rounded down, so 47 hours gives "1 days ago".
                        unixTime = String.valueOf((int)(timePast/(86400*1000))) + " days ago";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unixTime;
    }
}
