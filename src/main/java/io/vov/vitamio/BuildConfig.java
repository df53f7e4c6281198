package io.vov.vitamio;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
