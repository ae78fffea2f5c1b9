/*
 * Builds DynamicLogCriteria from JSON whose keys are level names and whose values are arrays of
 * match values, e.g. {"DEBUG":["ios"]} maps "ios" to DEBUG. Runtime errors while parsing are
 * logged and swallowed, so the caller gets the criteria holding whatever pairs were added before
 * the failure.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.JSONReaderArray;
import com.wellato.mobilefabric.util.JSONReaderObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;

public final class DynamicLogCriteriaHelper {

    private static final Logger LOGGER = Logger.getLogger(DynamicLogCriteriaHelper.class);

    public static DynamicLogCriteria parseAndBuild(final String criteriaName, final String criteriaJson) {
        final DynamicLogCriteria criteria = DynamicLogCriteria.create(criteriaName);

        try {

            if (StringUtils.isNotBlank(criteriaJson)) {

                JSONReaderObject jsonObj = JSONReaderObject.parse(criteriaJson);

                // Only keys equal to a registered level's name are read, and other keys are
                // ignored. A value listed under two levels keeps the level that is processed last.
                for (Level level : Level.values()) {
                    JSONReaderArray values = jsonObj.getArray(level.toString());
                    if (values != null) {
                        for (int i = 0; i < values.size(); i++) {
                            criteria.add(values.getString(i), level.toString());
                        }
                    }
                }
            }
        } catch(RuntimeException e) {
            LOGGER.warn("Ignoring errror during parsing DynamicLogCriteria. JSON=" + criteriaJson, e);
        }

        return criteria;
    }

    public static DynamicLogCriteria buildClientOverrideLogCriteria(final String criteriaName, final boolean enableOverride) {
        // Each level name maps to itself, so a header value such as "debug" matches DEBUG. With
        // the override off, the criteria is empty and matches nothing.
        final String enableJson = "{\"FATAL\":[\"FATAL\"],\"ERROR\":[\"ERROR\"],\"WARN\":[\"WARN\"],\"INFO\":[\"INFO\"],\"DEBUG\":[\"DEBUG\"],\"TRACE\":[\"TRACE\"]}";

        return parseAndBuild(criteriaName, enableOverride ? enableJson : StringUtils.EMPTY);
    }

    private DynamicLogCriteriaHelper() {

    }
}
