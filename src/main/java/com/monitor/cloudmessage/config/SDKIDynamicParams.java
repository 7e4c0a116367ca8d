// The cloud-message config's dynamic-parameter hook (own code; nothing calls members on it yet).
package com.monitor.cloudmessage.config;

public interface SDKIDynamicParams {
}
