/*
 * Native hooks for the Tapjoy accessor: onCreate passes a Tapjoy object to native code, and
 * CppProxy holds a native pointer that it releases once.
 */
package com.lormerex.android.tapjoy;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hook methods for native accessor.
 * 
 */
public abstract class NativeAccessor {

    public static native void onCreate(Tapjoy tapjoy);

    private static final class CppProxy extends NativeAccessor {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero pointer is rejected up front, so nativeDestroy is never handed zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy() {
            // getAndSet makes sure nativeDestroy runs only once, even if destroy is called
            // directly and again from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }
    }

}
