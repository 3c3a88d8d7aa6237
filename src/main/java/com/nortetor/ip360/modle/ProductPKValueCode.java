package com.nortetor.ip360.modle;

/** A record to add to the evidence base: its product (evidence type) code and its pkValue. */
public class ProductPKValueCode {
	private String productCode;
	private String pkValue;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}
}
