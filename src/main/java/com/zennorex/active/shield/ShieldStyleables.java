package com.zennorex.active.shield;

/**
 * Attribute arrays of the custom views (res/values/attrs.xml), in the index order the views read.
 */
public final class ShieldStyleables {
    public static final int[] RiskGaugeChart = R.styleable.RiskGaugeChart;
    public static final int[] CollapsingTitleLayout = R.styleable.CollapsingTitleLayout;
    public static final int[] CollapsingTextAppearance = R.styleable.CollapsingTextAppearance;

    private ShieldStyleables() {
    }
}
