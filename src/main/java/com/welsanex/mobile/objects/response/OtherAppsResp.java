/*
 * Holds the applications list that Gson reads from the JSON; the getter returns null when the
 * answer has no such field.
 */
package com.welsanex.mobile.objects.response;

import com.welsanex.mobile.objects.crawler.Application;

import java.util.List;

/**
 * The server's fetchMoreApps answer, filled by Gson.
 */
public class OtherAppsResp {
    private List<Application> applications;

    public List<Application> getApplications() {
        return applications;
    }
}
