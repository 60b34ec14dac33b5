// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the answer of an ad data request.
package com.brightcove.ssai.data.source;

public interface SSAICallback<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
