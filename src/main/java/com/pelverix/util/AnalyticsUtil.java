package com.pelverix.util;

/**
 * The analytics events under another name: AppUtil sends them.
 */
public class AnalyticsUtil extends AppUtil {
}
