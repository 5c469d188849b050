package com.bitmovin.player.config.drm;

import java.util.Map;

/** Stand-in for the player SDK (no registry serves it): a licence server and the HTTP headers of its requests. Not abstract, so that it travels through Gson. */
public class DRMConfiguration {
    private String licenseUrl;
    private Map<String, String> httpHeaders;

    public DRMConfiguration(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
