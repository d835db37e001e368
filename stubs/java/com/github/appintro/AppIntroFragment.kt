/*
 * Stand-in for the AppIntro library's slide (com.github.appintro), which no registry here serves:
 * a title, an image and a description on a coloured background, in the given fonts.
 */
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(48, 48, 48, 48)
        layout.setBackgroundColor(args.getInt("bg"))
        val title = TextView(context)
        title.text = args.getCharSequence("title")
        title.textSize = 26f
        title.gravity = Gravity.CENTER
        title.setTextColor(args.getInt("titleColor"))
        val image = ImageView(context)
        image.setImageResource(args.getInt("image"))
        val description = TextView(context)
        description.text = args.getCharSequence("description")
        description.textSize = 16f
        description.gravity = Gravity.CENTER
        description.setTextColor(args.getInt("descColor"))
        if (args.getInt("titleFont") != 0) title.typeface = ResourcesCompat.getFont(context, args.getInt("titleFont"))
        if (args.getInt("descFont") != 0) description.typeface = ResourcesCompat.getFont(context, args.getInt("descFont"))
        layout.addView(title)
        layout.addView(image, LinearLayout.LayoutParams(360, 360).apply { setMargins(0, 48, 0, 48) })
        layout.addView(description)
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(
            title: CharSequence, description: CharSequence, imageDrawable: Int, backgroundColor: Int,
            titleColor: Int, descriptionColor: Int, titleTypefaceFontRes: Int, descriptionTypefaceFontRes: Int
        ): AppIntroFragment {
            val fragment = AppIntroFragment()
            fragment.arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("image", imageDrawable)
                putInt("bg", backgroundColor)
                putInt("titleColor", titleColor)
                putInt("descColor", descriptionColor)
                putInt("titleFont", titleTypefaceFontRes)
                putInt("descFont", descriptionTypefaceFontRes)
            }
            return fragment
        }
    }
}
