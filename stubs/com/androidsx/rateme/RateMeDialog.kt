/*
 * Replacement for the rate-me dialog library, which no registry reachable here serves; written from
 * the app's calls. A header, a body asking for a rating, a Rate button that opens the app's store
 * page, a feedback button when feedback by e-mail is enabled, and a button that closes it.
 */
package com.androidsx.rateme

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class RateMeDialog : DialogFragment() {

    class Builder(appPackageName: String, appName: String) {
        private val args = Bundle().apply {
            putString(PACKAGE, appPackageName)
            putString(NAME, appName)
        }

        fun setHeaderBackgroundColor(color: Int) = apply { args.putInt(HEADER_COLOR, color) }
        fun setBodyBackgroundColor(color: Int) = apply { args.putInt(BODY_COLOR, color) }
        fun enableFeedbackByEmail(email: String) = apply { args.putString(EMAIL, email) }
        fun setRateButtonBackgroundColor(color: Int) = apply { args.putInt(RATE_COLOR, color) }
        fun build() = RateMeDialog().apply { arguments = args }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        fun add(view: TextView, text: String, color: Int? = null, onClick: (() -> Unit)? = null) {
            view.text = text
            view.setPadding(32, 32, 32, 32)
            color?.let { view.setBackgroundColor(it) }
            onClick?.let { view.setOnClickListener { _: View -> it(); dismiss() } }
            layout.addView(view)
        }
        add(TextView(activity).apply { setTextColor(Color.WHITE) },
            "Rate ${args.getString(NAME)!!.ifEmpty { "this app" }}", args.getInt(HEADER_COLOR))
        add(TextView(activity), "If you enjoy it, please take a moment to rate it.", args.getInt(BODY_COLOR))
        add(Button(activity), "Rate", args.getInt(RATE_COLOR)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString(PACKAGE))))
        }
        args.getString(EMAIL)?.let { email ->
            add(Button(activity), "Send feedback") {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
            }
        }
        add(Button(activity), "Not now") {}
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
        }
    }

    private companion object {
        const val PACKAGE = "package"
        const val NAME = "name"
        const val HEADER_COLOR = "headerColor"
        const val BODY_COLOR = "bodyColor"
        const val RATE_COLOR = "rateColor"
        const val EMAIL = "email"
    }
}
