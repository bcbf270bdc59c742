package com.alvero.tm.response;

import java.util.List;

/**
 * 天气接口 weather_mini 的返回: data.forecast 为逐日预报, 第一项为今天
 */
public class WeatherResponse {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Forecast> forecast;

		public List<Forecast> getForecast() {
			return forecast;
		}
	}

	public static class Forecast {
		private String type;// 天气, 如 "晴"
		private String high;// 如 "高温 15℃"
		private String low;// 如 "低温 5℃"

		public String getType() {
			return type;
		}

		public String getHigh() {
			return high;
		}

		public String getLow() {
			return low;
		}
	}
}
