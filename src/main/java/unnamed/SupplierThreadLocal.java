/*
 * A ThreadLocal whose starting value on each thread comes from the supplier.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierThreadLocal<T> extends ThreadLocal<T> {
    public final Supplier<T> supplier;

    public SupplierThreadLocal(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected final T initialValue() {
        // Runs on a thread's first get without an earlier set, and again after remove.
        return supplier.get();
    }
}
