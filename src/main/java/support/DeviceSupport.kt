/*
 * Checks for an installed store app by resolving the same market link that
 * AppUtils.openPlayStoreListing opens.
 */
package support

import android.content.Intent
import android.net.Uri
import com.torteren.camera.maker.AppApplication

object DeviceSupport {
    /**
     * True when some installed app can open this app's store listing (a market:// link resolves),
     * so asking for a rating can lead somewhere.
     */
    fun isSupported(): Boolean {
        val context = AppApplication.app
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // Nothing is started here; a null resolution means no app handles the link.
        return intent.resolveActivity(context.packageManager) != null
    }
}
