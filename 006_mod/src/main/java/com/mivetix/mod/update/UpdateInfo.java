package com.mivetix.mod.update;

import com.mivetix.mod.json.Json;

import java.util.Map;

/**
 * Structured view of the remote "latest version" endpoint response.
 * Parses GitHub-release-shaped and flat payloads alike and normalizes the
 * version field by stripping leading {@code v} / {@code V} / quotes /
 * whitespace so {@code "v1.2.3"} and {@code "1.2.3"} compare equal.
 *
 * <p>Field accessors return {@code null} when the source field is absent,
 * except {@link #changelog}, which is empty then. The changelog comes from
 * {@code changelog} / {@code body} / {@code notes} / {@code description};
 * {@link #downloadUrl} looks at {@code downloadUrl}, {@code download_url},
 * the first asset URL, or {@code html_url}.
 */
public class UpdateInfo {

    private final String latestVersion;
    private final String downloadUrl;
    private final String changelog;
    private final boolean critical;
    private final String minMinecraftVersion;

    public UpdateInfo(String latestVersion, String downloadUrl, String changelog,
                      boolean critical, String minMinecraftVersion) {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
        this.critical = critical;
        this.minMinecraftVersion = minMinecraftVersion;
    }

    public String latestVersion() {
        return latestVersion;
    }

    public String downloadUrl() {
        return downloadUrl;
    }

    public String changelog() {
        return changelog;
    }

    public boolean critical() {
        return critical;
    }

    public String minMinecraftVersion() {
        return minMinecraftVersion;
    }

    /**
     * Parse a remote update payload. Tolerates GitHub-release-shaped JSON
     * (where an {@code assets} entry carries {@code browser_download_url})
     * and a flatter schema (where {@code downloadUrl} sits at the top level).
     *
     * @throws IllegalArgumentException when no version field can be found.
     */
    @SuppressWarnings("unchecked")
    public static UpdateInfo fromJson(String json) {
        Map<String, Object> obj = Json.parseObject(json);
        // Keys are tried in this order, so a top-level latestVersion wins over a GitHub tag_name.
        String version = Json.firstString(obj, "latestVersion", "version", "tag_name", "name");
        if (version == null) {
            throw new IllegalArgumentException("Update payload contains no version field");
        }
        // Stored stripped, so later comparisons and the skip preference see "1.2.3" for a tag of
        // "v1.2.3".
        version = stripVersionPrefix(version);

        String downloadUrl = Json.firstString(obj, "downloadUrl", "download_url");
        // Fallback order is the top-level keys, then the first asset map holding any of the three
        // keys, then the release page html_url. Asset entries that are not maps are skipped.
        if (downloadUrl == null) {
            for (Object assetO : Json.getList(obj, "assets")) {
                if (assetO instanceof Map<?, ?> asset) {
                    Map<String, Object> as = (Map<String, Object>) asset;
                    downloadUrl = Json.firstString(as,
                        "browser_download_url", "downloadUrl", "url");
                    if (downloadUrl != null) break;
                }
            }
        }
        if (downloadUrl == null) {
            downloadUrl = Json.firstString(obj, "html_url");
        }

        String changelog = Json.firstString(obj,
            "changelog", "body", "notes", "description");
        // Either flag set is enough to mark the release critical.
        boolean critical = Json.getBoolean(obj, "critical", false)
            || Json.getBoolean(obj, "isCritical", false);
        String minMinecraft = Json.firstString(obj,
            "minMinecraftVersion", "minMinecraft", "minecraftVersion");
        // The changelog is never null from this parser; downloadUrl and minMinecraftVersion may
        // be.
        return new UpdateInfo(version, downloadUrl, changelog != null ? changelog : "",
            critical, minMinecraft);
    }

    /** Serialize to a compact JSON string in the flat schema. */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // Written under "version", which fromJson reads when latestVersion is absent, so fromJson
        // can read this output back.
        sb.append("\"version\":").append(Json.quote(latestVersion)).append(',');
        sb.append("\"downloadUrl\":").append(Json.quote(downloadUrl)).append(',');
        sb.append("\"changelog\":").append(Json.quote(changelog)).append(',');
        sb.append("\"critical\":").append(critical).append(',');
        sb.append("\"minMinecraftVersion\":").append(Json.quote(minMinecraftVersion));
        sb.append('}');
        return sb.toString();
    }

    /** Normalize a version tag by stripping leading {@code v}/{@code V}, quotes and whitespace. */
    public static String stripVersionPrefix(String v) {
        // Null passes through rather than becoming empty.
        if (v == null) return null;
        String s = v.trim();
        // Repeats, so stacked prefixes like "v'1.2" lose both leading characters; trailing quotes
        // are kept.
        while (!s.isEmpty() && (s.charAt(0) == 'v' || s.charAt(0) == 'V'
            || s.charAt(0) == '"' || s.charAt(0) == '\'')) {
            s = s.substring(1).trim();
        }
        return s;
    }

    @Override
    public String toString() {
        return "UpdateInfo{version=" + latestVersion + ", critical=" + critical
            + ", downloadUrl=" + downloadUrl + "}";
    }
}
