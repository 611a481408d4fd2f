/*
 * Holds the billing endpoints and options for a pay session: a proxy domain and API version from
 * which the regist, verify and skulist URLs are composed, plus a front URL and a closable flag.
 * The nested Builder starts from defaults that its setters override. build resolves an empty proxy
 * domain first from the app's manifest meta-data, then from the current zone, choosing a dev or
 * production gateway. It then creates a value whose fields have no setters.
 */
package net.zalvovan.m.billing.raven.pay;

import android.content.Context;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.helper.Utility;

public class PayEnvironment implements Serializable {

    static final long serialVersionUID = 800119L;
    private String proxyDomain;

    private String frontUrl;
    private int proxyVersion;
    private boolean isClosable;

    public PayEnvironment(String proxyDomain, int proxyVersion, String frontUrl, boolean isClosable)
    {
        this.proxyDomain = proxyDomain;
        this.frontUrl = frontUrl;
        this.proxyVersion = proxyVersion;
        this.isClosable = isClosable;
    }

    public String getFrontUrl() {
        return this.frontUrl;
    }

    public String getProxyDomain() {
        return this.proxyDomain;
    }

    public String getProxyRegistUrl() {
        return this.proxyDomain + "/v" + proxyVersion + "/" + "regist";
    }

    public String getProxyVerifyUrl() {
        return this.proxyDomain + "/v" + proxyVersion + "/" + "verify";
    }

    public String getProxySkuListUrl() {
        return this.proxyDomain + "/v" + proxyVersion + "/" + "skulist";
    }

    public boolean isClosable() {
        return this.isClosable;
    }

    public static class Builder {

        /**
         * An empty default makes build look the domain up; a non-empty value from setProxyDomain
         * skips that lookup.
         */
        private String DEFAULT_PROXY_DOMAIN = "";
        private String DEFAULT_FRONT_URL = "http://front.billing.example";
        private int DEFAULT_PROXY_VERSION = 1;
        private boolean DEFAULT_IS_CLOSABLE = false;

        public PayEnvironment build(Context context) {

            // The resolved domain is written back into the builder, so a second build on the same
            // builder reuses it without reading the meta-data again.
            if(Utility.isEmpty(DEFAULT_PROXY_DOMAIN)) {
                String proxyHost = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.proxy.host");
                if(!Utility.isEmpty(proxyHost)) {
                    // set proxy
                    DEFAULT_PROXY_DOMAIN = proxyHost;
                }
                else {
                    // current zone
                    DEFAULT_PROXY_DOMAIN = (Utility.isDevZone())? "https://dev-gateway.billing.example" : "https://gateway.billing.example";
                }
            }

            return new PayEnvironment(DEFAULT_PROXY_DOMAIN, DEFAULT_PROXY_VERSION, DEFAULT_FRONT_URL, DEFAULT_IS_CLOSABLE);
        }

        public Builder setVersion(int proxyVersion)
        {
            this.DEFAULT_PROXY_VERSION = proxyVersion;
            return this;
        }

        public Builder setProxyDomain(String domain)
        {
            this.DEFAULT_PROXY_DOMAIN = domain;
            return this;
        }

        public Builder setFrontUrl(String frontUrl)
        {
            this.DEFAULT_FRONT_URL = frontUrl;
            return this;
        }

        public Builder setClosable(boolean isClosable)
        {
            this.DEFAULT_IS_CLOSABLE = isClosable;
            return this;
        }

        /**
         * Writes the same field as setVersion, so whichever of the two is called last wins.
         */
        @SuppressWarnings("UnusedDeclaration")
        public Builder setProxyVersion(int version) {
            this.DEFAULT_PROXY_VERSION = version;
            return this;
        }
    }
}
