package com.nortetor.ip360.utils;

import java.util.Map;

/** The result map of Alipay's PayTask.payV2: resultStatus ("9000" = paid) and result. */
public class AlipayResult {
	private final Map<String, String> map;
	private String resultStatus;
	private String result;

	public AlipayResult(Map<String, String> map) {
		this.map = map;
		parse();
	}

	/** Reads the two entries from the map (none when there is no map). */
	public void parse() {
		if (map != null) {
			resultStatus = map.get("resultStatus");
			result = map.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
