// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): documents the events a component emits.
package com.brightcove.player.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Emits {
    String[] events();
}
