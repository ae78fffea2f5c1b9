/*
 * Tests per-thread level raising: a DynamicLogManager holds named criteria that map values to
 * level names, and when a value matches, it writes the level into ThreadContext under its own key,
 * which resetLevel removes again. Names and values are compared without regard to case. Criteria
 * built from bad JSON come out empty rather than failing, while blank names, unknown level names
 * and null arguments throw IllegalArgumentException.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DynamicLogManagerTest {

    @AfterEach
    void clearContext() {
        ThreadContext.clearAll();
    }

    @Test
    void matchRaisesTheThreadLevelAndNeverLowersIt() {
        // The user criterion maps alice to DEBUG and bob to WARN; the second criterion is built
        // under the override name.
        DynamicLogManager manager = DynamicLogManager.create("lvl")
                .add(DynamicLogCriteriaHelper.parseAndBuild("user", "{\"DEBUG\":[\"alice\"],\"WARN\":[\"bob\"]}"))
                .add(DynamicLogCriteriaHelper.buildClientOverrideLogCriteria(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, true));

        manager.matchAndSetLevel("user", "carol");
        // A value no criterion maps and a criterion name the manager does not hold both leave the
        // level key unset.
        manager.matchAndSetLevel("unknown", "alice");
        assertNull(ThreadContext.get("lvl"));

        // USER matches the user criterion despite the case, and bob's WARN is written under lvl.
        manager.matchAndSetLevel("USER", "bob");
        assertEquals(Level.WARN, DynamicLogManager.getThreadContextLevel("lvl"));
        // ALICE matches alice, and DEBUG is more verbose than WARN, so the thread level is raised
        // to DEBUG.
        manager.matchAndSetLevel("user", "ALICE");
        assertEquals("DEBUG", ThreadContext.get("lvl"));
        // A value for the override criterion is stored upper-cased under the override key and
        // leaves the lvl entry at DEBUG.
        manager.matchAndSetLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, "error");
        assertEquals("DEBUG", ThreadContext.get("lvl"));
        assertEquals("ERROR", ThreadContext.get(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME));

        // resetLevel removes both the level key and the override key.
        manager.resetLevel();
        assertNull(ThreadContext.get("lvl"));
        assertNull(ThreadContext.get(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME));
        // With no level stored, getThreadContextLevel reports a level whose intLevel equals OFF's.
        assertEquals(Level.OFF.intLevel(), DynamicLogManager.getThreadContextLevel("lvl").intLevel());
    }

    @Test
    void criteriaParsingAndRefusals() {
        // Built with false, the override criterion holds no values to match.
        assertTrue(DynamicLogCriteriaHelper.buildClientOverrideLogCriteria("c", false).getMatchValues().isEmpty());
        // JSON that fails to parse yields a criterion with no match values instead of an
        // exception.
        assertTrue(DynamicLogCriteriaHelper.parseAndBuild("c", "{not json").getMatchValues().isEmpty());
        DynamicLogCriteria criteria = DynamicLogCriteria.create("c").add("x", "debug");
        // The level is stored upper-cased and keys match without regard to case, while a blank
        // value matches nothing and returns null.
        assertEquals("DEBUG", criteria.match("X"));
        assertNull(criteria.match(" "));
        // A level name log4j does not know, such as LOUD, is refused when added.
        assertThrows(IllegalArgumentException.class, () -> criteria.add("y", "LOUD"));
        assertThrows(IllegalArgumentException.class, () -> criteria.add(" ", "INFO"));
        assertThrows(IllegalArgumentException.class, () -> DynamicLogCriteria.create(" "));
        assertThrows(IllegalArgumentException.class, () -> DynamicLogManager.create(""));
        assertThrows(IllegalArgumentException.class, () -> DynamicLogManager.create("k").matchAndSetLevel(null, "x"));
        assertThrows(IllegalArgumentException.class, () -> DynamicLogManager.create("k").add((DynamicLogCriteria) null));
        assertThrows(IllegalArgumentException.class, () -> DynamicLogFilter.create(" "));
    }
}
