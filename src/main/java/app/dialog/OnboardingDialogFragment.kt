/*
 * Shows the privacy and terms text in a one-page ViewPager2 with a tab strip, a header and a next
 * button. The pages list goes to a PrivacyLinkAdapter, which renders each Content's HTML string
 * and opens the privacy page in a web view when a link is tapped. Selecting a page updates the
 * header text. The button calls the listener's onAction(), and releasing the back key calls
 * onAction(KEYCODE_BACK) without consuming the key.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.databinding.TabPagerBinding
import app.ui.LinkClickMethod
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torteren.camera.maker.activity.PhoneWebViewActivity

class OnboardingDialogFragment : TransparentDialogFragment() {
    val binding by lazy {
        TabPagerBinding.inflate(LayoutInflater.from(context))
    }
    val adapter: ListAdapter<Content, ContentViewHolder> by lazy {
        PrivacyLinkAdapter(this@OnboardingDialogFragment, ContentDiffCallback())
    }

    private var listener: DialogListener? = null
    /**
     * There is one page: its titleRes fills the header when the page is selected, and its
     * contentRes is the HTML body.
     */
    private val pages = listOf(
        Content(R.string.common_settings_privacy_policy, R.string.common_tos_privacy)
    )

    companion object

    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    fun onNextClick(v: View) {
        listener?.onAction()
    }

    /**
     * Only ACTION_UP reports, so one back press gives one callback rather than one for the press
     * and one for the release. Returning false leaves the key unconsumed, so the dialog's normal
     * back handling still runs.
     */
    fun onKeyBack(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            listener?.onAction(KeyEvent.KEYCODE_BACK)
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.let { viewPager ->
            adapter.submitList(pages)
            viewPager.adapter = adapter
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // position indexes pages directly, which holds because the adapter was given
                    // that same list.
                    binding.textView2.setText(getString(pages[position].titleRes))
                }
            })
        }

        // The mediator creates one tab per adapter item and only starts syncing after attach();
        // configureTab leaves each tab unchanged.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        binding.button.setOnClickListener {
            onNextClick(it)
        }

        // dialog is null when the fragment is not shown as a dialog, and then no key listener is
        // set.
        dialog?.let { dialog ->
            dialog.setOnKeyListener { dialog, keyCode, event ->
                onKeyBack(dialog, keyCode, event)
            }
        }

    }

    fun configureTab(tab: TabLayout.Tab, position: Int) {
        // no-op
    }


    class ContentDiffCallback : DiffUtil.ItemCallback<Content>() {
        /**
         * Content has only these two fields, so this matches the data-class equality used in areContentsTheSame.
         */
        override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean {
            return oldItem.contentRes == newItem.contentRes &&
                    oldItem.titleRes == newItem.titleRes
        }

        override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean {
            return oldItem == newItem
        }
    }

    class ContentViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentView: TextView by lazy {
            // Looked up once, on first access; the !! throws if the inflated layout has no
            // content_text view.
            itemView.findViewById<TextView>(R.id.content_text)!!
        }
    }

    class PrivacyLinkClickListener(val fragment: OnboardingDialogFragment) : LinkClickMethod.UrlCallback{
        override fun onUrlClick(url: String) {
            // Opens a fixed privacy address rather than the tapped url, and returns early if the
            // fragment has no context, for example after it is detached.
            fragment?.also { dialogFragment ->
                PhoneWebViewActivity.start(dialogFragment.context ?: return, url = "https://apps.example/privacy_policy.html")
            }
        }
    }

    class PrivacyLinkAdapter(val fragment: OnboardingDialogFragment, diffCallback: ContentDiffCallback) : ListAdapter<Content, ContentViewHolder>(diffCallback) {

        override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
            val item = getItem(position)
            // FROM_HTML_MODE_LEGACY parses the string resource so that its markup, links included,
            // becomes spans; a new LinkClickMethod is set on every bind.
            holder.contentView.text = HtmlCompat.fromHtml(fragment.getString(item.contentRes), HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.contentView.movementMethod = LinkClickMethod(PrivacyLinkClickListener(fragment))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            // attachToRoot is false so the RecyclerView adds the view itself, while parent still
            // supplies the layout params.
            return LayoutInflater.from(parent.context).inflate(
                R.layout.privacy_dialog_layout,
                parent,
                false
            ).run {
                ContentViewHolder(this)
            }
        }

    }


    data class Content(
        val titleRes: Int,
        val contentRes: Int
    )
}
