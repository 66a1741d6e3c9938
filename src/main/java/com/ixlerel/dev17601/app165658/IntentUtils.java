package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Builds and starts the intents the website screen hands its links to. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Opens the app screen an internal link names: the app's own scheme, then ://ClassName, with
     * the class's simple name (taken from the app's package) or its full name. Returns false when
     * the manifest lists no screen of that name.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        String name = uri.getHost() != null ? uri.getHost() : uri.getSchemeSpecificPart();
        String className = name.indexOf('.') >= 0
                ? name : IntentUtils.class.getPackage().getName() + "." + name;
        ComponentName screen = new ComponentName(activity, className);
        try {
            activity.getPackageManager().getActivityInfo(screen, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        activity.startActivity(new Intent().setComponent(screen));
        return true;
    }

    /**
     * An SMS compose intent for "sms:number?body=text" (or "//number"): ACTION_SENDTO to the
     * number under the given scheme, with the body, when present, as the message text.
     */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        String ssp = uri.getEncodedSchemeSpecificPart();
        int q = ssp.indexOf('?');
        String number = q >= 0 ? ssp.substring(0, q) : ssp;
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(number), null));
        if (q >= 0) {
            String body = new Uri.Builder().encodedQuery(ssp.substring(q + 1)).build()
                    .getQueryParameter("body");
            if (body != null) {
                intent.putExtra("sms_body", body);
            }
        }
        return intent;
    }

    /** Opens the URL in an app that views it; throws ActivityNotFoundException when none does. */
    public static void openUrl(Context context, String url) throws ActivityNotFoundException {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
