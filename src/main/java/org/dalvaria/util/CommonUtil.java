package org.dalvaria.util;

/**
 * Price helpers.
 */
public class CommonUtil {
	private static final float CNY_PER_USD = 6.5f;

	/**
	 * Game prices are in US dollars; this gives the amount to charge in the given currency.
	 * Currencies without a rate are charged the dollar amount.
	 */
	public static float getPaidAmount(String currency, float amount) {
		if ("CNY".equals(currency)) {
			return amount * CNY_PER_USD;
		}
		return amount;
	}
}
