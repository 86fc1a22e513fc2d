package com.minolor.location;

import android.location.Address;

import com.minolor.weather.util.AppRegistry;

import java.util.List;

public final class AddressFormatter {

	/**
	 * Any value that Integer.parseInt rejects counts as non-numeric, including null, empty, "+", a
	 * zip+4 with a dash, or an overflowing string.
	 */
	private static boolean isNumeric(String str) {
		boolean numeric = false;

		try {
			Integer.parseInt(str);

			numeric = true;
		} catch (Exception e) {

		}

		return numeric;
	}

	/**
	 * For US strings, strips the country and keeps at most city and state. For example
	 * "Pittsburgh, PA, USA" with shortState false gives "Pittsburgh, " plus the full state name. A
	 * null address throws.
	 */
	private static String formatAddressString(String address, boolean shortState, boolean keepAllParts) {
		// reduce the address string to city and state where possible

		boolean isUnitedStates = address.contains("USA") || address.contains("United States");
		if (isUnitedStates) {
			// remove the country name from string
			address = address.replace("USA", "").trim();
			address = address.replace("United States", "").trim();

			// get the state posted and swap out if shortState is false
			String[] parts = address.split(",");
			if (parts.length > 1) {
				String state = parts[parts.length - 1].trim();

				if (state.length() == 2) {
					state = StateLookup.getStateName(state);
				}

				// Re-abbreviates only when the original last part was two letters. The lookup to a
				// full name above must succeed for this to apply.
				if (shortState && parts[parts.length - 1].trim().length() == 2 && !isEmpty(state)) {
					// replace state with short state
					parts[parts.length - 1] = StateLookup.getStateAbbreviation(state);
				}

				if (!shortState) {
					// replace state with long state
					parts[parts.length - 1] = StateLookup.getStateName(parts[parts.length - 1].trim());
				}
			}


			if (parts.length > 2) {
				// just return city and state with this formatting. very limited information.
				address = parts[parts.length - 2].trim() + ", " + parts[parts.length - 1].trim();
			} else {
				String rebuiltAddress = "";
				// return the address string as whole
				for (int i = 0; i < parts.length; i++) {
					rebuiltAddress += parts[i].trim();
					if (i < parts.length - 1) {
						rebuiltAddress += ", ";
					}
				}
				address = rebuiltAddress.trim();
			}
		} else if (!keepAllParts) {
			// keep only the last two parts, the city and the state
			String[] parts = address.split(",");
			if (parts.length > 2) {
				address = parts[parts.length - 2].trim() + ", " + parts[parts.length - 1].trim();
			}
		}

		// Removing "USA" can leave a trailing comma, for example "Erie, PA," which is trimmed
		// here.
		if (address.endsWith(",")) {
			address = address.substring(0,address.length()-1);
			address = address.trim();
		}

		return address;
	}

	private static String formatAddress(List<Address> addressList, boolean shortState, boolean keepAllParts) {
        String addressStr = null;

        Address address = addressList.get(0);

		// More than three address lines means the last line is likely the country. The two lines
		// before it are used instead.
		if (address.getMaxAddressLineIndex() > 2)
		{
			addressStr = formatTwoAddressLines(addressList, shortState, keepAllParts);
		} else {
			// Digits are stripped, so house numbers and zip codes drop out, for example "12 Main
			// St, 15213" becomes "Main St,".
			if (address.getMaxAddressLineIndex() >= 0) addressStr = address.getAddressLine(0).replaceAll("[0-9]", "").trim();
			if (addressStr != null) {
				addressStr = addressStr.replaceAll(" , ", " ").trim();

				// determine if the address is in the united states
				addressStr = formatAddressString(addressStr, shortState, keepAllParts);
			}
		}

        return addressStr;
	}

