/*
 * Marker for nine-key strategies; it adds nothing to IInputStrategy.
 */
package com.lanlera.input.softkeyboard.strategy;

public interface NineKeyStrategy extends IInputStrategy {

}
