/*
 * Shows a previously cached splash ad image and then hands off to the activity named in resources.
 * onCreate reads the unit id, the next activity name and the timeout timer before showSplashAd
 * runs, and showSplashAd depends on those values. The cached ad is described by three
 * SharedPreferences keys: unit id, transaction id and creative path. The image is used only when
 * the saved unit id matches, a transaction id exists and the cached file is present.
 * proceedToNextScreen is the single exit path: it cancels both timers, starts the next activity,
 * queues the SDK reporting, clearing and fetching tasks, and finishes.
 */
package io.adrop.ads.splash

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.children
import core.AdropSdkHolder
import event.AdEvent
import io.adrop.ads.Adrop
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import splash.ClearSavedAdState
import splash.FetchSplashAd
import splash.ResumeTask
import splash.TimeoutTask
import splash.TryReporter
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.zip.CRC32

class AdropSplashAdActivity : AppCompatActivity() {

    companion object {
        var instanceCount = 0
    }

    internal var unitId: String? = null
    internal var nextActivityClassName: String? = null
    internal lateinit var imageView: ImageView
    internal var timeoutTimer: Timer? = null
    internal var resumeTimer: Timer? = null
    /**
     * Called only by notifyCompletion, so it runs on the SDK background executor and must not
     * touch views.
     */
    internal var completionCallback: ((AdEvent, AdropErrorCode?) -> Unit)? = null
    internal var hasNavigated: Boolean = false

    /**
     * The saved unit id, transaction id and creative path are all read from this private
     * preferences file.
     */
    internal fun getPreferences(): SharedPreferences = getSharedPreferences("io.adrop.ads.splash_ad", MODE_PRIVATE)
    private fun showSplashAd() {
        try {
            imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (e: Exception) {
            proceedToNextScreen()
        }

        val savedUnitId = getPreferences().getString("adrop_splash_ad_unit_id", "") ?: ""
        // An ad saved for another unit, or none at all (an empty string), never matches the
        // configured id. In that case the saved state is cleared asynchronously and the splash is
        // skipped.
        if (savedUnitId != unitId) {
            AdropSdkHolder.get().dispatcher().execute(
                ClearSavedAdState(
                    this,
                )
            )
            proceedToNextScreen()
            return
        }

        val txId = getPreferences().getString("adrop_splash_ad_tx_id", "") ?: ""
        val imagePath = getPreferences().getString("adrop_splash_ad_creative", "") ?: ""

        // An empty transaction id means no ad was saved, so no image is shown.
        if (txId.isNotEmpty()) {
            // Locate the cached image
            val cachedFile = try {
                val imagesDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs()
                }
                // The file name is the unsigned CRC32 of the creative path's UTF-8 bytes, so the
                // same path always maps to the same file. loadCachedImage repeats this derivation,
                // and the two must stay identical.
                val crc = CRC32()
                crc.update(imagePath.toByteArray(Charsets.UTF_8))
                val fileName = "adrop_ad_${crc.value}.png"
                File(imagesDir, fileName)
            } catch (e: Exception) {
                null
            }

            if (cachedFile?.exists() == true) {
                // The timeout is armed before decoding with the clamped delay, and
                // proceedToNextScreen cancels it.
                timeoutTimer?.schedule(TimeoutTask(this), getMaxTimeout())
                loadCachedImage(imagePath)
            } else {
                proceedToNextScreen()
            }
        }else{
            proceedToNextScreen()
        }
    }

    /**
     * Clamps the configured value to 500–3000 ms; for example, 200 becomes 500, 5000 becomes 3000
     * and 1500 stays 1500.
     */
    private fun getMaxTimeout(): Long {
        val maxTimeoutInt = resources.getInteger(R.integer.adrop_splash_ad_max_timeout)
        return when {
            maxTimeoutInt < 500 -> 500L
            maxTimeoutInt > 3000 -> 3000L
            else -> maxTimeoutInt.toLong()
        }
    }

    private fun loadCachedImage(imagePath: String) {
        val cachedFile = try {
            val imagesDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }
            val crc = CRC32()
            crc.update(imagePath.toByteArray(Charsets.UTF_8))
            val fileName = "adrop_ad_${crc.value}.png"
            File(imagesDir, fileName)
        } catch (e: Exception) {
            null
        }

        if (cachedFile == null) {
            proceedToNextScreen()
            return
        }

