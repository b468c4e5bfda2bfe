// Stand-in for the file picker's picked file: its path and its name without the extension.
package com.vincent.filepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class NormalFile(@JvmField val path: String, @JvmField val name: String) : Parcelable {
    fun getPath() = path
    fun getName() = name

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NormalFile> {
            override fun createFromParcel(source: Parcel) = NormalFile(source.readString() ?: "", source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<NormalFile>(size)
        }
    }
}
