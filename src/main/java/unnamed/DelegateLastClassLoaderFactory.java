/*
 * Builds a DelegateLastClassLoader, which searches its own dex path before asking the parent
 * loader.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class DelegateLastClassLoaderFactory {
    public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
