package com.lanviza.crash;

// Uncaught exception handler that forwards every exception to the crash handler it wraps.
class CrashHandlerDelegate implements Thread.UncaughtExceptionHandler {

    // we delegate
    final CrashHandler owner;

    CrashHandlerDelegate(CrashHandler owner) {
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // All handling, including the choice between first and repeated crashes, is in the owner.
        owner.handleUncaught(t, e);
    }
}
