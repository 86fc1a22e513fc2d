/*
 * Converts between the two-letter codes and full names of the 50 states and DC by a linear scan
 * over 51 pairs. Input is trimmed and compared without regard to case. The two lookups differ on
 * input that matches nothing: getStateName passes it back, while getStateAbbreviation gives "".
 */
package com.minolor.location;

/**
 * US state (and DC) names and their two-letter postal codes.
 */
public final class StateLookup {
    private static final String[][] STATES = {
            {"AL", "Alabama"}, {"AK", "Alaska"}, {"AZ", "Arizona"}, {"AR", "Arkansas"},
            {"CA", "California"}, {"CO", "Colorado"}, {"CT", "Connecticut"}, {"DE", "Delaware"},
            {"DC", "District of Columbia"}, {"FL", "Florida"}, {"GA", "Georgia"}, {"HI", "Hawaii"},
            {"ID", "Idaho"}, {"IL", "Illinois"}, {"IN", "Indiana"}, {"IA", "Iowa"},
            {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"}, {"ME", "Maine"},
            {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
            {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"},
            {"NV", "Nevada"}, {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"},
            {"NY", "New York"}, {"NC", "North Carolina"}, {"ND", "North Dakota"}, {"OH", "Ohio"},
            {"OK", "Oklahoma"}, {"OR", "Oregon"}, {"PA", "Pennsylvania"}, {"RI", "Rhode Island"},
            {"SC", "South Carolina"}, {"SD", "South Dakota"}, {"TN", "Tennessee"}, {"TX", "Texas"},
            {"UT", "Utah"}, {"VT", "Vermont"}, {"VA", "Virginia"}, {"WA", "Washington"},
            {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"}};

    private StateLookup() {
    }

    /** The full name for a state code; any other input is returned unchanged. */
    public static String getStateName(String code) {
        // Null gives "" rather than null, so callers can concatenate the result directly.
        if (code == null)
            return "";
        for (String[] state : STATES)
            if (state[0].equalsIgnoreCase(code.trim()))
                return state[1];
        // Returns the input untrimmed: getStateName("ny ") gives "New York", while
        // getStateName("XX") gives "XX".
        return code;
    }

    /** The code for a state name (or a code itself); "" when it is not a US state. */
    public static String getStateAbbreviation(String name) {
        if (name == null)
            return "";
        // Either column matches, so "texas" and "tx" both give "TX", always in the table's upper
        // case.
        for (String[] state : STATES)
            if (state[1].equalsIgnoreCase(name.trim()) || state[0].equalsIgnoreCase(name.trim()))
                return state[0];
        return "";
    }

    /**
     * Same result as getStateAbbreviation, e.g. "Ohio" gives "OH" and "Ontario" gives "".
     */
    public static String toStateCode(String stateName) {
        return getStateAbbreviation(stateName);
    }
}
