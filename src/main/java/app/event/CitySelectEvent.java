package app.event;

/** The city chosen in NotarLocActivity, posted on the EventBus to the screen that asked (source). */
public class CitySelectEvent {
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String source;

	public void setValue(String cityCode) {
		this.cityCode = cityCode;
	}

	public void onTextChanged(String cityName) {
		this.cityName = cityName;
	}

	public void onTextCleared(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void onTextSubmitted(String source) {
		this.source = source;
	}

	public String getCityCode() { return cityCode; }
	public String getCityName() { return cityName; }
	public String getProvinceCode() { return provinceCode; }
	public String getSource() { return source; }
}
