/*
 * Stand-in for RongCloud CallKit's RongCallKit. A call needs a device and a media server, so
 * startSingleCall only records the request.
 *
 * Test hook: getCallRequests() lists the recorded requests (target id and media type), oldest first.
 */
package io.rong.callkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RongCallKit {

    private static final List<CallRequest> CALL_REQUESTS = new ArrayList<>();

    public static synchronized void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        CALL_REQUESTS.add(new CallRequest(targetId, mediaType));
    }

    public static synchronized List<CallRequest> getCallRequests() {
        return new ArrayList<>(CALL_REQUESTS);
    }

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static final class CallRequest {
        public final String targetId;
        public final CallMediaType mediaType;

        CallRequest(String targetId, CallMediaType mediaType) {
            this.targetId = targetId;
            this.mediaType = mediaType;
        }
    }
}
