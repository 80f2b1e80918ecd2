package com.mobile.basemap;

import com.google.gson.annotations.Expose;

/**
 * How one property of a layer feature is shown in the feature details: the label to use, how many
 * decimals a number keeps, whether it is shown at all and where it sorts. The server sends the
 * rules (keyed by fieldName); the details view writes each feature's value into the rule and takes
 * the row from toFeatureInfo.
 */
public class FeatureInfoFormattingRule {
    @Expose
    private int id;
    @Expose
    private String fieldName;
    @Expose
    private String displayName;
    @Expose
    private Integer decimalPoints;
    @Expose
    private boolean enabled;
    @Expose
    private int order;
    private transient String value;

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getDecimalPoints() {
        return decimalPoints;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getOrder() {
        return order;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A row is shown only for a value with some text; a JSON null comes in as "null".
     */
    public boolean shouldDisplay() {
        return value != null && !value.trim().isEmpty() && !"null".equals(value);
    }

    public FeatureInfo toFeatureInfo() {
        return new FeatureInfo(order, displayName, value);
    }

    /**
     * One label/value row of the feature details, with the order it sorts by.
     */
    public static class FeatureInfo {
        private final int order;
        private final String displayName;
        private final String value;

        public FeatureInfo(int order, String displayName, String value) {
            this.order = order;
            this.displayName = displayName;
            this.value = value;
        }

        public int getOrder() {
            return order;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getValue() {
            return value;
        }
    }
}
