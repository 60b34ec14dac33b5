// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): shows companion banner ads in the app's containers (the stand-in has no ads to show).
package com.brightcove.ssai.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.brightcove.player.event.EventEmitter;

import java.util.ArrayList;
import java.util.List;

public class CompanionAdHandler {

    private final List<ViewGroup> containers = new ArrayList<>();

    public CompanionAdHandler(Context context, EventEmitter eventEmitter) {
    }

    public void addCompanionContainer(ViewGroup container) {
        containers.add(container);
    }

    public void clearCompanionContainers() {
        containers.clear();
    }
}
