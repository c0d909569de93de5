// Host stand-in for Robolectric, named in robolectric.properties' shadows=: NativeActivity.onCreate
// loads the activity's native library, which can't be done here (the engine is not part of this
// project), so this runs Activity.onCreate and nothing more.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity mNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // NativeActivity's other onCreate work, such as taking the window's surface and input
        // queue, is skipped as well.
        reflector(ActivityReflector.class, mNativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {

        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
