package com.nortetor.ip360.view;

import java.math.BigDecimal;

/** Yuan to IPX tokens. */
public class IpxUtils {
	/** amount (yuan) × ratio (IPX per yuan), without trailing zeros; "0" when either is not a number. */
	public static String convert(String amount, String ratio) {
		try {
			return new BigDecimal(amount).multiply(new BigDecimal(ratio)).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException | NullPointerException e) {
			return "0";
		}
	}
}
