package pl.torvitec.colorharmony.ui.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import java.io.ByteArrayOutputStream

/**
 * Unit conversions and bitmap helpers of the app's screens; the bitmap work is done by the media
 * module's BitmapUtils.
 */
object BitmapUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Float = dpToPx(context, dp.toFloat())

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /**
     * The dimension as written in the resource (e.g. 16 for 16dp), without converting it to pixels.
     */
    @JvmStatic
    fun getRawDimension(context: Context, @DimenRes id: Int): Float {
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        return TypedValue.complexToFloat(value.data)
    }

    @JvmStatic
    fun encodeToBase64(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    @JvmStatic
    fun decodeBase64(content: String): Bitmap {
        val bytes = Base64.decode(content, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    @JvmStatic
    fun getBitmapFromView(view: View, width: Int, height: Int): Bitmap =
        pl.torvitec.media.utils.BitmapUtils.getBitmapFromView(view, width, height)

    /**
     * A new bitmap scaled to cover width x height: callers recycle it and keep the source, so the
     * source itself (which Bitmap.createBitmap returns when the scale is 1) is never handed back.
     */
    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        pl.torvitec.media.utils.BitmapUtils.scale(bitmap, width, height)
            .let { if (it === bitmap) bitmap.copy(bitmap.config, false) else it }

    /**
     * The image read from uri, scaled down to fit in width x height when it is larger; filter as in
     * Bitmap.createScaledBitmap.
     */
    @JvmStatic
    fun getScaledBitmap(context: Context, uri: Uri, width: Int, height: Int, filter: Boolean): Bitmap {
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        return fitIn(bitmap, width, height, filter)
    }

    @JvmStatic
    fun getScaledBitmap(path: String, width: Int, height: Int, filter: Boolean): Bitmap =
        fitIn(BitmapFactory.decodeFile(path), width, height, filter)

    private fun fitIn(bitmap: Bitmap, width: Int, height: Int, filter: Boolean): Bitmap {
        val ratio = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (ratio >= 1f) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(
            bitmap,
            maxOf(1, (bitmap.width * ratio).toInt()),
            maxOf(1, (bitmap.height * ratio).toInt()),
            filter
        )
    }
}
