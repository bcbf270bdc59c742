/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.alvero.tm.presenter;

public class RefreshWatchPresenter {
}
