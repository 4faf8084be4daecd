// Stand-in for desugar's runtime ThrowableExtension: prints the stack trace directly.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
