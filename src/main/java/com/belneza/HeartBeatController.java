package com.belneza;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the core of the HeartBeat part.
 * <p>
 * All of its methods are static.
 * <p>
 * The class handles server heart beat controller functionalities.
 * It periodically reports the current session to the server and
 * keeps the session ID returned by the server.
 * <p>
 * {@hide}
 *
 */
public class HeartBeatController {
    private static boolean isInit = false;
    private static boolean isBeating = false;
    private static Handler handler;
    private static Runnable heartBeatRunnable;

    private static String sessionID = "";
    // delay between beats, in milliseconds
    private static int beatInterval = 60000;

    /**
     * Initialize the HeartBeatController.
     */
    public static void init() {
        if (!isInit) {
            isInit = true;

            // Handler() binds to the calling thread's Looper, so init must run on a thread that
            // has one, usually the main thread.
            handler = new Handler();
            heartBeatRunnable = new Runnable() {
                public void run() {
                    HeartBeatController.beat();
                }

            };

            // Beating starts as soon as init finishes.
            startHeartBeat();
        }
    }

    /**
     * Start the HeartBeat process.
     */
    public static void startHeartBeat() {
        // The isBeating guard stops a second postDelayed chain from running next to the first.
        if (isInit && !isBeating) {
            Log.v("Heartbeat start");
            isBeating = true;
            // The first beat is sent at once. Each beat then schedules the next one.
            beat();
        }
    }

    /**
     * Stop the HeartBeat process.
     */
    public static void stopHeartBeat() {
        if (isInit) {
            Log.v("Heartbeat stop");
            isBeating = false;
            // Only the pending beat is removed. A request already in flight can still update
            // sessionID.
            handler.removeCallbacks(heartBeatRunnable);
        }
    }

    /**
     * Action when the parent activity is resumed.
     * @param activity    The parent activity that is resumed.
     */
    public static void onResume(Activity activity) {
        if (isInit) {
            startHeartBeat();
        }
    }

    /**
     * Action when the parent activity is paused.
     * @param activity    The parent activity that is paused.
     */
    public static void onPause(Activity activity) {
        if (isInit) {
            stopHeartBeat();
        }
    }

    /**
     *  Beat function of the server link. Will keep running until
     *  the beating process is stopped.
     */
    private static void beat() {
        // This check makes a runnable that fires after a stop do nothing.
        if (isInit && isBeating) {
            Log.v("Heartbeat beat");
            // If building or sending the request throws, this beat is skipped but the next one is
            // still scheduled.
            try {
                (new API()).request(
                        "heartbeat_beat",
                        (new JSONObject()).put("session_id", sessionID),
                        new APICallback() {

                            @Override
                            public void onFinished(Object... object) {
                                JSONObject response = (JSONObject) object[0];
                                try {
                                    boolean result = response
                                            .getBoolean("result");
                                    // A missing resultCode or data key throws and leaves the
                                    // session ID unchanged.
                                    response.getString("resultCode");
                                    JSONObject data = response
                                            .getJSONObject("data");

                                    if (result) {
                                        String newSessionID = data
                                                .getString("session_id");
                                        // An empty ID from the server keeps the previous one.
                                        if (newSessionID != null
                                                && !newSessionID.equals("")) {
                                            HeartBeatController.sessionID = newSessionID;
                                        }
                                    }

                                } catch (JSONException e) {
                                }
                            }
                        });
            } catch (Exception e) {
            }

            // The next beat is scheduled without waiting for the reply, so the interval does not
            // depend on the server.
            handler.postDelayed(heartBeatRunnable, beatInterval);
        }
    }

}
