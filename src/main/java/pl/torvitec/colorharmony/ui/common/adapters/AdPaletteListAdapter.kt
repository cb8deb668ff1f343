/*
 * Supplies a RecyclerView with at most one row, which shows a native ad. Each time a holder is
 * created, a new AdLoader request starts. When an ad arrives, it is put into the row's
 * TemplateView and the row is made visible, and the ad held before it is destroyed. The adVisible
 * flag alone decides whether the row exists. Binding does nothing because all setup happens when
 * the holder is created.
 */
package pl.torvitec.colorharmony.ui.common.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import pl.torvitec.colorharmony.R

class AdPaletteListAdapter(private val activity: Activity, var adVisible: Boolean) :
        RecyclerView.Adapter<AdPaletteListAdapter.AdPaletteListViewHolder>() {

    private var currentAd: NativeAd? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdPaletteListViewHolder {

        var inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recycler_item_palette_ad, parent, false)

        // One loader is built per created holder, and its callbacks capture this holder's inflated
        // view.
        val adLoader = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd { ad -> // Show the ad.
                    if (activity.isDestroyed) {
                        ad.destroy()
                        return@forNativeAd
                    }
                    // Only one ad is kept alive at a time: the previous one is destroyed before
                    // the reference is replaced, so repeated holder creation does not pile up ads.
                    currentAd?.destroy()
                    currentAd = ad
                    val templateView = view.findViewById<TemplateView>(R.id.my_template)
                    templateView.setNativeAd(ad)
                    // Visibility is changed only here, so a failed or pending load leaves the row
                    // as the layout inflated it.
                    view.visibility = View.VISIBLE
                    templateView.visibility = View.VISIBLE
                }.withAdListener(object : AdListener() {
                    // A failed load is only logged and nothing is retried.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the failure by logging.
                        Log.i("ad", adError.message)
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setMediaAspectRatio(2)
                        .setVideoOptions(VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build())
                .build()

        // Loading is asynchronous: the holder below is returned straight away, and the callback
        // above fills its view later.
        adLoader.loadAd(AdRequest.Builder().build())

        return AdPaletteListViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Returns 1 or 0. Because of this, toggling adVisible only changes the list after the
        // caller notifies the adapter.
        return if (adVisible) 1 else 0
    }

    /**
     * Left empty because the ad content is attached in onCreateViewHolder rather than per
     * position.
     */
    override fun onBindViewHolder(holder: AdPaletteListViewHolder, position: Int) {

    }

    class AdPaletteListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var dummy = "dummy"

        fun updateDummy(text: String) {
            dummy = text
        }
    }
}
