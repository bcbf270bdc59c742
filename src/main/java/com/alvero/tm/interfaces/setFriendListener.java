/*
 * Single no-argument callback, OnFriendLietener, invoked by whichever class holds it.
 */
package com.alvero.tm.interfaces;

public interface setFriendListener {
    void OnFriendLietener();
}
