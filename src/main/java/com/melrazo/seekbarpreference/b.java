package com.melrazo.seekbarpreference;

/**
 * Listener interface: when you need to do something after user has set value you need.
 */
public interface b {
    // Listener method
    boolean b(int selectedValue);
}
