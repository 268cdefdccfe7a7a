/*
 * Builds a form screen in code: the view model loads the form from the action data in the
 * launching intent. Each form it emits rebuilds a vertical list of text fields and a submit
 * button. Submitting collects the typed text per field and finishes with RESULT_OK only on
 * success; any other result shows a toast and keeps the screen open.
 */
package com.galvoria.client.ui.form

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.galvoria.client.R
import com.galvoria.client.controllers.BringgApp
import com.galvoria.client.util.WayPointActionHandler
import com.galvoria.client.util.ui.toasts.ToastUtil
import evlaria.actions.FormData
import evlaria.actions.FormSubmissionResult
import evlaria.models.configuration.forms.FormField

/**
 * The dynamic form of a waypoint's form, add-inventory or edit-inventory action: a text field for
 * each data field, sent with the form's button. It finishes with RESULT_OK once the form is taken.
 */
class FormActivity : AppCompatActivity() {
    /**
     * LinkedHashMap keeps the fields in the form's order, and mapValues in submit keeps that order
     * for the submitted values.
     */
    val fields = LinkedHashMap<FormField, EditText>()
    lateinit var viewModel: FormViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(content)
        viewModel = ViewModelProvider(this, FormViewModel.Factory(application as BringgApp))[FormViewModel::class.java]
        viewModel.form.observe(this) { form ->
            title = form.title
            // A new form replaces the previous one entirely, so the views and the field map are
            // cleared together to keep them matched.
            content.removeAllViews()
            fields.clear()
            for (field in form.dataFields) {
                fields[field] = EditText(this).apply { hint = field.title }.also { content.addView(it) }
            }
            content.addView(Button(this).apply {
                id = R.id.form_submit
                // An empty label falls back to the generic done text.
                text = form.buttonLabel.ifEmpty { getString(R.string.done) }
                setOnClickListener { submit() }
            })
        }
        viewModel.init(FormArguments(WayPointActionHandler.actionData(intent, null)))
    }

    fun submit() {
        viewModel.submit(this, FormData(fields.mapValues { it.value.text.toString() })).observe(this) { result ->
            if (result == FormSubmissionResult.Success) {
                setResult(RESULT_OK)
                finish()
            } else {
                ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT)
            }
        }
    }
}
