package com.lanviza.capture;

/**
 * Interface that provides a method of getting back to a previous state.
 */
public interface Revertible {

    public void revert();

}
