/*
 * Drives splash messages. It reports splash events to the server as background HTTP tasks, and it
 * decides whether a splash may still be shown. It also posts splash dialogs onto an activity's
 * main looper and schedules submarine splashes as alarm broadcasts. The three ping methods all go
 * through ping, which puts the session ID and splash id ahead of the per-event parameters.
 * Scheduling reads the splashes Preferences stores for a given time and hands each submarine one
 * to setToAlarmManager. That method keys the PendingIntent on the splash ID, so scheduling the
 * same splash again replaces the earlier alarm.
 */
package com.garbevan.api.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.garbevan.Config;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.Splash;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.SplashAckTask;
import com.garbevan.api.tasks.SplashPingTask;
import com.garbevan.api.util.Aes256;
import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.Preferences.SaveSplashesListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashManager implements SaveSplashesListener {

    /**
     * Window, in milliseconds after GarbevanCore's start-active time, during which isAliveSplash
     * allows a splash.
     */
    public static final long SPLASH_MAX_WAITTIME = 10000;	// (msec)
    public static final int MAX_SPLASH_QUANTITY = 1;

    /**
     * Send ack message to server.  
     */
    public SplashAckTask ack() {
        PNLog.d(LogFilter.SPLASH, "Start");
        GarbevanController garbevanController = GarbevanController.getInstance();
        HTTPService httpService = garbevanController.getHttpService();

        // The ack request carries an empty parameter list; the running task is handed back so the
        // caller can follow it.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The result of execute is cast back to SplashAckTask, so the cast only holds if execute
        // returns this same task object.
        return (SplashAckTask) new SplashAckTask(httpService).execute(params);
    }

    /**
     * Return whether allowed to show the splash
     * 
     * @return
     */
    public boolean isAliveSplash() {
        GarbevanCore core = GarbevanCore.getInstance();
        long now = System.currentTimeMillis();
        // Example: if the core became active at 1,000,000 ms and now is 1,009,999 ms, diff is
        // 9,999 and the splash is allowed; at 1,010,000 ms it is not. A start time later than now
        // gives a negative diff, which also passes.
        long diff = now - core.getStartActiveTime();
        return diff < SPLASH_MAX_WAITTIME;
    }

    /**
     * Required by SaveSplashesListener; new splash info is ignored here.
     */
    @Override
    public void onGetNewSplashInfo(List splashes) { }

    /**
     * Send alert accepted message to server.  
     * @param id splash_id
     * 
     * @return
     */
    public SplashPingTask pingAlertAccepted(String id) {
        PNLog.d(LogFilter.SPLASH, "Start");
        // Capacity 1 because only the targets entry is added; ping appends it after the session
        // and id pairs.
        HashMap params = new HashMap(1);
        params.put("targets", "alert_accepted");
        return ping(id, params);
    }

    /**
     * Send displayed message to server.  
     * @param id splash_id
     * 
     * @return
     */
    public SplashPingTask pingDisplayed(String id) {
        PNLog.d(LogFilter.SPLASH, "Start");
        HashMap params = new HashMap(1);
        params.put("targets", "displayed");
        return ping(id, params);
    }

    /**
     * Send visited message to server.  
     * @param id splash_id
     * 
     * @return
     */
    public SplashPingTask pingVisited(String id) {
        PNLog.d(LogFilter.SPLASH, "Start");
        HashMap params = new HashMap(1);
        params.put("targets", "visited");
        return ping(id, params);
    }

    /**
     * Set to AlarmManager
     * 
     * @param time
     */
    public void setSubmarineSplashesAtTime(long time) {
        GarbevanController pc = GarbevanController.getInstance();
        Context context = pc.getAppContext();
        Config config = pc.getConfig();
        // Only the splashes Preferences returns for this time are looked at, and non-submarine
        // ones are skipped.
        List<Splash> splashes = Preferences.getSplashesAtTime(context, time);
        for (Iterator it = splashes.iterator(); it.hasNext();) {
            Splash splash = (Splash)it.next();
            if (splash.isSubmarine()) {
                // The alarm time is the splash's start date in wall-clock milliseconds. The alarm
                // is built from the main activity, not from the app context fetched above.
                long start = splash.getStartAtToDate().getTime();
                setToAlarmManager(GarbevanController.getMainActivity(), config, splash, start);
            }
        }
    }

    /**
     * Show splash
     * 
     * @param context
     * @param activity
     * @param splash
     * @return
     */
    public boolean showSplash(Context context, Activity activity, Splash splash, SplashManagerListener l) {
        PNLog.d(LogFilter.SPLASH, "Start");

        // Without both an activity and a context nothing is posted, yet true is still returned, so
        // the result does not tell whether a dialog was queued.
        if (activity != null && context != null) {
            // The Handler is bound to the activity's main looper, so the dialog task runs on the
            // UI thread even when this is called from another thread.
            Handler handler = new Handler(activity.getMainLooper());
            handler.post(new SplashDialogTask(this, activity, splash, l));
        }
        PNLog.d(LogFilter.SPLASH, "End");
        return true;
    }

    /**
     * Show splash
     * 
     * @param context
     * @param activity
     * @return
     */
    public boolean showSplashAtRandom(Context context, Activity activity) {
        PNLog.d(LogFilter.SPLASH, "Start");
        // A null splash means nothing is posted; true is returned either way.
        Splash splash = Preferences.getActiveSplashAtRandom(context);

        if (splash != null && activity != null) {
            Handler handler = new Handler(activity.getMainLooper());
            // This path posts a SplashDisplayTask, which is given the context, while showSplash
            // posts a SplashDialogTask, which is given the caller's listener.
            handler.post(new SplashDisplayTask(this, activity, splash, context));
        }
        PNLog.d(LogFilter.SPLASH, "End");
        return true;
    }

    /**
     * Send message to server.  
     * @param id splash_id
     * @param params
     * 
     * @return
     */
    @SuppressWarnings("rawtypes")
    private SplashPingTask ping(String id, HashMap params) {
        GarbevanController garbevanController = GarbevanController.getInstance();
        HTTPService httpService = garbevanController.getHttpService();

        SplashPingTask task = new SplashPingTask(httpService);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Session and id always come first; the caller's entries follow in HashMap iteration
        // order, which is unspecified.
        nvps.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        nvps.add(new BasicNameValuePair("id", id));

        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Keys and values are cast to String, so a non-string entry throws ClassCastException
            // before the task starts.
            String value = (String) params.get(key);
            nvps.add(new BasicNameValuePair(key,value));
        }

        task.execute(nvps);
        return task;
    }

    /**
     * Set to AlarmManager for sumbarine mode
     * 
     * @param activity
     * @param config
     * @param splash
     * @param startTime (msec)
     */
    private void setToAlarmManager(Activity activity, Config config, Splash splash, long startTime) {
        // The logged figure is the number of seconds until the alarm; it is negative when
        // startTime has already passed.
        PNLog.d(LogFilter.SPLASH, "Start " + splash.getSplashId() + " @ " + (startTime - System.currentTimeMillis()) / 1000 + "sec." );
        Intent intent = new Intent(activity, SplashBroadcastReceiver.class);
        intent.putExtra("splash_id", splash.getSplashId());
        intent.putExtra("text", splash.getText());
        // Key and secret go into the intent only as results of Aes256.getString, each computed
        // together with the splash's start-at value.
        intent.putExtra("game_key", Aes256.getString(splash.getStartAt(), config.getGameKey()));
        intent.putExtra("game_secret", Aes256.getString(splash.getStartAt(), config.getGameSecret()));

        // The request code is the splash ID. With FLAG_UPDATE_CURRENT, scheduling the same splash
        // again reuses the PendingIntent with fresh extras, and the alarm set below replaces the
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, splash.getSplashId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE); 
        // RTC_WAKEUP treats startTime as wall-clock time and wakes the device to deliver the
        // broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP,  startTime, pendingIntent);
        PNLog.d(LogFilter.SPLASH, "End");
    }

    /**
     * cancel splashes from AlarmManager
     * 
     * @param activity
     * @param splash
     */
    private void cancelSplashFromAlarmManager(Activity activity,Splash splash) {
        PNLog.d(LogFilter.SPLASH, "Start");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE); 
        // PendingIntent matching ignores extras. An intent with the same component and request
        // code as the scheduled one is therefore enough to find and cancel it.
        Intent intent = new Intent(activity, SplashBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, splash.getSplashId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); 
        alarmManager.cancel(pendingIntent);
        PNLog.d(LogFilter.SPLASH, "End");
    }
}
