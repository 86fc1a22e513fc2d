/*
 * Translates the numeric weather codes in OpenWeatherMap responses into the program's
 * WeatherCondition values through a single switch. The current, daily and hourly handlers each
 * call it with their parsed number attribute.
 */
package com.minolor.weather.owm;

import com.minolor.weather.WeatherCondition;

public final class ConditionMapper {
	/**
	 * Maps an OpenWeatherMap condition code to a weather condition.
	 */
	public static WeatherCondition toCondition(int conditionCode) {
		// This is the default for any code without a case, such as 0 or 805, so the method never
		// returns null.
		WeatherCondition r = WeatherCondition.UNAVAILABLE;
		switch (conditionCode) {
		// Nine thunderstorm codes share this result; 210 alone yields the weaker
		// chance-of-thunderstorm value.
		case 200:
		case 201:
		case 202:
		case 230:
		case 231:
		case 232:
			r = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
			break;
		case 211:
			r = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
			break;
		case 212:
		case 221:
			r = WeatherCondition.THUNDERSTORM_THUNDERSTORM;
			break;
		case 210:
			r = WeatherCondition.THUNDERSTORM_CHANCE_OF_THUNDERSTORM;
			break;
		// The 3xx codes fold into rain: 300, 301, 310 and 311 give light rain, while 302, 312,
		// 313, 314 and 321 give plain rain.
		case 300:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 301:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 302:
			r = WeatherCondition.RAIN_RAIN;
			break;
		case 310:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 311:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 312:
			r = WeatherCondition.RAIN_RAIN;
			break;
		case 313:
		case 314:
		case 321:
			r = WeatherCondition.RAIN_RAIN;
			break;
		// Rain codes are graded by intensity: 500, 501 and 520 are light rain; 502, 521 and 531
		// are showers; 503, 504 and 522 are heavy showers. 511 alone is filed under snow as
		// freezing drizzle.
		case 500:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 501:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 502:
			r = WeatherCondition.RAIN_SHOWERS;
			break;
		case 503:
		case 504:
			r = WeatherCondition.RAIN_HEAVY_SHOWERS;
			break;
		case 511:
			r = WeatherCondition.SNOW_FREEZING_DRIZZLE;
			break;
		case 520:
			r = WeatherCondition.RAIN_LIGHT_RAIN;
			break;
		case 521:
			r = WeatherCondition.RAIN_SHOWERS;
			break;
		case 522:
			r = WeatherCondition.RAIN_HEAVY_SHOWERS;
			break;
		case 531:
			r = WeatherCondition.RAIN_SHOWERS;
			break;
		// In the snow group, 611 maps to sleet under ice, 616 to rain and snow, and both 602 and
		// 622 to heavy snow.
		case 600:
			r = WeatherCondition.SNOW_LIGHT_SNOW;
			break;
		case 601:
			r = WeatherCondition.SNOW_SNOW;
			break;
		case 602:
			r = WeatherCondition.SNOW_HEAVY_SNOW;
			break;
		case 611:
			r = WeatherCondition.ICE_SLEET;
			break;
		case 612:
		case 615:
			r = WeatherCondition.SNOW_SNOW_SHOWERS;
			break;
		case 616:
			r = WeatherCondition.SNOW_RAIN_AND_SNOW;
			break;
		case 620:
		case 621:
			r = WeatherCondition.SNOW_SNOW_SHOWERS;
			break;
		case 622:
			r = WeatherCondition.SNOW_HEAVY_SNOW;
			break;
		// In the atmosphere group, 761 and 762 join 731 as dust, and 781 gives the same tornado
		// value as 900.
		case 701:
			r = WeatherCondition.OTHER_MIST;
			break;
		case 711:
			r = WeatherCondition.OTHER_SMOKE;
			break;
		case 721:
			r = WeatherCondition.OTHER_HAZE;
			break;
		case 731:
			r = WeatherCondition.OTHER_DUST;
			break;
		case 741:
			r = WeatherCondition.OTHER_FOG;
			break;
		case 751:
			r = WeatherCondition.OTHER_SANDSTORM;
			break;
		case 761:
			r = WeatherCondition.OTHER_DUST;
			break;
		case 762:
			r = WeatherCondition.OTHER_DUST;
			break;
		case 771:
			r = WeatherCondition.OTHER_WINDY;
			break;
		case 781:
			r = WeatherCondition.EXTREME_TORNADO;
			break;
		// 800 is clear sky; 801 to 803 collapse into partly cloudy, and only 804 counts as
		// overcast.
		case 800:
			r = WeatherCondition.CLOUDS_CLEAR;
			break;
		case 801:
			r = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 802:
			r = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 803:
			r = WeatherCondition.CLOUDS_PARTLY_CLOUDY;
			break;
		case 804:
			r = WeatherCondition.CLOUDS_OVERCAST;
			break;
		// In the 9xx group, 951 gives beautiful, 952 to 955 give breezy, 905 and 956 give windy,
		// and 960 is the only code that returns the plain storm value.
		case 900:
			r = WeatherCondition.EXTREME_TORNADO;
			break;
		case 901:
			r = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 902:
			r = WeatherCondition.EXTREME_HURRICANE;
			break;
		case 903:
			r = WeatherCondition.EXTREME_COLD;
			break;
		case 904:
			r = WeatherCondition.EXTREME_HOT;
			break;
		case 905:
			r = WeatherCondition.OTHER_WINDY;
			break;
		case 906:
			r = WeatherCondition.ICE_HAIL;
			break;
		case 951:
			r = WeatherCondition.OTHER_BEAUTIFUL;
			break;
		case 952:
			r = WeatherCondition.OTHER_BREEZY;
			break;
		case 953:
			r = WeatherCondition.OTHER_BREEZY;
			break;
		case 954:
			r = WeatherCondition.OTHER_BREEZY;
			break;
		case 955:
			r = WeatherCondition.OTHER_BREEZY;
			break;
		case 956:
			r = WeatherCondition.OTHER_WINDY;
			break;
		case 957:
			r = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 958:
			r = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 959:
			r = WeatherCondition.EXTREME_HURRICANE;
			break;
		case 960:
			r = WeatherCondition.STORM_STORM;
			break;
		case 961:
			r = WeatherCondition.EXTREME_TROPICAL_STORM;
			break;
		case 962:
			r = WeatherCondition.EXTREME_HURRICANE;
			break;
		}
		return r;
	}
}
