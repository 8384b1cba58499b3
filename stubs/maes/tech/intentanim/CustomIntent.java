/* Replacement for the IntentAnimation library's CustomIntent, which no registry serves here:
 * only the transition DetailActivity asks for. */
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {

    public static void customType(Context context, String animType) {
        // Other animation names do nothing here, unlike the library.
        if ("fadein-to-fadeout".equals(animType)) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
