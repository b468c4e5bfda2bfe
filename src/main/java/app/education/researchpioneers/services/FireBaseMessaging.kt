/*
 * Turns Firebase Cloud Messaging callbacks into stored tokens and system notifications. Each
 * refreshed token is saved to SharedPref. Each incoming message goes to setNotification, which
 * parses "message" and "action" from the data map and picks a target screen into the
 * notificationIntent field. It then calls sendNotification, which reads that field and the message
 * field to build the notification. Both fields live on the service instance, so they must be set
 * before sendNotification runs, and they keep their values between messages.
 */
package app.education.researchpioneers.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import app.education.researchpioneers.R
import app.education.researchpioneers.interfaces.Constants
import app.education.researchpioneers.ui.activities.authenticationModule.Login
import app.education.researchpioneers.ui.activities.authenticationModule.Splash
import app.education.researchpioneers.ui.activities.common.Dashboard
import app.education.researchpioneers.ui.activities.common.MainChatScreen
import app.education.researchpioneers.utils.SharedPref

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONException
import org.json.JSONObject

class FireBaseMessaging : FirebaseMessagingService(), Constants {

    /**
     * Last parsed message text. If parsing fails, the value from an earlier message stays in place
     * and is shown again.
     */
    private var message: String? = null
    /**
     * Target screen chosen by setNotification. It must be non-null when sendNotification runs,
     * which dereferences it with !!.
     */
    private var notificationIntent: Intent? = null

    private var sp: SharedPref? = null

    /*********************************************************************************
     * Method called when new firebase token is generated
     **********************************************************************************/
    override fun onNewToken(token: String) {
        Log.e("OnNewToken", "Refreshed token received")
        sp = SharedPref(this@FireBaseMessaging)
        // Persists the FCM token under SP_accessToken so other code can read it later.
        sp!!.setString(SP_accessToken, token)
    }

    /*********************************************************************************
     * Method called when notification is received
     **********************************************************************************/
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        setNotification(remoteMessage)
    }

    /*********************************************************************************
     * Method called when notification is received - set notification
     * 1 We handle all different type of notifications with action tag
     * 2 Depending upon that action we perform specific task
     **********************************************************************************/
    private fun setNotification(remoteMessage: RemoteMessage) {
        sp = SharedPref(this)

        // app name
        val notificationTitle = getString(R.string.app_name)

        Log.e("push Received", remoteMessage.data.toString())

        var jsonObject: JSONObject? = null
        // Stays 0 when parsing fails, which routes to the else branch. A missing "message" key
        // throws before "action" is read, so action stays 0 in that case too.
        var action = 0
        try {
            //create json object
            jsonObject = JSONObject(remoteMessage.data)
            message = jsonObject.getString("message")
            // FCM data values are strings, and getInt converts a numeric string. For example,
            // {"action":"222"} yields 222.
            action = jsonObject.getInt("action")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        //Depending upon action received in response.Set notification action.
        when (action) {

            // Launches Splash right away with the DEACTIVATE extra. FLAG_ACTIVITY_NEW_TASK is
            // required because a Service has no task of its own. The notification then points at
            // Login.
            333 -> {
                startActivity(Intent(this, Splash::class.java).putExtra("DEACTIVATE", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                notificationIntent = Intent(this, Login::class.java)
                sendNotification(notificationTitle, message)
            }

            // Opens the chat screen with the hire, name, image and teacher values from the
            // payload. If any key is missing, getInt or getString throws, the catch swallows it,
            // and no notification is shown.
            222 -> {
                try{
                    notificationIntent = Intent(this, MainChatScreen::class.java)
                            .putExtra("HIRE_ID", jsonObject!!.getInt("hireid").toString())
                            .putExtra("NAME", jsonObject.getString("name"))
                            .putExtra("USER_PIC", jsonObject.getString("image"))
                            .putExtra("TEACHER_ID", jsonObject.getString("teacher_id"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    sendNotification(notificationTitle, message)
                }
                catch (e: Exception){
                    e.printStackTrace()
                }

            }

            else -> {

                //check whether user is logged in or not
                if (sp!!.getBoolean(SP_isUserLoggedIn)) {
                    //navigate user to dashboard module
                    notificationIntent = Intent(this, Dashboard::class.java)
                    // Logged-in users land on Dashboard; otherwise the tap opens Login.
                    sendNotification(notificationTitle, message)
                } else {
                    //navigate user to login module
                    notificationIntent = Intent(this, Login::class.java)
                    sendNotification(notificationTitle, message)
                }
            }
        }
    }

    /*********************************************************************************
     * This method builds and shows the notification
     * 1 Tapping the notification opens the screen set in notificationIntent
     **********************************************************************************/
    private fun sendNotification(title: String, messageBody: String?) {

        val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        // This assignment replaces every earlier flag, including FLAG_ACTIVITY_NEW_TASK from the
        // chat branch. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
        // activity if one is on the stack.
        notificationIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 and FLAG_UPDATE_CURRENT mean that intents for the same activity share one
        // PendingIntent. A newer message's extras therefore overwrite older ones.
        val pendingIntent = PendingIntent.getActivity(this@FireBaseMessaging, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel: NotificationChannel

        // Notification channels exist only from API 26. Creating "channel-01" again when it
        // already exists does not change the importance set the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }


        // This channel id must match the one registered above, or Android 8+ will not display the
        // notification.
        val mBuilder = NotificationCompat.Builder(this@FireBaseMessaging, "channel-01")
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setTicker(messageBody)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
        val notification = mBuilder.build()

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notification)
    }
}
