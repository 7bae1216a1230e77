/*
 * Empty marker interface that all input strategy types share.
 */
package com.lanlera.input.softkeyboard.strategy;

public interface IInputStrategy {

}
