/* Stand-in for the Facebook SDK's CallbackManager: the stand-in login returns without an SDK screen, so no activity result is its own. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /**
     * Returns true when the result came from an SDK screen and was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // The stand-in opens no screen, so no result is ever the SDK's.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
