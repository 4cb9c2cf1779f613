/*
 * Builds each ViewPager page on demand as a SimpleDraweeView added to the container, and removes
 * it again in destroyItem. The view itself is the page key, so isViewFromObject is a plain
 * equality check.
 */
package com.valvovo.washapp.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.valvovo.washapp.R
import com.valvovo.washapp.retrofit.Config

import java.util.ArrayList

/**
 * One page per banner file name; the image comes from the API's image endpoint.
 */
class BannerHolderAdapter(val list: ArrayList<String>, val activity: FragmentActivity) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_banner, container, false) as SimpleDraweeView
        // path() replaces any path in baseURL: for name "a.png" the address is the base host with
        // path api/image and ?filename=a.png.
        view.setImageURI(Uri.parse(Config.baseURL).buildUpon().path("api/image").appendQueryParameter("filename", list[position]).build(), activity)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view == item

    override fun getCount(): Int = list.size
}
