/*
 * Checks the static NavigationHistory stack: a push whose class matches the top stage is dropped,
 * and pop discards the top and returns the stage below it. With String, Integer, Integer pushed,
 * the stack holds two stages, so the first pop yields String and the second yields null.
 */
package tv.accedo.nbcu.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.accedo.nbcu.models.assets.NavigationStage;

@RunWith(RobolectricTestRunner.class)
public class NavigationHistoryTest {

    private static NavigationStage stage(Class<?> cls) {
        NavigationStage stage = new NavigationStage();
        stage.setClass(cls);
        return stage;
    }

    @Test
    public void pushOfTheClassOnTopIsDroppedAndPopReturnsThePreviousStage() {
        NavigationHistory.getInstance();
        NavigationHistory.push(stage(String.class));
        NavigationHistory.push(stage(Integer.class));
        NavigationHistory.push(stage(Integer.class));

        assertEquals(String.class, NavigationHistory.pop().getMyClass());
        assertNull(NavigationHistory.pop());
    }
}
