package com.nortetor.ip360.bean;

/** A city to choose, with its code and its province's code. */
public class City {
	private final String cityName;
	private final String cityCode;
	private final String provinceCode;

	public City(String cityName, String cityCode, String provinceCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.provinceCode = provinceCode;
	}

	public String getCityName() { return cityName; }
	public String getCityCode() { return cityCode; }
	public String getProvinceCode() { return provinceCode; }
}
