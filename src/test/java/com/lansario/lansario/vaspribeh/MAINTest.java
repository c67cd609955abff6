/*
 * Checks under Robolectric that each launcher button starts its game. A click records the intent
 * on the activity's shadow, and getNextStartedActivity removes it, so the two asserts read the
 * intents in click order.
 */
package com.lansario.lansario.vaspribeh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAINTest {

    @Test
    public void eachButtonStartsItsGame() {
        // setup() runs create, start and resume, so the layout and its click handlers exist before
        // the clicks.
        MAIN main = Robolectric.buildActivity(MAIN.class).setup().get();
        main.findViewById(R.id.fight).performClick();
        assertEquals(t4.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.hunt).performClick();
        assertEquals(vvR.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
