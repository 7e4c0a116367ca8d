/*
 * Holds the settings for starting the cloud message component and is assembled through a fluent
 * Builder. Callers set aid, token, channel, update version code, context, debug flag and a
 * dynamic-params object. They can optionally swap the host in the endpoint URL lists, then call
 * build(), which validates the required fields and copies every builder field into a new instance.
 * The three URL lists start as the CloudHostConfig defaults and change only when
 * defaultReportDomain receives a non-empty domain. Values are exposed through plain getters.
 */
package com.monitor.cloudmessage.config;

import android.content.Context;
import android.text.TextUtils;

import gbsdk.common.host.CloudHostConfig;

import java.util.ArrayList;
import java.util.List;

public class SDKCloudInitConfig {
    private final String aid;
    private final String token;
    private final String channel;
    private final String updateVersionCode;
    private final boolean debug;
    private final Context context;
    /**
     * Endpoint lists taken from the builder: either the CloudHostConfig lists themselves or new
     * lists produced by replaceDomain.
     */
    private List<String> cloudRequestUrls;
    private List<String> cloudUploadUrls;
    private List<String> cloudUserUploadUrls;
    private SDKIDynamicParams dynamicParams;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String aid;
        private String token;
        private String channel;
        private String updateVersionCode;
        private Context context;
        private boolean debug;
        private SDKIDynamicParams dynamicParams;
        /**
         * These defaults are the CloudHostConfig list objects themselves, not copies. A config
         * built without defaultReportDomain therefore returns those same objects from its getters.
         */
        private List<String> cloudRequestUrls = CloudHostConfig.CLOUD_REQUEST_URLS;
        private List<String> cloudUploadUrls = CloudHostConfig.CLOUD_UPLOAD_URLS;
        private List<String> cloudUserUploadUrls = CloudHostConfig.CLOUD_USER_UPLOAD_URLS;

        /**
         * Package-private, so code outside this package gets a builder through
         * SDKCloudInitConfig.builder().
         */
        Builder() {
        }

        public final Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public final Builder token(String token) {
            this.token = token;
            return this;
        }

        public final Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public final Builder updateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public final Builder context(Context context) {
            this.context = context;
            return this;
        }

        public final Builder debugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public final Builder setDynamicParams(SDKIDynamicParams dynamicParams) {
            this.dynamicParams = dynamicParams;
            return this;
        }

        /**
         * 用户默认域名用于替换.
         */
        public final Builder defaultReportDomain(String defaultDomain) {
            // A null or empty domain leaves the lists as they were. Each replacement starts from
            // the CloudHostConfig lists rather than the current fields, so a second call with
            // another domain replaces the first instead of stacking on it.
            if (!TextUtils.isEmpty(defaultDomain)) {
                cloudUploadUrls = Builder.replaceDomain(defaultDomain, CloudHostConfig.CLOUD_UPLOAD_URLS, CloudHostConfig.DEFAULT_DOMAIN);
                cloudRequestUrls = Builder.replaceDomain(defaultDomain, CloudHostConfig.CLOUD_REQUEST_URLS, CloudHostConfig.DEFAULT_DOMAIN);
                cloudUserUploadUrls = Builder.replaceDomain(defaultDomain, CloudHostConfig.CLOUD_USER_UPLOAD_URLS, CloudHostConfig.DEFAULT_DOMAIN);
            }
            return this;
        }

        /**
         * Replace domain.
         *
         * @param domain        用户自定义域名
         * @param targetList    目标结果替换
         * @param defaultDomain 待替换域名
         * @return 替换后结果
         */
        private static List<String> replaceDomain(final String domain, final List<String> targetList, String defaultDomain) {
            List<String> dest = new ArrayList<>();
            // A null or empty domain, or a null or empty target list, yields a new empty list
            // rather than the input.
            if (!TextUtils.isEmpty(domain) && targetList != null && targetList.size() > 0) {
                for (String url : targetList) {
                    String target = url.replace(defaultDomain, domain);
                    dest.add(target);
                }
            }
            return dest;
        }

        public final SDKCloudInitConfig build() {
            // Only aid, context and dynamicParams are required. token, channel and
            // updateVersionCode may stay null, and debug is false unless set.
            if (TextUtils.isEmpty(aid)) {
                throw new IllegalArgumentException("aid must not be empty");
            }
            if (context == null) {
                throw new IllegalArgumentException("context must not be empty");
            }
            if (dynamicParams == null) {
                throw new IllegalArgumentException("SDKIDynamicParams must not be empty");
            }
            return new SDKCloudInitConfig(this);
        }
    }

    /**
     * Field references are assigned as they are, so the URL lists and context are the same objects
     * the builder held.
     */
    private SDKCloudInitConfig(Builder builder) {
        this.aid = builder.aid;
        this.token = builder.token;
        this.channel = builder.channel;
        this.debug = builder.debug;
        this.context = builder.context;
        this.updateVersionCode = builder.updateVersionCode;
        this.cloudRequestUrls = builder.cloudRequestUrls;
        this.cloudUploadUrls = builder.cloudUploadUrls;
        this.cloudUserUploadUrls = builder.cloudUserUploadUrls;
        this.dynamicParams = builder.dynamicParams;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public List<String> getCloudRequestUrls() {
        return cloudRequestUrls;
    }

    public List<String> getCloudUploadUrls() {
        return cloudUploadUrls;
    }

    public List<String> getCloudUserUploadUrls() {
        return cloudUserUploadUrls;
    }

    public Context getContext() {
        return context;
    }

    public SDKIDynamicParams getDynamicParams() {
        return dynamicParams;
    }

    public String getToken() {
        return token;
    }

    public String getUpdateVersionCode() {
        return updateVersionCode;
    }

    public boolean isDebug() {
        return debug;
    }
}
