/*
 * Carries a fetched public key together with the caller's miniType and ext values.
 */
package app.encrypt

data class EncryptLiveData(val miniType: Int?, val encryptPubKey: String?, val ext: String?) {

    override fun toString(): String {
        return "EncryptLiveDataBean(miniType=$miniType, encryptPubKey=$encryptPubKey, ext=$ext)"
    }
}
