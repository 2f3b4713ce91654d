/*
 * Stand-in for RongCloud CallKit's RongCallKit. A call needs a device and a media server, so
 * startSingleCall (a call to a user) and startMultiCall (a call in a group) only record the request.
 *
 * Test hook: getCallRequests() lists the recorded requests (conversation type, target id and media
 * type), oldest first.
 */
package io.rong.callkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongCallKit {

    private static final List<CallRequest> CALL_REQUESTS = new ArrayList<>();

    public static synchronized void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        CALL_REQUESTS.add(new CallRequest(Conversation.ConversationType.PRIVATE, targetId, mediaType));
    }

    public static synchronized void startMultiCall(Context context, Conversation.ConversationType conversationType,
                                                   String targetId, CallMediaType mediaType) {
        CALL_REQUESTS.add(new CallRequest(conversationType, targetId, mediaType));
    }

    public static synchronized List<CallRequest> getCallRequests() {
        return new ArrayList<>(CALL_REQUESTS);
    }

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static final class CallRequest {
        public final Conversation.ConversationType conversationType;
        public final String targetId;
        public final CallMediaType mediaType;

        CallRequest(Conversation.ConversationType conversationType, String targetId, CallMediaType mediaType) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.mediaType = mediaType;
        }
    }
}