    /**
     * Formats an address from the two address lines that come before the last one.
     */
	private static String formatTwoAddressLines(List<Address> addressList, boolean shortState, boolean keepAllParts) {
		String addressStr = null;
		Address address = addressList.get(0);



		try {
			// combine the two lines before the last one
			// and use the combination to format the city, state.
			int maxIndex = address.getMaxAddressLineIndex() - 1;
			// With maxIndex = max - 1, this reads lines max - 2 and max - 1. If reading fails,
			// addressStr stays null and formatAddressString then throws.
			addressStr = address.getAddressLine(maxIndex - 1).replaceAll("[0-9]", "").replaceAll(" , ", " ").trim();
			addressStr += ", " + address.getAddressLine(maxIndex).replaceAll("[0-9]", "").replaceAll(" , ", " ").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return formatAddressString(addressStr, shortState, keepAllParts);
	}

	/**
	 *
	 * Formats an address for display on the user interface
	 *
	 * @param useShortState Choose whether to abbreviate the state name i.e. Pennsylvania (short name is PA) or
	 *                      keep as it is expected to be returned.
	 */
	public static String formatLocationName(List<Address> addressList, boolean useShortState) {
        String tempName = "";
        try {

            // Only the first address is used. An empty list throws inside the try and returns "".
            String countryCode = addressList.get(0).getCountryCode();
            String countryName = addressList.get(0).getCountryName();

            // drop periods from the country code
            countryCode = (countryCode != null ? countryCode : "").replace(".","");

            boolean isUsa = false;
            if (!isEmpty(countryCode)) {
                // Periods are dropped first so "U.S." matches "US".
                isUsa = countryCode.equalsIgnoreCase("USA") || countryCode.equalsIgnoreCase("US");
            }
            if (!isUsa && !isEmpty(countryName)) {
                isUsa = countryName.equalsIgnoreCase("United States");
            }

            // get the city name
            tempName = addressList.get(0).getLocality();
            if (isEmpty(tempName)) {
                // fall back to the sub locality
                tempName = addressList.get(0).getSubLocality();
            }
            if (isEmpty(tempName)) {
                // get the admin area (which might be the state)
                tempName = addressList.get(0).getAdminArea();
            }
            if (isEmpty(tempName)) {
                // get the SUB admin area (which might be the city)
                tempName = addressList.get(0).getSubAdminArea();
            }
            if (isEmpty(tempName)) {
                // last chance - try to get the full address, and pick apart the parts.
                tempName = formatAddress(addressList, useShortState, true);
                if (isEmpty(tempName)) {

                    tempName = getFallbackName(addressList);
                    // if filled, append on the country (e.g. Thailand, Myanmar) unless the fallback is the country
                    if (addressList.get(0).getCountryName() != null && !isUsa && !addressList.get(0).getCountryName().equals(tempName)) {
                        tempName = tempName + ", " + addressList.get(0).getCountryName();
                    }
                } else {
                    String[] pieces = tempName.split(",");

                    if (pieces.length > 2) {
                        tempName = pieces[pieces.length - 2].trim() + ", " + pieces[pieces.length - 1].trim();
                    } else if (!isUsa && pieces.length > 1) {

                        // has length of 2, and doesn't match country name
                        if (!isEmpty(addressList.get(0).getCountryName()) && !isUsa && !pieces[1].trim().equalsIgnoreCase(addressList.get(0).getCountryName())) {
                            tempName = tempName + ", " + addressList.get(0).getCountryName();
                        }

                    } else if (!isUsa && pieces.length == 1) {
                        // try using admin and sub admin area and then country name
                        if (!isEmpty(addressList.get(0).getAdminArea())) {
                            tempName += ", " + addressList.get(0).getAdminArea();
                        } else if (!isEmpty(addressList.get(0).getSubAdminArea())) {
                            tempName += ", " + addressList.get(0).getSubAdminArea();
                        }
                        if (!isEmpty(addressList.get(0).getCountryName())) {
                            tempName = tempName + ", " + addressList.get(0).getCountryName();
                        }
                    }
                }

                if (isEmpty(tempName)) tempName = "";
            } else {
                // we got a value for the city name
                if (!isEmpty(addressList.get(0).getAdminArea())) {

                    // try to get the state name
                    // make sure this is not the city again.
                    if (isUsa || !tempName.equals(addressList.get(0).getAdminArea())) {
                        // admin area is state name, e.g. Pennsylvania
                        String adminArea = addressList.get(0).getAdminArea();
                        if (!isEmpty(adminArea)) {
                            // getCountryCode may be null and throw; the outer catch then returns
                            // the name built so far.
                            if (containsNonAscii(adminArea) || addressList.get(0).getCountryCode().equalsIgnoreCase("IL")) {
                                // use the country name, not going to work.
                                if (!isEmpty(addressList.get(0).getCountryName())) {
                                    tempName += ", " + addressList.get(0).getCountryName();
                                }
                            } else {
                                if (useShortState && isUsa) {
                                    // format input as PA instead of Pennsylvania
                                    adminArea = StateLookup.getStateAbbreviation(adminArea);
                                }

                                // add the state unless it is empty
                                if (!adminArea.equals("")) {
                                    tempName += ", " + adminArea;
                                }
                            }
                        }

                        // if filled, append on the country (e.g. Thailand, Myanmar)
                        if (!isEmpty(addressList.get(0).getCountryName()) && !isUsa && !tempName.toLowerCase().contains(addressList.get(0).getCountryName().toLowerCase())) {
                            tempName += ", " + addressList.get(0).getCountryName();
                        }
                    } else if (!isEmpty(addressList.get(0).getCountryName())) {
                        // the city name equals the admin area, append the country instead
                        tempName += ", " + addressList.get(0).getCountryName();
                    }
                } else if (!isEmpty(addressList.get(0).getCountryName())) {
                    // if filled, append on the country (e.g. Thailand, Myanmar)
                    tempName += ", " + addressList.get(0).getCountryName();
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

		return tempName;
	}

    /**
     * Get a name with a fallback - admin area
     */
    private static String getFallbackName(List<Address> addressList) {
        String name = null;

        try {
            name = addressList.get(0).getAdminArea();
            if (isEmpty(name) && addressList.get(0).getSubAdminArea() != null
                    && addressList.get(0).getSubAdminArea().length() > 0) {
                name = addressList.get(0).getSubAdminArea();
            }

            name = isEmpty(name) && !isEmpty(addressList.get(0).getCountryName())
                    ? addressList.get(0).getCountryName() : name;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return name;
    }

    /**
     * Same locality fallback chain as formatLocationName, but it keeps only the first comma part
     * and never adds a state or country.
     */
    public static String getCityName(List<Address> addressList) {
			String tempName = "";
			
			try {
				tempName = addressList.get(0).getLocality();
				if (isEmpty(tempName)) {
					tempName = addressList.get(0).getSubLocality();
				}
				if (isEmpty(tempName)) {
					// get the admin area (which might be the state)
					tempName = addressList.get(0).getAdminArea();
				}
				if (isEmpty(tempName)) {
					// get the SUB admin area (which might be the city)
					tempName = addressList.get(0).getSubAdminArea();
				}
				if (isEmpty(tempName)) {
					// last chance - try to get the full address, and pick apart the parts.
					tempName = formatAddress(addressList, false, false);
					if (!isEmpty(tempName)) {
						// Keeps only the text before the first comma, for example "Springfield,
						// IL" becomes "Springfield".
						tempName = tempName.split(",")[0];
					}
				}
                if (isEmpty(tempName)) {
                    tempName = getFallbackName(addressList);
                }

				if (isEmpty(tempName)) tempName = "";
			} catch (Exception ex) {
                ex.printStackTrace();
            }
			
			return tempName;
	}

	private static boolean isEmpty(String value) {
		return (value == null || value.length() == 0);
	}

	/**
	 * Determines whether the string contains any characters that are in
	 * a non-standard set (like Korean or international alphabets)
	 */
	private static boolean containsNonAscii(String inString) {
		boolean nonAscii = false;

		if (inString != null) {
			for (int i=0; i<inString.length(); i++) {
				// The test is > 128, so character 128 itself is treated as ASCII.
				if (inString.charAt(i) > 128) {
					nonAscii = true;
					break;
				}
			}
		}

		return nonAscii;
	}
		
	/**
	 * US numeric postal codes are returned as is, for example "15213". Everything else falls back
	 * to formatLocationName with full state names.
	 */
	public static String getSearchId(List<Address> addressList) {
		String resultName = "";

		// first try to use the zip code.
		if (!isEmpty(addressList.get(0).getPostalCode()) && !isEmpty(addressList.get(0).getCountryName())) {
			try {
				if ((addressList.get(0).getCountryName().equalsIgnoreCase("united states") || addressList.get(0).getCountryName().equalsIgnoreCase("usa"))
						&& isNumeric(addressList.get(0).getPostalCode())) {
					AppRegistry.getAppInterface().log("[loc] > Returning location searchId as zipcode, " + addressList.get(0).getPostalCode());
					return addressList.get(0).getPostalCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		resultName = formatLocationName(addressList, false);
		
		AppRegistry.getAppInterface().log("[loc] > Returning location searchId, " + resultName);
        return resultName;
	}

}
