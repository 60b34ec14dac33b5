// Stand-in for the Brightcove cast plugin (not served by any registry; a cast device): an image shown on the cast receiver.
package com.brightcove.cast.model;

public final class SplashScreen {

    private final String imageUrl;

    public SplashScreen(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
