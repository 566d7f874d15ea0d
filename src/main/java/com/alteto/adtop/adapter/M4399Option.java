/*
 * A single personalization flag, set directly or through Builder.
 */
package com.alteto.adtop.adapter;

public class M4399Option {

    private boolean personalizeEnabled;

    public boolean isPersonalizeEnabled() {
        return personalizeEnabled;
    }

    public void setPersonalizeEnabled(boolean personalizeEnabled) {
        this.personalizeEnabled = personalizeEnabled;
    }

    public static class Builder {
        private M4399Option m4399Option = new M4399Option();

        /**
         * Returns the builder's one instance rather than a copy, so setters called after build
         * still change that option.
         */
        public M4399Option build() {
            return m4399Option;
        }

        public M4399Option.Builder setPersonalizeEnabled(boolean isPersonalizeEnabled) {
            m4399Option.setPersonalizeEnabled(isPersonalizeEnabled);
            return this;
        }
    }
}
