// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): only what this app calls.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;
    private boolean supportDeepLink;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;

    public static class Builder {
        private AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            adSlot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            adSlot.imgAcceptedWidth = width;
            adSlot.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
