/*
 * Lets the user describe a job and optionally attach a file before hiring a teacher. Both
 * attachment views call checkPermissions from the chooser helper base. A picked file comes back
 * through onFileReturned, which keeps it in fileSelected and shows its name. Tapping next checks
 * only that the requirement text is filled. If the host is SeeTeacherDetails, the file and text go
 * to its hireTeacher and the dialog closes.
 */
package app.education.researchpioneers.ui.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.education.researchpioneers.R
import app.education.researchpioneers.core.ImageOrFileChooserHelperDialog
import app.education.researchpioneers.interfaces.ImageSelectorListener
import app.education.researchpioneers.ui.activities.teacherModule.SeeTeacherDetails
import app.education.researchpioneers.utils.Common

import kotlinx.android.synthetic.main.dialog_hire_teacher.*
import kotlinx.android.synthetic.main.dialog_hire_teacher.view.*

import java.io.File

class HireTeacherDialog : ImageOrFileChooserHelperDialog(), ImageSelectorListener{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_hire_teacher,null,false)
    }

    /**
     * Stays null when nothing is attached, and that null is passed to hireTeacher as it is. A
     * later pick replaces an earlier one.
     */
    var fileSelected : File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The chooser's "file too large" snackbar is anchored on loader.
        loader = requireView().clParent

        if (arguments != null)
            // The title is formatted with the TEACHER_NAME argument. Without arguments, the
            // layout's own title stays.
            requireView().tvTitle.text = String.format(getString(R.string.hire_teacher_now), arguments!!.getString("TEACHER_NAME"))

        // Registering this dialog as the listener is what routes a chosen file into
        // onFileReturned.
        setFileChooserListener(this)

        requireView().fabNext.setOnClickListener {
            validateData()
        }

        requireView().ivAddAttachment.setOnClickListener {
            checkPermissions()
        }

        requireView().clAttachment.setOnClickListener {
            checkPermissions()
        }
    }

    private fun validateData() {
        hideKeyboard()
        val requirement = etRequirement.text.toString()
        when {
            !Common.validateEditText(requirement) -> {
                showSnackBar(clParent, getString(R.string.empty_job_string))
                return
            }
            else -> {
                val activity = activity
                if (activity is SeeTeacherDetails){
                    activity.hireTeacher(fileSelected,requirement)
                    dismiss()
                }
            }
        }
    }

    override fun onFileReturned(file: File) {
        fileSelected = file
        requireView().etAttachment.setText(file.name)
    }

    /**
     * Both overrides pass the permission and picker results to the base class unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
