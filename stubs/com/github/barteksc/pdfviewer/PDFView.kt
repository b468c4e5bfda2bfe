// Stand-in for a PDF viewer: downloads the document, counts its pages and draws one page at a time.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnFileDownloadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var renderer: PdfRenderer? = null
    private var pageCount = 0
    private var page = 0
    private var bitmap: Bitmap? = null
    private var swipe = true
    private var spacingPx = 0
    private var scrollHandle: DefaultScrollHandle? = null
    private var message = "Loading..."
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.textSize = 16 * resources.displayMetrics.density
    }

    fun fromUrl(url: String) = Configurator(url)

    inner class Configurator(private val url: String) {
        private var defaultPage = 0
        private var onLoad: OnLoadCompleteListener? = null

        fun enableSwipe(enable: Boolean) = apply { swipe = enable }
        fun defaultPage(page: Int) = apply { defaultPage = page }
        // PdfRenderer always draws annotations.
        fun enableAnnotationRendering(enable: Boolean) = this
        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }
        fun scrollHandle(handle: DefaultScrollHandle) = apply { scrollHandle = handle }
        fun spacing(dp: Int) = apply { spacingPx = (dp * resources.displayMetrics.density).toInt() }

        fun loadFromUrl() {
            val file = File(context.cacheDir, "pdfview-${url.hashCode()}.pdf")
            Thread {
                try {
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                        file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                    }
                    Handler(Looper.getMainLooper()).post { loaded(file) }
                } catch (e: Exception) {
                    Log.e("PDFView", "download of $url failed", e)
                    Handler(Looper.getMainLooper()).post {
                        message = "Could not load the document"
                        invalidate()
                    }
                }
            }.start()
        }

        private fun loaded(file: File) {
            downloadListener(context)?.onDownloadComplete(file)
            open(file)
            page = defaultPage.coerceIn(0, maxOf(pageCount - 1, 0))
            message = "$pageCount pages"
            invalidate()
            onLoad?.loadComplete(pageCount)
        }
    }

    private fun downloadListener(c: Context?): OnFileDownloadCompleteListener? =
        c as? OnFileDownloadCompleteListener ?: (c as? ContextWrapper)?.let { downloadListener(it.baseContext) }

    private fun open(file: File) {
        renderer?.close()
        renderer = null
        bitmap = null
        try {
            val pdf = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            renderer = pdf
            pageCount = pdf.pageCount
        } catch (e: Throwable) {
            // No renderer for this file (or this runtime): count the page objects instead.
            pageCount = Regex("/Type\\s*/Page\\b").findAll(file.readText(Charsets.ISO_8859_1)).count()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bitmap = null
    }

    /**
     * Unlike the library's continuous scrolling with fling and pinch zoom, a tap on the right or
     * left half steps one page here, and there is no zoom.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipe || pageCount == 0) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            val next = if (event.x > width / 2) page + 1 else page - 1
            if (next in 0 until pageCount) {
                page = next
                bitmap = null
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pdf = renderer
        val w = width - 2 * spacingPx
        if (pdf != null && w > 0) {
            val shown = bitmap ?: pdf.openPage(page).use {
                val b = Bitmap.createBitmap(w, w * it.height / it.width, Bitmap.Config.ARGB_8888)
                b.eraseColor(Color.WHITE)
                it.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                b
            }
            bitmap = shown
            canvas.drawBitmap(shown, spacingPx.toFloat(), spacingPx.toFloat(), null)
        } else {
            canvas.drawText(message, spacingPx + paint.textSize, 2 * paint.textSize, paint)
        }
        val handle = scrollHandle
        if (handle != null && pageCount > 0) {
            // The library's DefaultScrollHandle is a draggable view; here only a "page / pages"
            // label is drawn in the bottom corner.
            val label = handle.label(page, pageCount)
            canvas.drawText(label, width - paint.measureText(label) - paint.textSize, height - paint.textSize, paint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        renderer?.close()
        renderer = null
    }
}
