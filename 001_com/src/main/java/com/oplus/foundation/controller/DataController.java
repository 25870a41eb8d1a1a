package com.oplus.foundation.controller;

/**
 * The controller of a transfer with another phone, which a progress screen leaves when it closes.
 */
public interface DataController {
    /** Leaves the transfer. */
    void exit();
}
