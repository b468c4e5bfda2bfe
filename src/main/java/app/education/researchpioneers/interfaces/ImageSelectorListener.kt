/*
 * Hands back the chosen image as one File for the caller.
 */
package app.education.researchpioneers.interfaces

import java.io.File

interface ImageSelectorListener {
    fun onFileReturned(file: File)
}
