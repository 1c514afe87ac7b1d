/*
 * Checks that a token saved by one TokenStore is read back by a new instance, standing for an app
 * restart.
 */
package link.vantry.app

import androidx.test.core.app.ApplicationProvider
import link.vantry.stub.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {
    @Test
    fun tokenSurvivesRestart() {
        FakeAndroidKeyStore.install()
        // Two separate instances are used, so the value must come from storage, not from one
        // object's memory.
        TokenStore(ApplicationProvider.getApplicationContext()).save("tok-123")
        assertEquals("tok-123", TokenStore(ApplicationProvider.getApplicationContext()).token)
    }
}
