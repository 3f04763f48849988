/*
 * Fills each list row with a label and an icon, taken from two parallel lists at the same index.
 */
package net.alsatro.english.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import net.alsatro.english.R

/**
 * The layout resource passed to ArrayAdapter is -1 because getView inflates adapter_share itself.
 * The images list must hold at least as many entries as items.
 */
class ArrayAdapterShare(adapterContext: Context, private val items: List<String>, private val images: List<Drawable>) : ArrayAdapter<String>(adapterContext, -1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = convertView ?: LayoutInflater.from(context).inflate(R.layout.adapter_share,parent,false)

        val textView = rowView.findViewById<TextView>(R.id.text1)
        textView.text = items[position]

        // Icon for the item at this position
        val imageView = rowView.findViewById<ImageView>(R.id.image1)
        imageView.setImageDrawable(images[position])

        return rowView
    }


}
