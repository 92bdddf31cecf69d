/*
 * Builds the server's endpoint URLs as plain strings and performs no network I/O itself. The root
 * is read once from the config_api string resource when the object is created. Almost every
 * builder goes through api(), which joins the root and a relative path with "/". Longer routes are
 * built on top of shorter builders such as entity() and entity(id), so changing a base path
 * changes every URL built on it.
 */
package com.zalmerix.bigcentral.services;

import android.content.Context;

import com.zalmerix.bigcentral.R;

import java.util.Locale;

public class APIService {
    private final String mRoot;

    public APIService(Context context) {
        // The root is joined as given, so a root that ends in "/" produces a double slash in every
        // URL.
        mRoot = context.getString(R.string.config_api);
    }

    private String api(String command) {
        // Example: with root "<root>", api("faq") gives "<root>/faq".
        return String.format(Locale.US, "%s/%s", mRoot, command);
    }

    public String account() {
        return api("account");
    }

    public String account(long uid) {
        // Example: account(42) gives "<root>/account/42". accountDelete(42) gives
        // "<root>/account/42/delete".
        return String.format(Locale.US, "%s/%s", account(), uid);
    }

    public String accountDelete(long uid) {
        return String.format(Locale.US, "%s/%s/delete", account(), uid);
    }

    public String accountLogin() {
        return String.format(Locale.US, "%s/%s", account(), "login");
    }

    public String accountLogout() {
        return String.format(Locale.US, "%s/%s", account(), "logout");
    }

    public String widget() {
        // Gives "<root>/entity?count=6&parameters[promoted]=1".
        return String.format(Locale.US, "%s?count=6&parameters[promoted]=1", entity());
    }

    public String entity() {
        return api("entity");
    }

    /**
     * types, salary and sort must be non-null; an empty string or a partnerId of 0 skips that
     * filter. Example: ("", "", 5, "POPULAR") gives
     * "<root>/entity?parameters[type]=job&parameters[company]=5&order[popularity]=DESC".
     */
    public String entityJobs(String types, String salary, long partnerId, String sort) {
        // Each filter below adds its own "&key=value" to this base query. They are appended in a
        // fixed order: contract, salary, company, then popularity order.
        String uri = api("entity?parameters[type]=job");

        // Filter: Types.
        if (!types.isEmpty()) {
            uri = uri.concat(String.format("&boost_values[contract]=%s", types));
        }

        // Filter: Salaries.
        if (!salary.isEmpty()) {
            uri = uri.concat(String.format("&boost_values[salary]=%s", salary));
        }

        // Filter: Partner.
        if (partnerId != 0) {
            uri = uri.concat(String.format("&parameters[company]=%s", partnerId));
        }

        // Order: Popularity DESC.
        if (sort.equals("POPULAR")) {
            uri = uri.concat("&order[popularity]=DESC");
        }

        return uri;
    }

    public String entity(long id) {
        return String.format(Locale.US, "%s/%d", entity(), id);
    }

    public String entityLogView(long id, String checksum) {
        // Example: entityLogView(7, "abc") gives "<root>/entity/7/log-view?checksum=abc".
        return String.format(Locale.US, "%s/%d/log-view?checksum=" + checksum, entity(), id);
    }

    public String entityComments(long id) {
        // Example: entityComments(7) gives "<root>/entity/7/comments". related(7) follows the same
        // pattern and ends in "/related".
        return String.format(Locale.US, "%s/comments", entity(id));
    }

    public String comment() {
        return api("remark");
    }

    public String dashboard() {
        return String.format(Locale.US, "%s?count=20", entity());
    }

    public String application() {
        return api("application");
    }

    public String related(long id) {
        return String.format(Locale.US, "%s/related", entity(id));
    }

    public String bookmark(long id, boolean flag) {
        // Example: bookmark(7, false) gives "<root>/entity/7/bookmark?action=unflag".
        return String.format(Locale.US, "%s/bookmark?action=%s", entity(id), flag ? "flag" : "unflag");
    }

    public String bookmark() {
        // The no-argument form lists entities through a query parameter instead of addressing a
        // single entity.
        return String.format(Locale.US, "%s?parameters[bookmark]=1", entity());
    }

    public String menu() {
        return api("menu");
    }

    public String menu(String vocab) {
        return String.format(Locale.US, "%s/%s", menu(), vocab);
    }

    public String department() {
        return api("department");
    }

    public String partner() {
        return api("partner");
    }

    public String prepareUpload() {
        return api("applicant-video/prepare-upload");
    }

    public String partner(long id) {
        // A "/" comes before "?" here. Example: partner(3) gives
        // "<root>/partner/?parameters[id]=3".
        return String.format(Locale.US, "%s/?parameters[id]=%d", partner(), id);
    }

    public String myjobs() {
        return String.format(Locale.US, "%s?parameters[type]=job&order[application]=DESC&filters[applied_for]=1", entity());
    }

    public String applicantVideo() {
        return api("applicant-video");
    }

    public String applicantVideo(long id) {
        return api(String.format(Locale.US, "applicant-video/%s", id));
    }

    public String applicantVideoDelist(long id) {
        return api(String.format(Locale.US, "applicant-video/%s/delist", id));
    }

    public String news() {
        return api("news");
    }

    public String newsCount() {
        // Asks only for the id field of each news item.
        return api("news?fields=id");
    }

    public String event() {
        return api("event");
    }

    public String applicationvideos(long videoId) {
        // Unlike the other builders, this uses String.format without Locale.US. Example:
        // applicationvideos(9) gives
        // "<root>/entity?parameters[application][video_id]=9&order[application]=DESC".
        return api(String.format("entity?parameters[application][video_id]=%s&order[application]=DESC", videoId));
    }

    public String faq() {
        return api("faq");
    }

    public String pushNotifications() {
        return api("push_notifications");
    }

    public String pushNotifications(String regid) {
        // Notifications posts the registration to the no-argument form and deletes it through this
        // one.
        return api(String.format(Locale.US, "push_notifications/%s", regid));
    }

    public String forgotPassword() {
        return api("account/forgot-password");
    }
}
