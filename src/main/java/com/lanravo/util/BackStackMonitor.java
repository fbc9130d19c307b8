package com.lanravo.util;

/**
 * A fragment that wants the back press before HomeActivity handles it.
 */
public interface BackStackMonitor {
    /**
     * @return true when the press was handled and must go no further
     */
    boolean onBackPressed();
}
