/*
 * Default ConfigOption that AppConfig installs: disabled, with primary id "2" and secondary id
 * "1".
 */
package com.dalnetia.vtex.config;

class DefaultSettings extends ConfigOption {
    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public String getPrimaryId() {
        return "2";
    }
    @Override
    public String getSecondaryId() {
        return "1";
    }
}
