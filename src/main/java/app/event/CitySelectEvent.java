package app.event;

/** The city chosen in NotarLocActivity, posted on the EventBus to the screen that asked (source). */
public class CitySelectEvent {
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String source;

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCityCode() { return cityCode; }
	public String getCityName() { return cityName; }
	public String getProvinceCode() { return provinceCode; }
	public String getSource() { return source; }
}
