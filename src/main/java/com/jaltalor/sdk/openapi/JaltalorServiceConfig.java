/*
 * SDK configuration obtained only through newBuilder() and build(), since both constructors are
 * private. The builder carries the service listener, which is copied into the config when build
 * runs, so later builder changes do not reach a config that is already built.
 */
package com.jaltalor.sdk.openapi;

import com.jaltalor.sdk.JaltalorServiceListener;

/**
 * 类说明:SDK服务配置
 */
public class JaltalorServiceConfig {

    private String appUid;
    private String location;
    private JaltalorServiceListener jaltalorServiceListener;

    private JaltalorServiceConfig(Builder builder) {
        this.jaltalorServiceListener = builder.jaltalorServiceListener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppUid() {
        return appUid;
    }

    public String getLocation() {
        return location;
    }

    public JaltalorServiceListener getJaltalorServiceListener() {
        return jaltalorServiceListener;
    }

    public static class Builder {

        private JaltalorServiceListener jaltalorServiceListener;

        private Builder() {
        }

        /**
         * Returns the builder itself so the setter and build can be chained.
         */
        public Builder setJaltalorServiceListener(JaltalorServiceListener jaltalorServiceListener) {
            this.jaltalorServiceListener = jaltalorServiceListener;
            return this;
        }

        public JaltalorServiceConfig build() {
            return new JaltalorServiceConfig(this);
        }
    }
}
