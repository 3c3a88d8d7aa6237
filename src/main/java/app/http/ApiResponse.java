/*
 * Holds the status fields that every parsed answer shares, and keeps the received body beside them
 * without putting it into JSON.
 */
package app.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** The envelope every answer shares: {"code","msg","message","datas"}; beans add their own datas. */
public class ApiResponse implements Serializable {
	private int code;
	private String msg;
	private String message;
	/**
	 * Excluded in both directions, so fastjson neither writes nor fills raw; it holds a value only
	 * after setRaw is called.
	 */
	@JSONField(serialize = false, deserialize = false)
	private String raw;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The whole body as received. */
	@JSONField(serialize = false, deserialize = false)
	public String getRaw() {
		return raw;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setRaw(String raw) {
		this.raw = raw;
	}
}
