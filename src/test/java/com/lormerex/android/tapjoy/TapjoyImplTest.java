/*
 * Checks TapjoyImpl's getStatus on separate instances: it gives 0 before connect, 1 after
 * connecting with a key, and 2 after a connect that is given no key.
 */
package com.lormerex.android.tapjoy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapjoyImplTest {

    @Test
    public void statusFollowsTheConnection() {
        Tapjoy connected = new TapjoyImpl(RuntimeEnvironment.getApplication());
        assertEquals(0, connected.getStatus());
        connected.connect("sdk-key");
        assertEquals(1, connected.getStatus());

        Tapjoy failed = new TapjoyImpl(RuntimeEnvironment.getApplication());
        failed.connect("");
        assertEquals(2, failed.getStatus());
    }
}