        try {
            // If decoding fails, the exception is swallowed and the image stays empty, so the
            // already-armed timeout ends the splash.
            val bitmap = FileInputStream(cachedFile).use { BitmapFactory.decodeStream(it) }

            imageView.setImageBitmap(bitmap)
            // The image starts transparent, and animateImageLayout is posted so it runs on the
            // view's queue after this call returns.
            imageView.alpha = 0f
            imageView.post {
                animateImageLayout(this)
            }
        } catch (e: Exception) {
            // No-op
        }
    }

    /**
     * Returns true when the SDK was not initialized, after queuing a clear of the saved state;
     * proceedToNextScreen then skips reporting and fetching.
     */
    private fun ensureInitialized(): Boolean {
        val needsInitialize = !AdropSdkHolder.get().initialized
        if (needsInitialize) {
            AdropSdkHolder.get().dispatcher().execute(
                ClearSavedAdState(
                    this,
                )
            )
        }
        return needsInitialize
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // On Android 12 and later, the system splash screen is removed as soon as it exits, so
        // only this activity's layout remains; this call precedes super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen().setOnExitAnimationListener { it.remove() }
        }

        unitId = resources.getString(R.string.adrop_splash_ad_unit_id)
        nextActivityClassName = resources.getString(R.string.adrop_splash_ad_next_activity)
        timeoutTimer = Timer()

        super.onCreate(savedInstanceState)
        try {
            // A throw here is taken to mean the SDK is not set up, so it is initialized with the
            // application.
            AdropSdkHolder.get().eventDispatcher()
        } catch (e: Exception) {
            Adrop.initialize(this.application, true)
        }
        try {
            // If the main layout fails to inflate, the fallback layout is used; showSplashAd runs
            // in either case.
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (e: Exception) {
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            showSplashAd()
        }
    }

    internal fun notifyCompletion(event: AdEvent, errorCode: AdropErrorCode?) {
        AdropSdkHolder.get().backgroundExecutor().execute {
            completionCallback?.invoke(event, errorCode)
        }
    }

    /**
     * Each resume with a saved transaction id schedules ResumeTask on a fresh timer after 500 ms.
     * onPause cancels it, so a shorter visit never runs the task.
     */
    override fun onResume() {
        val txId = getPreferences().getString("adrop_splash_ad_tx_id", "") ?: ""
        if (txId.isNotEmpty()) {
            resumeTimer = Timer()
            resumeTimer?.schedule(ResumeTask(this, txId), 500)
        }
        super.onResume()
    }

    override fun onPause() {
        resumeTimer?.cancel()
        resumeTimer = null
        super.onPause()
    }

    /**
     * Deletes every file directly inside the images directory regardless of its name, and ignores
     * any errors.
     */
    internal fun clearCachedImages() {
        try {
            val imagesDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if (imagesDir.isDirectory) {
                imagesDir.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
        } catch (e: Exception) {
            // No-op
        }
    }

    internal fun proceedToNextScreen() {
        timeoutTimer?.cancel()
        timeoutTimer = null

        // Makes repeated calls from the timeout, close or errors no-ops once finishing. The timeout
        // timer is cancelled first, so one that fires after the user left still ends its thread.
        if (isFinishing || isDestroyed) return

        resumeTimer?.cancel()
        resumeTimer = null

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the next
        // activity in the task.
        nextActivityClassName?.let {
            val nextActivityClass = Class.forName(it)
            val intent = Intent(this, nextActivityClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        // Only when the SDK was already initialized does this queue TryReporter and a state clear.
        // FetchSplashAd is also queued unless the unit counts as production: a non-production
        // build, a set configuration tag, or a unit id that is null or contains the test marker
        // all lead to a fetch.
        if (!ensureInitialized()) {
            val reporter = TryReporter(
                AdropSdkHolder.get(),
                this,
            )
            AdropSdkHolder.get().dispatcher().execute(reporter)

            // Production build with a unit id that is not the public test unit
            val isProductionUnit = Adrop.isProduction() && !AdropSdkHolder.get().configuration().tag && unitId?.contains("PUBLIC_TEST_UNIT_ID") == false
            AdropSdkHolder.get().dispatcher().execute(ClearSavedAdState(this))
            if (!isProductionUnit) AdropSdkHolder.get().dispatcher().execute(
                FetchSplashAd(
                    AdropSdkHolder.get(),
                    this,
                )
            )
        }
        // Finishes on every path that gets past the isFinishing check.
        this.finish()
    }

}

/**
 * Fades the image in over 300 ms and sizes it at bottom centre. The width is min(520dp, screen
 * width − 48dp) and the height is three quarters of that width, capped by the available space. For
 * example, at density 2 on a 1080 px screen: 984 wide, 738 high.
 */
private fun Activity.animateImageLayout(activity: AdropSplashAdActivity) {
    val imageView = activity.imageView
    imageView.animate()
        .alpha(1f)
        .setDuration(300)
        .setInterpolator(
            PathInterpolator(
                0.76f,
                0.0f,
                0.24f,
                1.00f
            )
        )
        .start()

    val padding = (24f * resources.displayMetrics.density).toInt()
    val availableWidth = resources.displayMetrics.widthPixels - (padding * 2)
    val maxImageWidth = Integer.min((520f * resources.displayMetrics.density).toInt(), availableWidth)
    val maxImageHeight = maxImageWidth * 3 / 4

    val content = findViewById<ViewGroup>(android.R.id.content)
    var imageOriginalHeight = resources.displayMetrics.heightPixels
    try {
        // If the root child is not a RelativeLayout, the cast throws and the full screen height
        // remains the cap.
        val parentLayout = content?.children?.first() as RelativeLayout
        for (view in parentLayout.children) {
            if (view is ImageView && view.id != imageView.id) {
                // The first other ImageView sets the cap. For example, (2400 − 400) / 2 − 72 = 928
                // px at density 2, so the height becomes min(738, 928) = 738.
                imageOriginalHeight = imageOriginalHeight - view.layoutParams.height
                val marginBottom = (36f * resources.displayMetrics.density).toInt()
                imageOriginalHeight = imageOriginalHeight / 2 - marginBottom
                break
            }
        }
    } catch (e: Exception) {
        // No-op
    }

    val imageMaxHeight = Integer.min(maxImageHeight, imageOriginalHeight)
    val layoutParams = RelativeLayout.LayoutParams(
        maxImageWidth,
        imageMaxHeight
    )

    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    imageView.layoutParams = layoutParams
    // FIT_CENTER keeps the bitmap's aspect ratio inside the computed box.
    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
    imageView.requestLayout()
}
