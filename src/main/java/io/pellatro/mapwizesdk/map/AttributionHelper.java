/*
 * Opens the about page's URL in whichever app handles viewing links.
 */
package io.pellatro.mapwizesdk.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the page about the indoor maps. */
class AttributionHelper {

    static void open(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PellatroConstants.ABOUT_PELLATRO_URL));
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
