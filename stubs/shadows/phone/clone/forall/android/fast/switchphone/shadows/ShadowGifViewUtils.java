// Stand-in for the device's native GIF decoder (android-gif-drawable's libpl_droidsonroids_gif
// cannot load on the JVM): GifViewUtils is where GifImageView (its XML constructor's src and
// background, setImageResource, setBackgroundResource) would build a native
// GifDrawable. Answering "not a GIF" makes GifImageView fall back to plain ImageView behaviour,
// showing the image's first frame through the platform decoder.
package phone.clone.forall.android.fast.switchphone.shadows;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
