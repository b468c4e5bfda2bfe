// Stand-in for the file picker: lists the files with the asked suffixes under external storage and returns the picked ones.
package com.vincent.filepicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File

class NormalFilePickActivity : Activity() {
    private val files = ArrayList<File>()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val max = intent.getIntExtra("MaxNumber", 1)
        val suffixes = (intent.getStringArrayExtra("Suffix") ?: emptyArray()).map { "." + it.lowercase() }
        // Unlike the library, which queries MediaStore, this walks the whole external storage tree
        // on the main thread before the list shows.
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { f -> f.isFile && suffixes.any { f.name.lowercase().endsWith(it) } }
            .sortedBy { it.name.lowercase() }
            .toCollection(files)

        val title = TextView(this)
        title.text = if (files.isEmpty()) "No files found" else "Pick up to $max file(s)"
        listView = ListView(this)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, files.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            if (listView.checkedItemCount > max) listView.setItemChecked(position, false)
            if (listView.checkedItemCount == max) done()
        }
        val btDone = Button(this)
        btDone.text = "Done"
        btDone.setOnClickListener { done() }

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(title)
        layout.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        layout.addView(btDone)
        setContentView(layout)
    }

    private fun done() {
        val checked = listView.checkedItemPositions
        val picked = ArrayList<NormalFile>()
        for (i in files.indices) {
            if (checked.get(i)) picked.add(NormalFile(files[i].path, files[i].nameWithoutExtension))
        }
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra("ResultPickFILE", picked))
        finish()
    }
}
