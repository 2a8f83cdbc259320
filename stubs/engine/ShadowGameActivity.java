/* Part of the native engine stand-in (see Engine.java): takes GameActivity's native calls. */
package engine;

import com.dallerel.clashgeneral.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each native GameActivity call is only recorded with Engine, never run natively.
 */
@Implements(value = GameActivity.class, isInAndroidSdk = false)
public class ShadowGameActivity extends ShadowActivity {

    @Implementation
    protected static void NetworkState(int state) {
        Engine.record("NetworkState", state);
    }

    @Implementation
    protected void APIPlayVideoOkJNI() {
        Engine.record("APIPlayVideoOkJNI");
    }

    @Implementation
    protected void APIInputAudioJNI(byte[] data) {
        Engine.record("APIInputAudioJNI", (Object) data);
    }
}
