// Stand-in for the device's AndroidKeyStore (the JCA provider behind MasterKey and
// EncryptedSharedPreferences), which Robolectric lacks. It is a software stand-in for tests and
// the start only: keys are plain AES keys held in memory for the life of the JVM.
package link.vantry.stub

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object FakeAndroidKeyStore {
    private const val NAME = "AndroidKeyStore"

    /** Registers the provider; again only when a different class loader (a new sandbox) asks. */
    @JvmStatic
    @Synchronized
    fun install() {
        val old = Security.getProvider(NAME)
        if (old is StubProvider) return
        if (old != null) Security.removeProvider(NAME)
        Security.addProvider(StubProvider())
    }

    private class StubProvider : Provider(NAME, "1.0", "software stand-in for AndroidKeyStore") {
        val secretKeys = ConcurrentHashMap<String, Key>()

        init {
            putService(StubService(this, "KeyStore", NAME) { Store(secretKeys) })
            putService(StubService(this, "KeyGenerator", "AES") { AesGenerator(secretKeys) })
        }
    }

    private class StubService(provider: Provider, type: String, algorithm: String, val make: () -> Any) :
        Provider.Service(provider, type, algorithm, StubService::class.java.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = make()
    }

    private class Store(val keys: MutableMap<String, Key>) : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        /**
         * Every certificate lookup gives null here, even for a key-pair alias, unlike
         * AndroidKeyStore, which keeps a certificate chain for each key pair it holds.
         */
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
    }

    private class AesGenerator(val keys: MutableMap<String, Key>) : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw IllegalArgumentException("needs a KeyGenParameterSpec")
            if (random != null) this.random = random
        }

        /**
         * The key made here is a plain SecretKeySpec whose bytes can be read and used for any
         * purpose or mode. An AndroidKeyStore key gives no encoded bytes and is limited to what
         * its KeyGenParameterSpec allows.
         */
        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("not initialised")
            val bits = if (s.keySize > 0) s.keySize else 256
            val key = SecretKeySpec(ByteArray(bits / 8).also { random.nextBytes(it) }, "AES")
            keys[s.keystoreAlias] = key
            return key
        }
    }
}
