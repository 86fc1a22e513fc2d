package com.minolor.weather.forecast2;

/**
 * The query text appended to every FORECA request after the coordinates. The service's own suffix
 * is hidden in the code this comes from; none is made up here, so the request goes without one.
 */
final class ApiConfig {
    static final String QUERY_SUFFIX = "";

    /**
     * Holds constants only and is never instantiated.
     */
    private ApiConfig() {
    }
}
