/*
 * Callbacks a payment flow uses to report toasts, outcome and dialog visibility.
 */
package com.alvero.tm.interfaces;

public interface OnPayStatsListener {
    void payToast(String text);
    void paySuccess();
    void payFail();
    void showDialog();
    void dismissDialog();
}
