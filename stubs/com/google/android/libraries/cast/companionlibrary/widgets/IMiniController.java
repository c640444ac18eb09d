/* Plain stand-in for the Cast Companion Library's IMiniController: what the cast manager drives in a mini controller. */
package com.google.android.libraries.cast.companionlibrary.widgets;

public interface IMiniController {
    void setTitle(String title);
}
