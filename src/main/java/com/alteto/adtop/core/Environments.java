/*
 * Fixed set of run environments, each with a lookup name and a readable description;
 * getEnvironments maps a name string back to its constant.
 */
package com.alteto.adtop.core;

/**
 * 运行环境
 */
public enum Environments {
    /**
     * 开发环境
     */
    DEVELOPMENT("development", "开发环境"),
    /**
     * 测试环境
     */
    TEST("test", "测试环境"),
    /**
     * 生产环境
     */
    PRODUCTION("production", "生产环境");

    private String name;
    private String desc;

    Environments(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }


    public String getName() {
        return this.name;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Matches names exactly and case-sensitively, so "test" gives TEST but "Test" gives null, as
     * do null and unknown names.
     */
    public static Environments getEnvironments(String name) {
        for (Environments environment : Environments.values()) {
            if (environment.getName().equals(name)) {
                return environment;
            }
        }
        return null;
    }
}
