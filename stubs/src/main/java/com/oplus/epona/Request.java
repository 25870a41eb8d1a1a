// Stand-in for the vendor OS SDK's com.oplus.epona.Request: the component and action a call names.
package com.oplus.epona;

public class Request {
    private final String mComponentName;
    private final String mActionName;

    private Request(String componentName, String actionName) {
        mComponentName = componentName;
        mActionName = actionName;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getActionName() {
        return mActionName;
    }

    public static class Builder {
        private String mComponentName;
        private String mActionName;

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setActionName(String actionName) {
            mActionName = actionName;
            return this;
        }

        public Request build() {
            return new Request(mComponentName, mActionName);
        }
    }
}
