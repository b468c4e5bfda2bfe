// Stand-in for the Facebook sign-in screen: the account's name and email are typed in and sent back with OK.
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class FacebookActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Backing out returns RESULT_CANCELED with an empty Intent: the app's onActivityResult needs data.
        setResult(RESULT_CANCELED, Intent())
        val pad = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(pad, pad, pad, pad)
        val title = TextView(this)
        title.text = "Facebook sign-in (stand-in)"
        val etName = EditText(this)
        etName.hint = "Name"
        etName.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT
        val etEmail = EditText(this)
        etEmail.hint = "Email"
        etEmail.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        val btOk = Button(this)
        btOk.text = "OK"
        // Unlike the real sign-in, which Facebook checks, any non-empty name with an empty or
        // well-formed email is accepted here, and no password is asked.
        btOk.setOnClickListener {
            val name = etName.text.toString().trim()
            val email = etEmail.text.toString().trim()
            if (name.isEmpty()) {
                etName.error = "Enter a name"
            } else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                etEmail.error = "Enter a valid email"
            } else {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_NAME, name).putExtra(EXTRA_EMAIL, email))
                finish()
            }
        }
        layout.addView(title)
        layout.addView(etName)
        layout.addView(etEmail)
        layout.addView(btOk)
        setContentView(layout)
    }

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_EMAIL = "email"
    }
}
