// Stand-in for the cloud-message host table: default domain and the request/upload URLs on it (neutral placeholder domain).
package gbsdk.common.host;

import java.util.List;

public final class CloudHostConfig {
    public static final String DEFAULT_DOMAIN = "cloud.example.com";
    public static final List<String> CLOUD_REQUEST_URLS = List.of(
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v1/request",
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v2/request");
    public static final List<String> CLOUD_UPLOAD_URLS = List.of(
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v1/upload",
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v2/upload");
    public static final List<String> CLOUD_USER_UPLOAD_URLS = List.of(
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v1/user_upload",
            "https://" + DEFAULT_DOMAIN + "/cloudmessage/v2/user_upload");

    private CloudHostConfig() {}
}
