/*
 * Runs as a WorkManager task that fetches the daily weather, builds a multi-line summary and posts
 * it as a notification that opens the app when tapped. doWork blocks its worker thread with
 * runBlocking while a child coroutine on the IO dispatcher makes the request, sets up the channel,
 * builds the text and calls notify; doWork then waits for that block. The channel ID and the
 * notification ID never change, so each successful run replaces the previous notification instead
 * of adding another. Errors that reach the catch are logged and returned as Result.failure(),
 * which asks WorkManager not to retry.
 */
package com.norbelia.total.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.SplashWeatherActivity
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.UmUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking

class WeatherWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    companion object {
        private const val TAG = "WeatherWorker"
    }

    /**
     * WorkManager calls doWork on a background thread, so blocking it with runBlocking does not
     * block the main thread. The Result is returned only after the IO block returns or the catch
     * runs.
     */
    override fun doWork(): Result {
        return runBlocking {
            try {
                withContext(Dispatchers.IO) {
                    // response.data supplies every string used below, and each one is appended
                    // only when it is non-empty.
                    val response = BaseApi.weather.getDailyWeather()
                    val weather = response.data

                    // 发送通知到手机
                    val notificationManager = ContextCompat.getSystemService(
                        applicationContext,
                        NotificationManager::class.java
                    )!!
                    // Notification channels exist only from API 26 (O). Creating a channel again
                    // with the same ID does not duplicate it. The ID must match the one given to
                    // the builder below, or the notification is not shown on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannelName =
                            applicationContext.getString(R.string.notification_title)
                        val notificationChannel = NotificationChannel(
                            "weather_channel",
                            notificationChannelName,
                            NotificationManager.IMPORTANCE_HIGH
                        )
                        notificationChannel.description =
                            applicationContext.getString(R.string.notification_channel_description)

                        notificationManager.createNotificationChannel(notificationChannel)
                    }

                    val message = StringBuilder()
                    // The labels come from string resources, so they follow the device locale;
                    // only the values come from the response.
                    val today_in = applicationContext.getString(R.string.today_in)
                    val high_of = applicationContext.getString(R.string.high_of)
                    val low_of = applicationContext.getString(R.string.low_of)
                    val wind = applicationContext.getString(R.string.wind)
                    val at = applicationContext.getString(R.string.at)
                    val humidity = applicationContext.getString(R.string.humidity)
                    val pressure = applicationContext.getString(R.string.pressure)
                    val hpa = applicationContext.getString(R.string.hpa)
                    val air_quality = applicationContext.getString(R.string.air_quality)

                    // 城市
                    if (!UmUtils.isHuaWei() && !UmUtils.isHonor()) {
                        // The city prefix is added only when neither UmUtils check above returns
                        // true and the city is non-empty.
                        if (weather.city.isNotEmpty()) {
                            message.append("$today_in ${weather.city}: ")
                        }
                    }

                    // Each field carries its own separator, so skipping a field also drops that
                    // separator. For example, tem_day 30 and tem_night 20 give "high_of 30°C,
                    // low_of 20°C" followed by a line break. If tem_night is empty, the wind text
                    // stays on the same line after "30°C, ".
                    if (weather.tem_day.isNotEmpty()) {
                        message.append("$high_of ${weather.tem_day}°C, ")
                    }
                    if (weather.tem_night.isNotEmpty()) {
                        message.append("$low_of ${weather.tem_night}°C\n")
                    }
                    if (weather.win.isNotEmpty()) {
                        message.append("$wind: ${weather.win} ")
                    }
                    if (weather.win_meter.isNotEmpty()) {
                        message.append("$at ${weather.win_meter}\n")
                    }
                    if (weather.humidity.isNotEmpty()) {
                        message.append("$humidity: ${weather.humidity}, ")
                    }
                    if (weather.pressure.isNotEmpty()) {
                        message.append("$pressure: ${weather.pressure} $hpa\n")
                    }
                    if (weather.air.isNotEmpty()) {
                        message.append("$air_quality ${weather.air}")
                    }


                    // If every field is empty, the text is an empty string and the notification
                    // shows only its title.
                    val contentText = message.toString()

                    // 点击通知跳转到应用
                    val resultIntent = Intent(
                        applicationContext, AnGuo.getMainActivity()
                    )
                    // These flags ask for the main activity to start in a fresh task, clearing any
                    // existing task.
                    resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK

                    val splashWeatherIntent = Intent(
                        applicationContext,
                        SplashWeatherActivity::class.java
                    )
                    // Create the TaskStackBuilder.
                    val resultPendingIntent: PendingIntent? =
                        TaskStackBuilder.create(applicationContext).run {
                            // Add the intent, which inflates the back stack.
                            addNextIntentWithParentStack(resultIntent)
                            // The splash intent is pushed last, so a tap opens
                            // SplashWeatherActivity on top, and Back returns to the main activity
                            // and its declared parents. Request code 0 with FLAG_UPDATE_CURRENT
                            // reuses one PendingIntent across runs and refreshes its intents each
                            // time.
                            addNextIntent(splashWeatherIntent)
                            // Get the PendingIntent containing the entire back stack.
                            getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                            )
                        }

                    // 设置通知图标
                    val iconResId = applicationContext.applicationInfo.icon

                    // 构建通知
                    val notificationBuilder = NotificationCompat.Builder(
                        applicationContext,
                        "weather_channel"
                    )
                        .setSmallIcon(if (iconResId != 0) iconResId else R.mipmap.weather_icon_1)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentTitle(applicationContext.getString(R.string.notification_title))
                        .setContentText(contentText)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                        .setContentIntent(resultPendingIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setAutoCancel(false) // 点击后不取消通知

                    // 使用固定通知ID以便可以更新
                    val notificationId = 1001
                    // The fixed ID 1001 lets the next run overwrite this notification, and
                    // setAutoCancel(false) keeps it visible after a tap. From API 26 the channel's
                    // high importance, not the builder's default priority, sets how it is
                    // presented.
                    notificationManager.notify(notificationId, notificationBuilder.build())
                }
                // withContext waits for the IO work and rethrows its errors, so success is
                // reported only after notify has been called.
                Result.success()
            } catch (e: Throwable) {
                // Only the message is logged, and a null message prints as the text "null".
                LL.e(TAG, "Error fetching weather data: ${e.message}")
                Result.failure()
            }
        }
    }
}
