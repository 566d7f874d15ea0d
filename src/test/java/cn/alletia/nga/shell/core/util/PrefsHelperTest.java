/*
 * Exercises PrefsHelper's counters on the Robolectric application's preferences: increment creates
 * a missing key at one, the IfExists variants act only on keys already present, and the random
 * counters live in a separate store that clearAll empties.
 */
package cn.alletia.nga.shell.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Before
    public void setUp() {
        // PrefsHelper is static and needs a context before any call, so each test binds it to the
        // fresh application.
        PrefsHelper.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void incrementStartsAtOneAndIncrementIfExistsNeedsTheKey() {
        PrefsHelper.increment("shows");
        PrefsHelper.increment("shows");
        assertEquals(2, PrefsHelper.getInt("shows", 0));

        // On an absent key this must not create it, unlike increment.
        PrefsHelper.incrementIfExists("clicks");
        assertFalse(PrefsHelper.contains("clicks"));
        PrefsHelper.putInt("clicks", 3);
        PrefsHelper.incrementIfExists("clicks");
        assertEquals(4, PrefsHelper.getInt("clicks", 0));
    }

    @Test
    public void randomCountersUseTheirOwnPrefsWhichClearAllEmpties() {
        PrefsHelper.incrementRandom("r");
        PrefsHelper.incrementRandomIfExists("r");
        PrefsHelper.incrementRandomIfExists("absent");
        assertEquals(2, PrefsHelper.getRandomInt("r", 0));
        assertFalse(PrefsHelper.randomContains("absent"));
        // The key counted in the random store is not visible through contains, which proves the
        // two stores are separate.
        assertFalse(PrefsHelper.contains("r"));

        // The check that follows covers only the random store.
        PrefsHelper.clearAll();
        assertFalse(PrefsHelper.randomContains("r"));
    }
}
