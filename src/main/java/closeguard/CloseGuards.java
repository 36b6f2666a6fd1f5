/*
 * Factory that returns a fresh android.util.CloseGuard on every call.
 */
package closeguard;

import android.util.CloseGuard;

public abstract class CloseGuards {

    public static CloseGuard createCloseGuard() {
        return new CloseGuard();
    }

}
