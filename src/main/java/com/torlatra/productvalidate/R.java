package com.torlatra.productvalidate;

public final class R
{
  public static final class styleable
  {
    public static final int CircleImageView_border_color = 1;
    public static final int CircleImageView_border_overlay = 2;
    public static final int CircleImageView_border_width = 0;
    public static final int CustomImageView_circle = 0;
    public static final int CustomImageView_radius = 1;
    public static final int CustomTheme_gifMoviewViewStyle = 0;
    public static final int MyRadioButton_dSizeCheckedHeight = 2;
    public static final int MyRadioButton_dSizeCheckedWidth = 1;
    public static final int MyRadioButton_drawableBottom = 6;
    public static final int MyRadioButton_drawableLeft = 4;
    public static final int MyRadioButton_drawableRight = 5;
    public static final int MyRadioButton_drawableSize = 0;
    public static final int MyRadioButton_drawableTop = 3;
    public static final int RoundImageView_borderRadius = 0;
    public static final int RoundImageView_type = 1;
    public static final int Theme_customImageViewStyle = 0;
    public static final int[] CircleImageView = { 2130771970, 2130771971, 2130771972 };
    public static final int[] CustomImageView = { 2130771973, 2130771974 };
    public static final int[] CustomTheme = { 2130771975 };
    public static final int[] MyRadioButton = { 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982 };
    public static final int[] RoundImageView = { 2130771968, 2130771969 };
    public static final int[] Theme = { 2130771983 };
  }
}
