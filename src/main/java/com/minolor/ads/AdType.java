package com.minolor.ads;

/**
 * Ad types passed to AdFactory.create and switched on by AppSettings. AdFactory builds no banner
 * for NONE.
 */
public final class AdType
{
	public static final int NONE = 0;
	public static final int DEFAULT = 1;
	public static final int ALTERNATE = 2;
	public static final int ADMOB = 3;
	public static final int INMOBI = 4;

	private AdType()
	{
	}
}
