// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): why a Catalog request failed.
package com.brightcove.player.edge;

public class CatalogError {

    private final String message;
    private final Throwable error;

    public CatalogError(String message, Throwable error) {
        this.message = message;
        this.error = error;
    }

    @Override
    public String toString() {
        return "CatalogError(" + message + (error == null ? "" : ", " + error) + ")";
    }
}
