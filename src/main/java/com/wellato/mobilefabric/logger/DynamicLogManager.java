/*
 * Holds one filter key and a set of named criteria, with names compared case-insensitively, and
 * turns a request value into a per-thread log level. matchAndSetLevel looks the value up in one
 * criteria and records the matched level under that criteria's name. It also lowers the level
 * under the filter key, which DynamicLogFilter reads, when the match is more verbose. resetLevel
 * removes the filter-key entry and every criteria-name entry from the current thread's context.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.LogLevelConstants;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;

public final class DynamicLogManager {

    public static final String LOG_LEVEL_OVERRIDE_HEADER_NAME = "X-Kony-Log-Level-Override";

    public static final String LOG_LEVEL_OVERRIDE_CRITERIA_NAME = "KONY_LOGFILTER_LOG_LEVEL_OVERRIDE";

    private static final Logger LOGGER = Logger.getLogger(DynamicLogManager.class);

    private final String filterKey;
    private final Map<String, DynamicLogCriteria> criteriaMap;

    public static DynamicLogManager create(final String key) {
        return new DynamicLogManager(key);
    }

    private DynamicLogManager(final String key) {
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("filterKey cannot be null, empty or blank.");
        }
        filterKey = key;
        criteriaMap = new TreeMap<String, DynamicLogCriteria>(String.CASE_INSENSITIVE_ORDER);
        LOGGER.debug("DynamicLogManager created. Filter key: " + filterKey);
    }

    public String getFilterKey() {
        return filterKey;
    }

    public DynamicLogManager add(final DynamicLogCriteria criteria) {

        if (criteria == null) {
            throw new IllegalArgumentException("criteria cannot be null.");
        }

        // A criteria with the same name, ignoring case, replaces the earlier one.
        criteriaMap.put(criteria.getName(), criteria);
        LOGGER.info("Added criteria: " + criteria);

        return this;
    }

    public DynamicLogManager add(final String criteriaName, final String criteriaJson) {
        return add(DynamicLogCriteriaHelper.parseAndBuild(criteriaName, criteriaJson));
    }

    public void matchAndSetLevel(final String criteriaName, final String matchValue) {

        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }

        final DynamicLogCriteria criteria = criteriaMap.get(criteriaName);

        if (criteria != null) {

            // call match only when criteria was added
            final String matchLevel = criteria.match(matchValue);

            if (StringUtils.isNotBlank(matchLevel)) {

                // matchLevel was already checked by Level.valueOf when it was added, so the
                // default here acts only as a fallback.
                final Level level = Level.toLevel(matchLevel, LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);

                // The criteria's own context level is always updated, whatever the current filter level is,
                // under the name the criteria was added with, which resetLevel removes
                ThreadContext.put(criteria.getName(), matchLevel);

                // The filter key only moves toward more output. With it at INFO, a DEBUG match
                // sets DEBUG, and a later WARN match leaves DEBUG in place.
                if (level.isLessSpecificThan(getThreadContextLevel(filterKey))) {
                    ThreadContext.put(filterKey, matchLevel);
                    LOGGER.debug("Log level changed to " + matchLevel + " for criteria " + criteriaName);
                } else {
                    LOGGER.debug("No change in log level as it is already " + level);
                }
            } else {
                LOGGER.debug("The value for criteria did not match. Criteria name: " + criteriaName);
            }
        } else {
            LOGGER.debug("No criteria found. Criteria name: " + criteriaName);
        }
    }

    public void resetLevel() {
        LOGGER.debug("Resetting level to default");
        ThreadContext.remove(filterKey);
        for (String criteriaName : criteriaMap.keySet()) {
            ThreadContext.remove(criteriaName);
        }
    }

    public static Level getThreadContextLevel(final String key) {
        // A null or unknown level name gives KONY_DEFAULT_OFF_LEVEL instead of an exception.
        return Level.toLevel(ThreadContext.get(key), LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);
    }

}
