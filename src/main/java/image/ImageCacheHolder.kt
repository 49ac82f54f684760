package image

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.zip.CRC32

object ImageCacheHolder {
    val cache = ImageCache()
}

class ImageCache {
    /**
     * Downloads the creative into the file that AdropSplashAdActivity reads,
     * images/adrop_ad_<CRC32 of the URL's UTF-8 bytes>.png in the external pictures folder,
     * then calls onComplete.
     */
    fun preload(context: Context, url: String, onComplete: () -> Unit) {
        val crc = CRC32()
        crc.update(url.toByteArray(Charsets.UTF_8))
        val imagesDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
        imagesDir.mkdirs()
        try {
            URL(url).openStream().use { input ->
                File(imagesDir, "adrop_ad_${crc.value}.png").outputStream().use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            // Not cached: the next launch finds no file and moves on at once.
        }
        onComplete()
    }
}
