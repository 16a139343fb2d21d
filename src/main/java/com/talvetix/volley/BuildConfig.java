package com.talvetix.volley;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
