/*
 * Adapts a plain Runnable to IORunnable. run hands the wrapped runnable to
 * UncheckedIOBaseStream.runAction, and asRunnable converts it through Runnables.
 */
package org.apache.commons.io.function;

public final class RunnableWrapper implements IORunnable {

    public final Runnable runnable;

    public RunnableWrapper(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Runnable asRunnable() {
        return Runnables.asRunnable(this);
    }

    @Override
    public final void run() {
        UncheckedIOBaseStream.runAction(runnable);
    }

}
