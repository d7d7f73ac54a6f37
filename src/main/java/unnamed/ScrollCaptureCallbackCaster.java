/*
 * Casts to ScrollCaptureCallback; null passes through, and other types raise ClassCastException.
 */
package unnamed;

import android.view.ScrollCaptureCallback;

public abstract class ScrollCaptureCallbackCaster {
    public static ScrollCaptureCallback castToScrollCaptureCallback(Object scrollCaptureCallback) {
        return (ScrollCaptureCallback) scrollCaptureCallback;
    }
}
