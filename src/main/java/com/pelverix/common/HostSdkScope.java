package com.pelverix.common;

/**
 * The scope of the host's functions that web pages reach through BaseWebViewChromeClient.
 */
public class HostSdkScope {
}
