/*
 * Two no-argument callbacks: OnReceivePushListener and OnReveiveUnbindListener.
 */
package com.alvero.tm.interfaces;

public interface setReceivePushListener {
    void OnReceivePushListener();
    void OnReveiveUnbindListener();
}
