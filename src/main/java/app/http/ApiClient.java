package app.http;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.BuyCoastBean;
import com.nortetor.ip360.bean.CertificateInfoBean;
import com.nortetor.ip360.bean.ConsumptionRecordBean;
import com.nortetor.ip360.bean.EncryptBean;
import com.nortetor.ip360.bean.PaasWebRecrawlBean;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.bean.RechargeRecordBean;
import com.nortetor.ip360.bean.ScreenRecordBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.bean.WXOrderInfoBean;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.ExpenseBean;
import com.nortetor.ip360.bean.ServiceTimeBean;
import com.nortetor.ip360.bean.UpLoadBean;
import com.nortetor.ip360.bean.NotarAccountBean;
import com.nortetor.ip360.bean.NotarUserBean;
import com.nortetor.ip360.bean.SignFileBean;
import com.nortetor.ip360.bean.NorPayOrderBean;
import com.nortetor.ip360.bean.NotarizationDetailBean;
import com.nortetor.ip360.bean.SignNotaryFileBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.bean.DownLoadFileBean;
import com.nortetor.ip360.bean.UserConfigBean;
import com.nortetor.ip360.modle.ProductPKValueCode;
import com.nortetor.ip360.bean.TuominFileParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.listener.ProgressListener;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.model.DownloadInfo;

/**
 * The server's API, one public method per name the callers use (names of one operation share one endpoint).
 * Requests carry the login token as header "token"; reads are GET with a query, writes POST forms. Answers
 * are parsed into the named bean and handed to the ResponseHandler on the main looper, never with nulls.
 */
public class ApiClient {
	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	private RequestHandle get(String path, RequestParams params, Class<? extends ApiResponse> beanClass,
			ResponseHandler handler) {
		return HttpUtil.client().get(null, HttpUtil.getBaseUrl() + path, headers(), params,
				answer(beanClass, handler));
	}

	private RequestHandle post(String path, RequestParams params, Class<? extends ApiResponse> beanClass,
			ResponseHandler handler) {
		return HttpUtil.client().post(null, HttpUtil.getBaseUrl() + path, headers(), params, null,
				answer(beanClass, handler));
	}

	private static Header[] headers() {
		String token = MyApplication.getInstance().getToken();
		return token.isEmpty() ? new Header[0] : new Header[]{new BasicHeader("token", token)};
	}

