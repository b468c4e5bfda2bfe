// Stand-in for the PDF viewer's scroll handle: with one set, PDFView shows "page / pages".
package com.github.barteksc.pdfviewer.scroll

import android.content.Context

class DefaultScrollHandle(val context: Context) {
    fun label(page: Int, pageCount: Int) = "${page + 1} / $pageCount"
}
