package evlaria.util.ext

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the dialer with the number filled in; the user places the call. */
fun Context.dialEmergency(phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