	/** Name/value pairs; a null value is not sent. */
	private static RequestParams params(String... pairs) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	private static AsyncHttpResponseHandler answer(final Class<? extends ApiResponse> beanClass,
			final ResponseHandler handler) {
		return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String raw = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
				ApiResponse bean;
				try {
					bean = JSON.parseObject(raw, beanClass);
					if (bean == null) {
						throw new IOException("empty answer");
					}
				} catch (Exception e) {
					onFailure(statusCode, headers, responseBody, e);
					return;
				}
				bean.setRaw(raw);
				if (TextUtils.isEmpty(bean.getMessage())) {
					bean.setMessage(bean.getMsg());
				}
				handler.onSuccess(statusCode, raw, bean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.onFailure(statusCode, headers == null ? new Header[0] : headers,
						responseBody == null ? new byte[0] : responseBody,
						error == null ? new IOException("HTTP " + statusCode) : error);
			}
		};
	}

	/** RSA public key (Base64 X.509) for the fields sent encrypted. */
	public RequestHandle requestEncryptKey(ResponseHandler handler) {
		return get("/api/security/pubkey", null, EncryptBean.class, handler);
	}

	/** SMS code: type "1" register, "2" password reset. */
	public RequestHandle sendCode(String type, String phone, String extra, ResponseHandler handler) {
		return post("/api/sms/code", params("type", type, "phone", phone, "extra", extra), ApiResponse.class, handler);
	}

	/** account and password (MD5) RSA-encrypted with requestEncryptKey's key; code from sendCode("2"). */
	public RequestHandle resetPassword(String account, String password, String code, ResponseHandler handler) {
		return post("/api/user/password/reset", params("account", account, "password", password, "code", code),
				ApiResponse.class, handler);
	}

	/** password = lowercase hex MD5; datas {token, userId, userAccount}. */
	public RequestHandle login(String account, String password, ResponseHandler handler) {
		return post("/api/user/login", params("account", account, "password", password), ApiResponse.class, handler);
	}

	/** password = lowercase hex MD5; code from sendCode("1"). */
	public RequestHandle register(String account, String password, String code, ResponseHandler handler) {
		return post("/api/user/register", params("account", account, "password", password, "code", code),
				ApiResponse.class, handler);
	}

	/** The user's profile; datas.accountBalance in fen. */
	public RequestHandle getPersonalMsg(ResponseHandler handler) {
		return get("/api/user/profile", null, PersonalMsgBean.class, handler);
	}

	/** Payments into the account, newest first; page from 1. */
	public RequestHandle queryRechargeRecords(String filter1, String filter2, String page, String pageSize,
			ResponseHandler handler) {
		return get("/api/account/recharges", params("filter1", filter1, "filter2", filter2, "page", page,
				"pageSize", pageSize), RechargeRecordBean.class, handler);
	}

	/** The consumption ledger (charges and refunds), newest first; page from 1. */
	public RequestHandle getConsumptionRecords(String filter, String page, String pageSize, ResponseHandler handler) {
		return get("/api/account/consumptions", params("filter", filter, "page", page, "pageSize", pageSize),
				ConsumptionRecordBean.class, handler);
	}

	/** Buys sum packages from the balance (payMethod "1") or IPX ("2"; amount in IPX); datas {status, showText}. */
	public RequestHandle createPayOrder(String packageNumber, String sum, String amount, String orderType,
			String businessType, String payMethod, ResponseHandler handler) {
		return post("/api/order/package", params("packageNumber", packageNumber, "sum", sum, "amount", amount,
				"orderType", orderType, "businessType", businessType, "payMethod", payMethod), BuyCoastBean.class,
				handler);
	}

	/** An order to pay with WeChat ("6") or Alipay ("1"): order type "2" packages, "1" recharge. */
	public RequestHandle getPayOrderInfo(String amount, String payMethod, String orderType, String packageNumber,
			String sum, String appKey, ResponseHandler handler) {
		return post("/api/order/prepay", params("amount", amount, "payMethod", payMethod, "orderType", orderType,
				"packageNumber", packageNumber, "sum", sum, "appKey", appKey), WXOrderInfoBean.class, handler);
	}

	/** Pays for a contract: payType "1" balance, "2" WeChat, "3" Alipay. */
	public RequestHandle payOrder(String cid, String email, String title, String amount, String payType,
			ResponseHandler handler) {
		return post("/api/order/contract", params("cid", cid, "email", email, "title", title, "amount", amount,
				"payType", payType), SnapShotBean.class, handler);
	}

	/** The packages the user holds (my products/services). */
	public RequestHandle request(ResponseHandler handler) {
		return get("/api/user/products", null, SnapShotBean.class, handler);
	}

	/** datas {verificationState}: 1 object differs from the record, 2 no object, 3 stored (unpaid), 4 verified. */
	public RequestHandle getVerificationState(String pkValue, ResponseHandler handler) {
		return get("/api/evidence/" + pkValue + "/verification", null, BaseStringBean.class, handler);
	}

	/** datas {status: processing 1 running / 2 done / 3 failed, verificationState}. */
	public RequestHandle queryRecrawl(String id, String retryCount, ResponseHandler handler) {
		return get("/api/evidence/" + id + "/process", params("retryCount", retryCount), PaasWebRecrawlBean.class,
				handler);
	}

	/** Hands the record's processing over to staff after failureNumber failures. */
	public RequestHandle requestManualProcess(String id, String failureNumber, ResponseHandler handler) {
		return post("/api/evidence/" + id + "/manual", params("failureNumber", failureNumber), BaseStringBean.class,
				handler);
	}

	/** The hash of an identity check's result image, stored before under the check's result key. */
	public RequestHandle submitVerification(String authId, String fileHash, String account, String location,
			ResponseHandler handler) {
		return post("/api/auth/" + authId + "/result", params("fileHash", fileHash, "account", account, "location",
				location), BaseStringBean.class, handler);
	}

	/** The server's time: datas.servesTime (epoch ms), sent with code 401. */
	public RequestHandle send(ResponseHandler handler) {
		return get("/api/time", null, ServiceTimeBean.class, handler);
	}

	/** Whether the account may take count units of the service type; datas {status, code, showText, ...}. */
	public RequestHandle getAccountStatus(int type, int count, ResponseHandler handler) {
		return get("/api/account/status", params("type", type + "", "count", count + ""), AccountStatusBean.class,
				handler);
	}

	public RequestHandle requestAccountStatus(int type, int count, ResponseHandler handler) {
		return getAccountStatus(type, count, handler);
	}

	public RequestHandle checkAccountStatus(int type, int count, ResponseHandler handler) {
		return getAccountStatus(type, count, handler);
	}

	public RequestHandle queryAccountStatus(int type, int count, ResponseHandler handler) {
		return getAccountStatus(type, count, handler);
	}

	public RequestHandle getServiceStatus(int type, int count, ResponseHandler handler) {
		return getAccountStatus(type, count, handler);
	}

	/** An evidence record; code 502 = the file is not the one first recorded. */
	public RequestHandle preserveRecord(String fileName, int type, String fileSize, String content, String fileHash,
			String fileTime, String address, String token, String owner, String remark, String createTime,
			ResponseHandler handler) {
		return post("/api/evidence", params("fileName", fileName, "type", type + "", "fileSize", fileSize,
				"content", content, "fileHash", fileHash, "fileTime", fileTime, "address", address, "token", token,
				"owner", owner, "remark", remark, "createTime", createTime), UpLoadBean.class, handler);
	}

	/** As preserveRecord, with the record's signature, key id and coordinates. */
	public RequestHandle saveRecord(DownloadInfo info, String fileName, int type, String fileSize, String content,
			String fileHash, String fileTime, String address, String token, String owner, String createTime,
			ResponseHandler handler) {
		RequestParams params = params("fileName", fileName, "type", type + "", "fileSize", fileSize, "content",
				content, "fileHash", fileHash, "fileTime", fileTime, "address", address, "token", token, "owner",
				owner, "createTime", createTime, "sign", info.getSignature(), "longLat", info.getLongLat());
		if (info.getRsaId() != null) {
			params.put("rsaId", info.getRsaId() + "");
		}
		return post("/api/evidence", params, UpLoadBean.class, handler);
	}

	/** Charges the record (server id) for count units of its type. */
	public RequestHandle getExpense(int recordId, int type, int count, ResponseHandler handler) {
		return post("/api/account/expense", params("recordId", recordId + "", "type", type + "", "count", count + ""),
				ExpenseBean.class, handler);
	}

	/** Cancels the record (server id): it and its object go, a payment is refunded. */
	public RequestHandle cancelRequest(int recordId, ResponseHandler handler) {
		return post("/api/evidence/" + recordId + "/cancel", null, ApiResponse.class, handler);
	}

	/** Renames the record (server id). */
	public RequestHandle updateFileName(int recordId, String fileName, ResponseHandler handler) {
		return post("/api/evidence/" + recordId + "/name", params("fileName", fileName), ApiResponse.class, handler);
	}

	public RequestHandle renameFile(int recordId, String fileName, ResponseHandler handler) {
		return updateFileName(recordId, fileName, handler);
	}

	/** The web screen-video choices: datas {appRecordType, appLiveTime: [{text, value}]} (values numeric). */
	public RequestHandle getScreenRecordConfig(ResponseHandler handler) {
		return get("/api/config/screen-record", null, ScreenRecordBean.class, handler);
	}

	/** Web evidence of the page at url (the server captures it); datas {pkValue}; 309 when the balance is short. */
	public RequestHandle submitWebEvidence(long createTime, String name, String url, String remark, String source,
			ResponseHandler handler) {
		return post("/api/evidence/web", params("createTime", createTime + "", "name", name, "url", url, "remark",
				remark, "p5", source), SnapShotBean.class, handler);
	}

	/** A web screen-video evidence: recordType and liveTime (minutes) are config values; datas {pkValue}. */
	public RequestHandle submitWebPage(String name, String url, String recordType, String liveTime, String remark,
			long serviceTime, ResponseHandler handler) {
		return post("/api/evidence/web/video", params("name", name, "url", url, "recordType", recordType,
				"liveTime", liveTime, "remark", remark, "serviceTime", serviceTime + ""), SnapShotBean.class, handler);
	}

	/** The applicant data of the account (a company's when requestAddress is set) and the office's notaries. */
	public RequestHandle getNotarAccount(ResponseHandler handler) {
		return get("/api/notary/account", null, NotarAccountBean.class, handler);
	}

	/** The notary office's notaries [{id, name}]. */
	public RequestHandle getNotaryUsers(ResponseHandler handler) {
		return get("/api/notary/users", null, NotarUserBean.class, handler);
	}

	/** The statement the applicant agrees to: datas.text. */
	public RequestHandle getStatementText(ResponseHandler handler) {
		return get("/api/notary/statement", null, BaseStringBean.class, handler);
	}

	/** The user's notarization applications, newest first: datas [{pkValue, notarName, status, statusText, ...}]. */
	public RequestHandle getNotaryList(ResponseHandler handler) {
		return get("/api/notary/list", null, BaseStringBean.class, handler);
	}

	/** Face check of the applicant: datas.filePath (sent later as infoLiveBodyPath). */
	public RequestHandle uploadVerifyPhoto(File photo, String name, String cardId, String v1, String v2,
			ResponseHandler handler) {
		return faceCheck("info", photo, name, cardId, v1, v2, null, handler);
	}

	/** Face check of the person asked in the questionnaire: datas.filePath (askLiveBodyPath). */
	public RequestHandle uploadAskLiveBody(File photo, String name, String cardId, String v1, String v2,
			ResponseHandler handler) {
		return faceCheck("ask", photo, name, cardId, v1, v2, null, handler);
	}

	/** Face check of the signer of the application pkValue, before the signature. */
	public RequestHandle submitVerification(File photo, String name, String idCard, String v1, String v2,
			String pkValue, ResponseHandler handler) {
		return faceCheck("sign", photo, name, idCard, v1, v2, pkValue, handler);
	}

	private RequestHandle faceCheck(String purpose, File photo, String name, String idCard, String v1, String v2,
			String refId, ResponseHandler handler) {
		RequestParams params = params("purpose", purpose, "name", name, "idCard", idCard, "v1", v1, "v2", v2,
				"refId", refId);
		return multipart("/api/face/verify", files(params, "photo", photo), BaseStringBean.class, handler, null);
	}

	/**
	 * A notarization application (pkValue = the evidence it is for, if any); a signature and a video may come with
	 * it. datas.pkValue = the application; code 503 = already applied for.
	 */
	public RequestHandle postNotary(String pkValue, int isSub, int source, int notaryId, String notarName,
			int fenshu, String receiver, String householdRegister, String currentAddress, String applyPhoneNumber,
			String receiverName, String receiverCardId, String receiverPhoneNum, String receiverEmail, File sign,
			File video, String informLiveBodyPath, String infoLiveBodyPath, int certificateUse, String remark,
			String askLiveBodyPath, int certificateType, String securityNumber, String postName, String postNum,
			String postAddress, int notaryUserId, String legalPerson, String legalPersonIdCardNumber,
			String legalPersonTel, String legalPersonPost, String applyPost, String applyAddress, String files,
			String userMail, ResponseHandler handler, ProgressListener listener) {
		RequestParams params = params("pkValue", pkValue, "isSub", "" + isSub, "source", "" + source, "notaryId",
				"" + notaryId, "notarName", notarName, "notaryUserId", "" + notaryUserId, "legalPerson", legalPerson,
				"legalPersonIdCardNumber", legalPersonIdCardNumber, "legalPersonTel", legalPersonTel,
				"legalPersonPost", legalPersonPost, "applyPost", applyPost, "applyAddress", applyAddress, "files",
				files, "userMail", userMail, "informLiveBodyPath", informLiveBodyPath, "securityNumber",
				securityNumber);
		return application("/api/notary/apply", params, fenshu, receiver, householdRegister, currentAddress,
				applyPhoneNumber, receiverName, receiverCardId, receiverPhoneNum, receiverEmail, remark,
				certificateType, certificateUse, video, sign, infoLiveBodyPath, askLiveBodyPath, postName, postNum,
				postAddress, handler, listener);
	}

	/** An application signed with a video and a signature (the questionnaire's way). */
	public RequestHandle commitSign(String pkValue, int isSub, int sourceType, int notaryId, String notarName,
			int fenshu, String receiver, String householdRegister, String currentAddress, String applyPhoneNumber,
			String receiverName, String receiverCardId, String receiverPhoneNum, String receiverEmail, File paint,
			File video, String informLiveBodyPath, String infoLiveBodyPath, int certificateUse, String remark,
			String askLiveBodyPath, int certificateType, String securityNumber, String postName, String postNumber,
			String postAddress, int notarUserId, ResponseHandler handler, ProgressListener listener) {
		return postNotary(pkValue, isSub, sourceType, notaryId, notarName, fenshu, receiver, householdRegister,
				currentAddress, applyPhoneNumber, receiverName, receiverCardId, receiverPhoneNum, receiverEmail, paint,
				video, informLiveBodyPath, infoLiveBodyPath, certificateUse, remark, askLiveBodyPath, certificateType,
				securityNumber, postName, postNumber, postAddress, notarUserId, null, null, null, null, null, null,
				null, null, handler, listener);
	}

	/** The application pkValue submitted again (until it is paid); datas.pkValue; code 503 = no longer possible. */
	public RequestHandle postNotaryWithFile(String pkValue, int fenshu, String receiver, String householdRegister,
			String currentAddress, String applyPhoneNumber, String receiverName, String receiverCardId,
			String receiverPhoneNum, String receiverEmail, String remark, int certificateType, int certificateUse,
			File video, File sign, String infoLiveBodyPath, String informLiveBodyPath, String askLiveBodyPath,
			String postName, String postNum, String postAddress, ResponseHandler handler, ProgressListener listener) {
		return application("/api/notary/" + pkValue + "/reapply", params("informLiveBodyPath", informLiveBodyPath),
				fenshu, receiver, householdRegister, currentAddress, applyPhoneNumber, receiverName, receiverCardId,
				receiverPhoneNum, receiverEmail, remark, certificateType, certificateUse, video, sign,
				infoLiveBodyPath, askLiveBodyPath, postName, postNum, postAddress, handler, listener);
	}

	public RequestHandle commitSignAgain(String pkValue, int fenshu, String receiver, String householdRegister,
			String currentAddress, String applyPhoneNumber, String receiverName, String receiverCardId,
			String receiverPhoneNum, String receiverEmail, String remark, int certificateType, int certificateUse,
			File video, File paint, String infoLiveBodyPath, String informLiveBodyPath, String askLiveBodyPath,
			String postName, String postNumber, String postAddress, ResponseHandler handler,
			ProgressListener listener) {
		return postNotaryWithFile(pkValue, fenshu, receiver, householdRegister, currentAddress, applyPhoneNumber,
				receiverName, receiverCardId, receiverPhoneNum, receiverEmail, remark, certificateType, certificateUse,
				video, paint, infoLiveBodyPath, informLiveBodyPath, askLiveBodyPath, postName, postNumber, postAddress,
				handler, listener);
	}

	/** The fields both submissions send, with the video and signature parts. */
	private RequestHandle application(String path, RequestParams params, int fenshu, String receiver,
			String householdRegister, String currentAddress, String applyPhoneNumber, String receiverName,
			String receiverCardId, String receiverPhoneNum, String receiverEmail, String remark, int certificateType,
			int certificateUse, File video, File sign, String infoLiveBodyPath, String askLiveBodyPath,
			String postName, String postNum, String postAddress, ResponseHandler handler, ProgressListener listener) {
		String[] fields = {"fenshu", "" + fenshu, "receiver", receiver, "householdRegister", householdRegister,
				"currentAddress", currentAddress, "applyPhoneNumber", applyPhoneNumber, "receiverName", receiverName,
				"receiverCardId", receiverCardId, "receiverPhoneNum", receiverPhoneNum, "receiverEmail", receiverEmail,
				"remark", remark, "notaryCertificateType", "" + certificateType, "notaryCertificateUse",
				"" + certificateUse, "infoLiveBodyPath", infoLiveBodyPath, "askLiveBodyPath", askLiveBodyPath,
				"postName", postName, "postNum", postNum, "postAddress", postAddress};
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		return multipart(path, files(files(params, "video", video), "sign", sign), BaseStringBean.class, handler,
				listener);
	}

	/** The documents of the application to sign: datas [{id, code, path (PDF URL), templateName}]. */
	public RequestHandle getSignFiles(String pkValue, ResponseHandler handler) {
		return get("/api/notary/" + pkValue + "/sign-files", null, SignFileBean.class, handler);
	}

	/** Signs the application's documents signFileIds ("5,7,9") with the signature image. */
	public RequestHandle submitSignature(String pkValue, String userId, String userName, String signFileIds,
			File signature, ResponseHandler handler) {
		RequestParams params = params("signFileIds", signFileIds, "userId", userId, "userName", userName);
		return multipart("/api/notary/" + pkValue + "/sign", files(params, "signature", signature),
				BaseStringBean.class, handler, null);
	}

	public RequestHandle uploadSignFile(String notaryIds, String pkValue, File sign, ResponseHandler handler) {
		return submitSignature(pkValue, null, null, notaryIds, sign, handler);
	}

	/** The user's messages, newest first: datas [{messageId, title, pushTime, desc, type, isRead}]. */
	public RequestHandle getMessages(String page, String pageSize, ResponseHandler handler) {
		return get("/api/messages", params("page", page, "pageSize", pageSize), SnapShotBean.class, handler);
	}

	/** One message (datas {title, pushTime, desc, ...}); the server marks it read. */
	public RequestHandle getMessageDetail(String messageId, ResponseHandler handler) {
		return get("/api/messages/" + messageId, null, SnapShotBean.class, handler);
	}

	/** = getPersonalMsg. */
	public RequestHandle getPersonalInfo(ResponseHandler handler) {
		return getPersonalMsg(handler);
	}

	/** New nickname, 1-20 characters: datas {nickName}. */
	public RequestHandle updateNickname(String nickname, ResponseHandler handler) {
		return post("/api/user/nickname", params("nickname", nickname), SnapShotBean.class, handler);
	}

	/** A head picture (Base64 JPEG) stored: datas {fileUrl}, then set with updateHeadPortrait. */
	public RequestHandle uploadHeadImage(String image, ResponseHandler handler) {
		return post("/api/user/head/upload", params("image", image), BaseStringBean.class, handler);
	}

	/** The stored picture (fileUrl from uploadHeadImage) becomes the user's head: datas {headPortraitPath}. */
	public RequestHandle updateHeadPortrait(String fileUrl, ResponseHandler handler) {
		return post("/api/user/head", params("fileUrl", fileUrl), BaseStringBean.class, handler);
	}

	/** Binds (or changes) the user's phone with the code sent to it (sendCode type "3"): datas {bindedMobile}. */
	public RequestHandle bindMobile(String mobile, String code, ResponseHandler handler) {
		return post("/api/user/mobile", params("mobile", mobile, "code", code), BaseStringBean.class, handler);
	}

	/** Binds (or changes) the user's e-mail with the code sent to it (sendCode type "3"): datas {bindedEmail}. */
	public RequestHandle bindEmail(String email, String code, ResponseHandler handler) {
		return post("/api/user/email", params("email", email, "code", code), BaseStringBean.class, handler);
	}

	/** Identity checks of the user, newest first; page from 1; datas = [AuthListItemBean]. */
	public RequestHandle requestAuthList(int page, int pageSize, ResponseHandler handler) {
		return get("/api/auth/list", params("page", "" + page, "pageSize", "" + pageSize), BaseStringBean.class,
				handler);
	}

	/**
	 * Identity check of a face photo with name and ID number (charged; mobileAuthId names an earlier check to redo):
	 * datas {authCode 3 = passed, saveTime, filePath (key for the result image), mobileAuthenticationId}.
	 */
	public RequestHandle authenticateRealName(File photo, String name, String cardId, String v1, String v2,
			String mobileAuthId, ResponseHandler handler) {
		RequestParams params = params("purpose", "auth", "name", name, "idCard", cardId, "v1", v1, "v2", v2,
				"refId", mobileAuthId);
		return multipart("/api/face/verify", files(params, "photo", photo), BaseStringBean.class, handler, null);
	}

	/** datas {filePath: the check's image URL, infoPath: its certificate URL ("" while none)}. */
	public RequestHandle getFileInfo(String id, ResponseHandler handler) {
		return get("/api/auth/" + id + "/file", null, BaseStringBean.class, handler);
	}

	/** The certificate page of a record (type 4 = identity check): datas.certificateUrl. */
	public RequestHandle getCertificateInfo(int pkValue, int type, int dataType, ResponseHandler handler) {
		return get("/api/evidence/" + pkValue + "/certificate", params("type", "" + type, "dataType", "" + dataType),
				CertificateInfoBean.class, handler);
	}

	/** Puts an identity check on the chain again once its result image is stored. */
	public RequestHandle uploadToChain(String id, ResponseHandler handler) {
		return post("/api/auth/" + id + "/chain", null, BaseStringBean.class, handler);
	}

	/** The remark of an identity check. */
	public RequestHandle updateAuthRemark(String id, String remark, ResponseHandler handler) {
		return post("/api/auth/" + id + "/remark", params("remarks", remark), BaseStringBean.class, handler);
	}

	/** The real-name statement: the signature and the photo, with upload progress. */
	public RequestHandle upload(File paint, File photo, ResponseHandler handler, ProgressListener listener) {
		RequestParams params = files(files(new RequestParams(), "sign", paint), "photo", photo);
		return multipart("/api/user/realname/statement", params, BaseStringBean.class, handler, listener);
	}

	/** Adds the file as a part; a null or missing file is not sent. */
	private static RequestParams files(RequestParams params, String name, File file) {
		try {
			if (file != null && file.isFile()) {
				params.put(name, file);
			}
		} catch (FileNotFoundException e) {
			// gone meanwhile: not sent
		}
		return params;
	}

	/** A multipart POST; the upload's progress in percent goes to the listener (may be null). */
	private RequestHandle multipart(String path, RequestParams params, Class<? extends ApiResponse> beanClass,
			ResponseHandler handler, final ProgressListener listener) {
		final AsyncHttpResponseHandler answer = answer(beanClass, handler);
		return HttpUtil.client().post(null, HttpUtil.getBaseUrl() + path, headers(), params, null,
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					private int told = -1;

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						answer.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						answer.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						int percent = totalSize > 0 ? (int) (100 * bytesWritten / totalSize) : 0;
						// reading the answer counts from 0 again: only the upload's rise is told
						if (listener != null && percent > told) {
							told = percent;
							listener.onProgress(percent);
						}
					}
				});
	}

	/** The application's details as texts: datas {notarizationName, evidenceCode, notarial, ..., statusToString}. */
	public RequestHandle getNotarizationDetail(String pkValue, ResponseHandler handler) {
		return get("/api/notary/" + pkValue + "/detail", null, NotarizationDetailBean.class, handler);
	}

	/** The application's notarized files: datas [{dataRightId, download, fileName, pdfPath, infoPath}]. */
	public RequestHandle getSignNotaryFiles(String pkValue, ResponseHandler handler) {
		return get("/api/notary/" + pkValue + "/files", null, SignNotaryFileBean.class, handler);
	}

	/** An order for the fee (yuan) of the application notaryId, paid in the mini program: datas {orderNo, ...}. */
	public RequestHandle createPayOrder(String money, String payType, String orderType, String productCode,
			String notaryId, ResponseHandler handler) {
		return post("/api/order/notary", params("money", money, "payType", payType, "orderType", orderType,
				"productCode", productCode, "notaryId", notaryId), NorPayOrderBean.class, handler);
	}

	/** The user's evidence records of a type (title containing keyword), newest first; page from 1. */
	public RequestHandle getEvidenceList(String keyword, int category, int type, int p4, int page, int pageSize,
			int p7, ResponseHandler handler) {
		return get("/api/evidence/list", params("keyword", keyword, "category", "" + category, "type", "" + type,
				"page", "" + page, "pageSize", "" + pageSize), CloudEvidenceBean.class, handler);
	}

	/** The user's web evidence: kind 2 = web pages (30001), 1 = web screen videos (30002); page from 1. */
	public RequestHandle getWebEvidenceList(long now, String keyword, int p3, int kind, int p5, int page,
			int pageSize, ResponseHandler handler) {
		return get("/api/evidence/web/list", params("keyword", keyword, "kind", "" + kind, "page", "" + page,
				"pageSize", "" + pageSize), CloudEvidenceBean.class, handler);
	}

	/** Counts of a type: datas {number: finished, failedNumber: in progress}. */
	public RequestHandle getEvidenceCount(int type, ResponseHandler handler) {
		return get("/api/evidence/count", params("type", "" + type), BaseStringBean.class, handler);
	}

	public RequestHandle getCallResult(int type, ResponseHandler handler) {
		return getEvidenceCount(type, handler);
	}

	/** Where the record's file is kept: datas {fileUrl (object key), fileName}. */
	public RequestHandle getDownloadUrl(int pkValue, int type, int dataType, ResponseHandler handler) {
		return get("/api/evidence/" + pkValue + "/download", params("type", "" + type, "dataType", "" + dataType),
				DownLoadFileBean.class, handler);
	}

	/** Every record of the linked group the record pkValue belongs to. */
	public RequestHandle getEvidenceDetail(int type, int pkValue, int page, int pageSize, int p5,
			ResponseHandler handler) {
		return get("/api/evidence/" + pkValue + "/group", params("type", "" + type, "page", "" + page, "pageSize",
				"" + pageSize), CloudEvidenceBean.class, handler);
	}

	public RequestHandle getEvidenceByItem(int type, int pkValue, int page, int pageSize, int p5,
			ResponseHandler handler) {
		return getEvidenceDetail(type, pkValue, page, pageSize, p5, handler);
	}

	/** Adds finished records to the evidence base: datas {success, msg}. */
	public RequestHandle addProductsToEvidence(List<ProductPKValueCode> items, int p2, ResponseHandler handler) {
		return post("/api/evidence/base", params("items", JSON.toJSONString(items)), BaseStringBean.class, handler);
	}

	public RequestHandle addToEvidenceBase(List<ProductPKValueCode> items, int p2, ResponseHandler handler) {
		return addProductsToEvidence(items, p2, handler);
	}

	public RequestHandle addToEvidence(List<ProductPKValueCode> items, int p2, ResponseHandler handler) {
		return addProductsToEvidence(items, p2, handler);
	}

	/** The user's settings: datas {isSecond}. */
	public RequestHandle getUserConfig(ResponseHandler handler) {
		return get("/api/user/config", null, UserConfigBean.class, handler);
	}

	/** A de-identification submission (rights name, remark, the files with their hashes), sent as JSON. */
	public RequestHandle submitTuominFile(TuominFileParams params, ResponseHandler handler) {
		return HttpUtil.client().post(null, HttpUtil.getBaseUrl() + "/api/evidence/tuomin", headers(),
				new StringEntity(JSON.toJSONString(params), ContentType.APPLICATION_JSON), "application/json",
				answer(BaseStringBean.class, handler));
	}

	/** Uploads a file with progress: datas.filePath = where the server keeps it. */
	public RequestHandle uploadFile(File file, ResponseHandler handler, ProgressListener listener) {
		return multipart("/api/files", files(new RequestParams(), "file", file), BaseStringBean.class, handler, listener);
	}

	/**
	 * A call-back call from the bound mobile to the callee (charged per minute as type 50004): datas {xphone (the
	 * number to dial; several are comma-separated), callId}; 403 without real name, 309 when the balance is short.
	 */
	public RequestHandle requestCallPhone(String bindedMobile, String calleeNumber, String calleeName, String appName,
			String location, String lngLat, ResponseHandler handler) {
		return post("/api/call", params("caller", bindedMobile, "callee", calleeNumber, "calleeName", calleeName,
				"appName", appName, "location", location, "lngLat", lngLat), BaseStringBean.class, handler);
	}

	/** The calls placed from the bound mobile, newest first; page from 1: datas [{calleeName, calleeNumber, createTime}]. */
	public RequestHandle getCallRecords(String bindedMobile, String page, String pageSize, ResponseHandler handler) {
		return get("/api/call/records", params("caller", bindedMobile, "page", page, "pageSize", pageSize),
				SnapShotBean.class, handler);
	}

	/** The finished call's recording becomes an evidence record of type 50004 (charged); datas {pkValue}. */
	public RequestHandle getCallRecording(String callId, ResponseHandler handler) {
		return post("/api/call/" + callId + "/recording", null, BaseStringBean.class, handler);
	}
}
