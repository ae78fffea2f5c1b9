/*
 * Keeps per-request diagnostic values in the current thread's Log4j ThreadContext so log output
 * can include them: a request id, a device session id, a stage name and custom fields. The
 * request-based setters read a servlet request attribute and fall back to a header. They write the
 * value back as an attribute, so later calls on the same request reuse it. Custom fields and the
 * stage are also joined as "key=value" pairs in one CUSTOM_FIELDS entry, which setStageName edits
 * by regex so that one stage pair remains. remove clears the thread's entire context, including
 * entries set by other code.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.HttpUtil;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public final class DiagnosticContext {
	
	private static final Logger LOGGER = Logger.getLogger(DiagnosticContext.class);
	/**
	 * Matches "stage=<value>" at the start or after a comma, and a following comma if one is
	 * there. For example, "a=1,stage=x,b=2" becomes "a=1,b=2", while "backstage=y" stays.
	 */
	private static final Pattern STAGE_PATTERN = Pattern.compile("(?<=^|,)(stage=)([^,]*)(,|)");
	
	private DiagnosticContext() {
	}
	
	@Deprecated
	public static void add(String ndcContext) {
		setRequestId(ndcContext);
	}
	
	/**
	 * Each key is stored as its own context entry and is also appended to the joined string.
	 * Adding a key twice overwrites the entry but leaves both pairs in the string, e.g. "a=1,a=2".
	 * A null value is stored as the text "null".
	 */
	public static void addCustomFields(String key, String value) {
		if(StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("key cannot be null or empty");
		}
		
		// This key is reserved because the joined field string itself is stored under it.
		if (key.equals(HttpUtil.CUSTOM_FIELDS)) {
			throw new IllegalArgumentException("Usage of Key " + key + " is not permitted");
		}
		
		if (value == null) {
			value = "null";
		}
		
		addEntryIntoMap(key, value);
		buildCustomFieldsAsAString(key, value);
	}
	
	public static String getRequestId() {
		return ThreadContext.containsKey(HttpUtil.X_KONY_REQUESTID) ? ThreadContext.get(HttpUtil.X_KONY_REQUESTID) : StringUtils.EMPTY;
	}

	public static void addFromRequest(final ServletRequest request) {
		setRequestId(request);
		setDeviceSessionId(request);
	}

	public static void setRequestId(String requestId) {
		if(StringUtils.isBlank(requestId)) {
			throw new IllegalArgumentException("RequestId cannot be null or empty");
		}
		addEntryIntoMap(HttpUtil.X_KONY_REQUESTID, requestId);
	}
	
	/**
	 * The attribute takes precedence over the header. A value is written back only when the
	 * attribute is blank. If the header is also blank, a random UUID is used, so each call ends
	 * with a non-blank id in the context.
	 */
	public static String setRequestId(ServletRequest req) {
		String requestId = getFromAttributeOrHeader(req, HttpUtil.REQUEST_ID, HttpUtil.X_KONY_REQUESTID);
		
		if (StringUtils.isBlank((String)req.getAttribute(HttpUtil.REQUEST_ID))) {
		
			if(StringUtils.isBlank(requestId)) {
				requestId = UUID.randomUUID().toString();
				LOGGER.debug("Generated RequestId : " + requestId);
			} 
			
			req.setAttribute(HttpUtil.REQUEST_ID, requestId);
		}
		
		addEntryIntoMap(HttpUtil.X_KONY_REQUESTID, requestId);
		
		return requestId;
	}
	
	public static String getDeviceSessionId() {
		return ThreadContext.containsKey(HttpUtil.X_KONY_DEVICE_SESSIONID) ? ThreadContext.get(HttpUtil.X_KONY_DEVICE_SESSIONID) : StringUtils.EMPTY;
	}
	
	public static void setDeviceSessionId(String deviceSessionId) {
		if(StringUtils.isBlank(deviceSessionId)) {
			throw new IllegalArgumentException("deviceSessionId cannot be null or empty");
		}
		
		addEntryIntoMap(HttpUtil.X_KONY_DEVICE_SESSIONID, deviceSessionId);
	}
	
	/**
	 * Unlike the request id, nothing is generated here. When both the attribute and the header are
	 * blank, this returns an empty string and leaves the context untouched.
	 */
	public static String setDeviceSessionId(ServletRequest req) {
		String deviceSessionId = getFromAttributeOrHeader(req, HttpUtil.DEVICE_SESSIONID, HttpUtil.X_KONY_DEVICE_SESSIONID);
		
		if (StringUtils.isBlank((String)req.getAttribute(HttpUtil.DEVICE_SESSIONID))) {
			
			if (!StringUtils.isBlank(deviceSessionId)) {
				req.setAttribute(HttpUtil.DEVICE_SESSIONID, deviceSessionId);
			} else {
				return StringUtils.EMPTY;
			}
		}
		
		addEntryIntoMap(HttpUtil.X_KONY_DEVICE_SESSIONID, deviceSessionId);
		
		return deviceSessionId;
	}
	
	public static void setStageName(String stageName) {
		if (StringUtils.isBlank(stageName)) {
			throw new IllegalArgumentException("Stage name cannot be null or empty");
		}
		
		// Any earlier stage pair is removed first, so repeated calls leave a single stage pair in
		// the joined string.
		removeStageFromCustomFieldAndThreadContext();
		addEntryIntoMap(HttpUtil.STAGE, stageName);
		buildCustomFieldsAsAString(HttpUtil.STAGE, stageName);
	}
	
	public static void removeStageName() {
		ThreadContext.remove(HttpUtil.STAGE);
		removeStageFromCustomFieldAndThreadContext();
	}
	
	public static void remove() {
		ThreadContext.clearAll();
	}
	
	private static void addEntryIntoMap(String key, String value) {
		ThreadContext.put(key, value);
	}
	
	private static void buildCustomFieldsAsAString(String key, String value) {
		String keyValue = key + "=" + value;
		String customFields = ThreadContext.get(HttpUtil.CUSTOM_FIELDS);
		
		if (StringUtils.isBlank(customFields)) {
			addEntryIntoMap(HttpUtil.CUSTOM_FIELDS , keyValue);
		} else {
			addEntryIntoMap(HttpUtil.CUSTOM_FIELDS , customFields + "," + keyValue);
		}
	}
	
	private static void removeStageFromCustomFieldAndThreadContext() {
		String customFields = ThreadContext.get(HttpUtil.CUSTOM_FIELDS);
		
		if (StringUtils.isNotBlank(customFields)) {
			Matcher stagePatternmatcher = STAGE_PATTERN.matcher(customFields);
			// removeEnd handles a stage pair at the end: "a=1,stage=x" becomes "a=1," after the
			// replace, then "a=1".
			customFields = StringUtils.removeEnd(stagePatternmatcher.replaceAll(StringUtils.EMPTY), ",");
			ThreadContext.put(HttpUtil.CUSTOM_FIELDS , customFields);
		}
	}
	
	private static String  getFromAttributeOrHeader(ServletRequest req, String attributeKey, String headerName) {
		String attributeValue = (String) req.getAttribute(attributeKey);
		LOGGER.debug(attributeKey + ": " + attributeValue);
		
		if (StringUtils.isBlank(attributeValue)) {
			// This cast means callers must pass an HttpServletRequest whenever the attribute is
			// blank, otherwise a ClassCastException is thrown.
			attributeValue = ((HttpServletRequest)req).getHeader(headerName);
			LOGGER.debug(attributeKey + " header : " + attributeValue);
		}
		
		return attributeValue;
	}
}
