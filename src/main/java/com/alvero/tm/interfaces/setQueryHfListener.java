/*
 * Single callback that receives one resource id string, resId.
 */
package com.alvero.tm.interfaces;

public interface setQueryHfListener {
    void OnQueryHfListener(String resId);
}
