// Stand-in for the Brightcove cast plugin (not served by any registry; a cast device): a Cast SessionManagerListener that does nothing, to be overridden.
package com.brightcove.cast;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class DefaultSessionManagerListener implements SessionManagerListener<Session> {

    @Override public void onSessionStarting(Session session) {}
    @Override public void onSessionStarted(Session session, String sessionId) {}
    @Override public void onSessionStartFailed(Session session, int error) {}
    @Override public void onSessionEnding(Session session) {}
    @Override public void onSessionEnded(Session session, int error) {}
    @Override public void onSessionResuming(Session session, String sessionId) {}
    @Override public void onSessionResumed(Session session, boolean wasSuspended) {}
    @Override public void onSessionResumeFailed(Session session, int error) {}
    @Override public void onSessionSuspended(Session session, int reason) {}
}
