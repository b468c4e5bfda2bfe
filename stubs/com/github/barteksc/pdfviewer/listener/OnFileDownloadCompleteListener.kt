// Stand-in for the PDF viewer's download listener: called with the downloaded file.
package com.github.barteksc.pdfviewer.listener

import java.io.File

interface OnFileDownloadCompleteListener {
    fun onDownloadComplete(file: File)
}
