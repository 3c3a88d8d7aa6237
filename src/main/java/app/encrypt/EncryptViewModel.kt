/*
 * Asks the API client for an encryption public key and delivers it, paired with the caller's
 * miniType and ext, to one of four LiveData streams chosen by the type number. Observers watch the
 * stream for the type they asked for. postValue lets the network callback deliver from any thread.
 * Failures arrive as an empty key, not as a separate signal.
 */
package app.encrypt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.http.ApiClient
import app.http.ApiResponse
import app.http.ResponseHandler
import com.nortetor.ip360.bean.EncryptBean
import cz.msebera.android.httpclient.Header

class EncryptViewModel : ViewModel() {
    public val typeOne = 1

    public val typeTwo = 2

    public val typeThree = 3

    public val typeFour = 4

    val firstLiveData: MutableLiveData<EncryptLiveData> by lazy {
        MutableLiveData<EncryptLiveData>()
    }
    val secondLiveData: MutableLiveData<EncryptLiveData> by lazy {
        MutableLiveData<EncryptLiveData>()
    }
    val thirdLiveData: MutableLiveData<EncryptLiveData> by lazy {
        MutableLiveData<EncryptLiveData>()
    }
    val fourthLiveData: MutableLiveData<EncryptLiveData> by lazy {
        MutableLiveData<EncryptLiveData>()
    }

    /**
     * A type outside 1 to 4 matches no branch, so its result is dropped without notice.
     */
    private fun postToLiveData(type: Int, liveDataBean: EncryptLiveData) {
        when (type) {
            typeOne -> firstLiveData.postValue(liveDataBean)
            typeTwo -> secondLiveData.postValue(liveDataBean)
            typeThree -> thirdLiveData.postValue(liveDataBean)
            typeFour -> fourthLiveData.postValue(liveDataBean)
        }
    }

    /**
     * Passes null miniType and ext, so observers get only the key.
     */
    fun requestEncrypt(type: Int) {
        fetchEncryptKey(type, null, null)
    }

    fun fetchEncryptKey(type: Int, miniType: Int?, ext: String?) {
        ApiClient.getInstance().requestEncryptKey(object : ResponseHandler {

            // A null response posts nothing. A non-200 code or missing datas posts an empty
            // encryptPubKey.
            override fun onSuccess(statusCode: Int, content: String?, response: ApiResponse?) {
                response?.apply {
                    // The cast expects the client to hand back an EncryptBean; any other response
                    // type throws ClassCastException here.
                    response as EncryptBean
                    if (response.code == 200 && response.datas != null)
                        postToLiveData(type, EncryptLiveData(miniType, response.datas!!.encryptPubKey, ext))
                    else
                        postToLiveData(type, EncryptLiveData(miniType, "", ext))
                }

            }

            // A network failure also posts an empty key, so observers can't tell it from a
            // rejected response by the key alone.
            override fun onFailure(statusCode: Int, headers: Array<Header?>?, response: ByteArray?, error: Throwable?) {
                postToLiveData(type, EncryptLiveData(miniType, "", ext))
            }
        })
    }
}
