// Stand-in for the PDF viewer's load listener: called with the document's page count.
package com.github.barteksc.pdfviewer.listener

interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
