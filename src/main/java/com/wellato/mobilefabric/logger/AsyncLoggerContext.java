/*
 * Carries a thread's Log4j ThreadContext logging values over to another thread. create reads the
 * request id, the top nested-context entry, the device session id and the given filter keys on the
 * calling thread. apply writes the non-blank ones into the current thread's context, and clear
 * removes them, so create runs on the source thread and apply and clear surround the work on the
 * target thread.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;

public final class AsyncLoggerContext {

    private final String requestId;
    private final String ndcStr;
    /**
     * Maps each filter key to its captured value, which may be null; a key given twice is stored
     * once.
     */
    private final Map<String,String> filterKeysToDynLevel=new HashMap<>();
    private final String deviceSessionId;

    private AsyncLoggerContext(String... filterKeys){

        String konyRequestId = null;

        if(ThreadContext.containsKey(HttpUtil.X_KONY_REQUESTID)) {
            konyRequestId = ThreadContext.get(HttpUtil.X_KONY_REQUESTID);
        }

        // peek returns only the top stack entry, so apply pushes that one entry and not the whole
        // stack.
        ndcStr=ThreadContext.peek();

        requestId=konyRequestId;

        deviceSessionId=ThreadContext.get(HttpUtil.X_KONY_DEVICE_SESSIONID);

        for(String filterKey:filterKeys){
            filterKeysToDynLevel.put(filterKey,ThreadContext.get(filterKey));
        }

    }

    public static AsyncLoggerContext create(String... filterKeys){
        return new AsyncLoggerContext(filterKeys);
    }

    public void apply(){

        if(StringUtils.isNotBlank(requestId)) {
            ThreadContext.put(HttpUtil.X_KONY_REQUESTID,requestId);
        }

        if(StringUtils.isNotBlank(ndcStr)){
            ThreadContext.push(ndcStr);
        }

        if(StringUtils.isNotBlank(deviceSessionId)){
            ThreadContext.put(HttpUtil.X_KONY_DEVICE_SESSIONID,deviceSessionId);
        }

        // Keys whose captured value is blank are skipped here, but clear still removes them.
        for(Map.Entry<String, String> filter: filterKeysToDynLevel.entrySet()){
            if(StringUtils.isNotBlank(filter.getValue())){
                ThreadContext.put(filter.getKey(),filter.getValue());
            }
        }

    }

    public void clear(){

        // removeStack drops the whole stack, including entries the thread held before apply.
        if(ThreadContext.getDepth() > 0) {
            ThreadContext.removeStack();
        }

        ThreadContext.remove(HttpUtil.X_KONY_REQUESTID);

        ThreadContext.remove(HttpUtil.X_KONY_DEVICE_SESSIONID);

        for(String filterKey:filterKeysToDynLevel.keySet()){
            ThreadContext.remove(filterKey);
        }

    }

}
