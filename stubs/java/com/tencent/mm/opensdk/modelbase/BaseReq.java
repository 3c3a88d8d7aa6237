// Stands in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served): the base of the requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
