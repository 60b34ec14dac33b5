// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): no source of a video fits a selector.
package com.brightcove.player.controller;

public class NoSourceFoundException extends Exception {

    public NoSourceFoundException(String message) {
        super(message);
    }
}
