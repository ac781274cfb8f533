package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OneSignal push: start-up is logged and no push service is reached.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenNotificationsDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        /**
         * Whether to unsubscribe when the user turns notifications off.
         */
        public Builder c(boolean unsubscribe) {
            unsubscribeWhenNotificationsDisabled = unsubscribe;
            return this;
        }

        /**
         * Finishes start-up.
         */
        public void a() {
            Log.i("OneSignal", "started, in focus: " + displayOption
                    + ", unsubscribe when disabled: " + unsubscribeWhenNotificationsDisabled);
        }
    }
}
