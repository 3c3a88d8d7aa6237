/*
 * Response bean whose datas field holds an optional Encrypt carrying a public key string.
 */
package com.nortetor.ip360.bean

import app.http.ApiResponse

class EncryptBean : ApiResponse() {
    var datas: Encrypt? = null


    class Encrypt(var encryptPubKey: String? = null) {

    }
}
