/*
 * Bridges Java and native code. The static onCreate hands a GoogleAnalytics instance to the native
 * side, and CppProxy holds a nonzero native handle. That handle is freed at most once, whether
 * through destroy or finalization.
 */
package com.lormerex.android.analytics;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAccessor {

    public static native void onCreate(GoogleAnalytics analytics);

    // Wraps a native object; the native side is released only once.
    private static final class CppProxy
            extends NativeAccessor {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet flips the flag atomically, so only the first caller, explicit or from
            // finalize, sees false and frees the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize()
                throws Throwable {
            destroy();
            super.finalize();
        }
    }
}
