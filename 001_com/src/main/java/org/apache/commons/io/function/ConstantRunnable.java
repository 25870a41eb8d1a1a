/*
 * Supplies an IORunnable whose run calls Constants.doNothing. asRunnable converts it through
 * Runnables.
 */
package org.apache.commons.io.function;

public final class ConstantRunnable implements IORunnable {

    @Override
    public Runnable asRunnable() {
        return Runnables.asRunnable(this);
    }

    @Override
    public final void run() {
        Constants.doNothing();
    }

}
