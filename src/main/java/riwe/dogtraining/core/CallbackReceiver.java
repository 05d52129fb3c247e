/*
 * Broadcast receiver that forwards every received intent to a single listener's onAction.
 */
package riwe.dogtraining.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    private final Listener listener;
    public CallbackReceiver(Listener l){
        listener = l;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, broadcasts are ignored; the context and intent are never read.
        if (listener != null) {
            listener.onAction();
        }
    }
    public interface Listener {
        public void onAction();
    }
}
