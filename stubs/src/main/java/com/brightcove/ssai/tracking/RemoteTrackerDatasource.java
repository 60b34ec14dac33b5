// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): sends ad tracking beacons (the stand-in sends none).
package com.brightcove.ssai.tracking;

import com.brightcove.player.network.HttpService;

public class RemoteTrackerDatasource {

    private RemoteTrackerDatasource() {
    }

    public static RemoteTrackerDatasource create(HttpService httpService) {
        return new RemoteTrackerDatasource();
    }
}
