/*
 * Lists the membership types, each with a three-letter code, such as "BIA" for BETA_INSTANT_ACCESS
 * and "SLP" for SALES_PREVIEW.
 */
package com.velvino.common.model.api;

public enum MembershipType {
    BETA_INSTANT_ACCESS("BIA"), DESIGNER_PREVIEW("DSP"), DEVELOPER_PREVIEW("DVP"), MARKETING_PREVIEW("MKP"),
    SALES_PREVIEW("SLP");

    private final String initials;

    MembershipType(String initials) {
        this.initials = initials;
    }

    /**
     * Short and distinct for every type.
     */
    public String getInitials() {
        return initials;
    }
}
