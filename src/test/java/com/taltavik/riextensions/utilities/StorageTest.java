/*
 * Storage keeps a value once the library has started and returns it from get; after remove, get
 * gives back the default passed to it.
 */
package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertEquals;

import com.taltavik.riextensions.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void putGetAndRemoveAfterTheStart() {
        TestSupport.reset();
        TestSupport.start(new DictionaryKeyValue());
        Storage.put("level", "3");
        assertEquals("3", Storage.get("level", "1"));
        Storage.remove("level");
        assertEquals("1", Storage.get("level", "1"));
    }
}
