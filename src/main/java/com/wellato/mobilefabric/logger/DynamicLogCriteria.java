/*
 * Maps match values, compared case-insensitively, to Log4j level names under one criteria name.
 * add validates and stores pairs. match looks a value up and returns null for a blank or unknown
 * value.
 */
package com.wellato.mobilefabric.logger;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;

public final class DynamicLogCriteria {

    private final String name;

    private final Map<String, String> matchValues;

    public static DynamicLogCriteria create(final String criteriaName) {
        return new DynamicLogCriteria(criteriaName);
    }

    private DynamicLogCriteria(final String criteriaName) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        name = criteriaName;
        // Because keys ignore case, after add("Android", "debug") a call to match("ANDROID")
        // returns "DEBUG", and a later add of "android" replaces that pair.
        matchValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getMatchValues() {
        // Returns a read-only view, so callers cannot add pairs through it.
        return Collections.unmodifiableMap(matchValues);
    }

    public DynamicLogCriteria add(final String matchValue, final String matchLevel) {

        if (StringUtils.isBlank(matchValue)) {
            throw new IllegalArgumentException("matchValue cannot be null, empty or blank.");
        }

        if (StringUtils.isBlank(matchLevel)) {
            throw new IllegalArgumentException("matchLevel cannot be null, empty or blank.");
        }

        // Upper-casing lets "debug" pass the following Level.valueOf call, which throws
        // IllegalArgumentException for a name with no registered level, so bad input fails before
        // anything is stored.
        final String matchLvl = matchLevel.toUpperCase();

        // fail fast + validate matchLevel
        Level.valueOf(matchLvl);

        matchValues.put(matchValue, matchLvl);

        return this;
    }

    public String match(final String matchValue) {
        if (StringUtils.isBlank(matchValue)) {
            return null;
        }
        return matchValues.get(matchValue);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(name).append("[values=").append(matchValues.size()).append("]").toString();
    }

}
