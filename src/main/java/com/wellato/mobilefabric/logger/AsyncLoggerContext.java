package com.wellato.mobilefabric.logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;

/**
 * Captures the calling thread's request id, top NDC entry, device session id and the given filter
 * keys, so apply() can set them on another thread and clear() can remove them.
 */
public final class AsyncLoggerContext {

    private final String requestId;
    private final String ndcStr;
    private final Map<String,String> filterKeysToDynLevel=new HashMap<>();
    private final String deviceSessionId;

    private AsyncLoggerContext(String... filterKeys){

        String konyRequestId = null;

        if(ThreadContext.containsKey("X-Kony-RequestId")) {
            konyRequestId = ThreadContext.get("X-Kony-RequestId");
        }

        // Only the top stack entry is captured, and apply() pushes it back as one entry.
        ndcStr=ThreadContext.peek();

        requestId=konyRequestId;

        deviceSessionId=ThreadContext.get("X-Kony-Device-SessionId");

        for(String filterKey:filterKeys){
            filterKeysToDynLevel.put(filterKey,ThreadContext.get(filterKey));
        }

    }

    public static AsyncLoggerContext create(String... filterKeys){
        return new AsyncLoggerContext(filterKeys);
    }

    /**
     * Blank captured values are skipped, so existing entries on the target thread stay as they
     * are.
     */
    public void apply(){

        if(StringUtils.isNotBlank(requestId)) {
            ThreadContext.put("X-Kony-RequestId",requestId);
        }

        if(StringUtils.isNotBlank(ndcStr)){
            ThreadContext.push(ndcStr);
        }

        if(StringUtils.isNotBlank(deviceSessionId)){
            ThreadContext.put("X-Kony-Device-SessionId",deviceSessionId);
        }

        for(Map.Entry<String, String> filter: filterKeysToDynLevel.entrySet()){
            if(StringUtils.isNotBlank(filter.getValue())){
                ThreadContext.put(filter.getKey(),filter.getValue());
            }
        }

    }

    /**
     * Removes the whole NDC stack, not only the entry apply() pushed.
     */
    public void clear(){

        if(ThreadContext.getDepth() > 0) {
            ThreadContext.removeStack();
        }

        ThreadContext.remove("X-Kony-RequestId");

        ThreadContext.remove("X-Kony-Device-SessionId");

        for(String filterKey:filterKeysToDynLevel.keySet()){
            ThreadContext.remove(filterKey);
        }

    }

}
