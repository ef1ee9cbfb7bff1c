/*
 * Turns one event into a single-item upload. handleEvents fills a stream event with the session,
 * name, package and timestamp, adds OAID details for enabled operation events, and starts an
 * uploader with a fresh trace id.
 */
package app.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StreamEventTask {
    private String appId;
    private String eventName;
    private String sessionId;
    private String packageName;
    private long timestamp;

    public StreamEventTask(String appId, String eventName, String sessionId, String packageName, long timestamp) {
        this.appId = appId;
        this.eventName = eventName;
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.timestamp = timestamp;
    }

    public void handleEvents() {
        LogUtil.info("StreamEventHandler", "Begin to handle stream events...");
        StreamEvent streamEvent = new StreamEvent();
        streamEvent.setSessionId(sessionId);
        streamEvent.setEventName(eventName);
        streamEvent.setPackageName(packageName);
        streamEvent.setTimestamp(String.valueOf(timestamp));

        // OAID fields are set only for the event named oper and only when the config enables it
        // for this app; other events leave them unset.
        if ("oper".equals(eventName) &&
                ConfigChecker.isOaidEnabled(appId, "oper")) {
            OaidInfo result = OaidManager.getInstance().getOaidInfo(appId, timestamp);
            String oaidType = result.getOaidType();
            Boolean trackLimit = result.getTrackLimit();
            streamEvent.setOaidType(oaidType);
            streamEvent.setTrackLimit(String.valueOf(trackLimit));
        }

        // Each call makes a new 32-character trace id, so each upload is traced separately.
        String traceId = UUID.randomUUID().toString().replace("-", "");
        List events = new ArrayList();
        events.add(streamEvent);
        new StreamEventUploader(appId, eventName, SdkGlobals.getUploadConfig(), events, traceId).execute();
    }
}
