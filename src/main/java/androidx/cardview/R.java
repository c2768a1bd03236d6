package androidx.cardview;

public final class R
{
  private R()
  {
  }
  
  public static final class attr
  {
    public static final int cardBackgroundColor = 2130903346;
    public static final int cardCornerRadius = 2130903347;
    public static final int cardElevation = 2130903348;
    public static final int cardMaxElevation = 2130903350;
    public static final int cardPreventCornerOverlap = 2130903351;
    public static final int cardUseCompatPadding = 2130903352;
    public static final int cardViewStyle = 2130903353;
    public static final int contentPadding = 2130903482;
    public static final int contentPaddingBottom = 2130903483;
    public static final int contentPaddingLeft = 2130903485;
    public static final int contentPaddingRight = 2130903486;
    public static final int contentPaddingTop = 2130903488;
    
    private attr() {}
  }
  
  public static final class color
  {
    public static final int cardview_dark_background = 2131034482;
    public static final int cardview_light_background = 2131034483;
    public static final int cardview_shadow_end_color = 2131034484;
    public static final int cardview_shadow_start_color = 2131034485;
    
    private color() {}
  }
  
  public static final class dimen
  {
    public static final int cardview_compat_inset_shadow = 2131099827;
    public static final int cardview_default_elevation = 2131099828;
    public static final int cardview_default_radius = 2131099829;
    
    private dimen() {}
  }
  
  public static final class style
  {
    public static final int Base_CardView = 2131820559;
    public static final int CardView = 2131820819;
    public static final int CardView_Dark = 2131820820;
    public static final int CardView_Light = 2131820821;
    
    private style() {}
  }
  
  public static final class styleable
  {
    public static final int[] CardView = { 16843071, 16843072, 2130903346, 2130903347, 2130903348, 2130903350, 2130903351, 2130903352, 2130903482, 2130903483, 2130903485, 2130903486, 2130903488 };
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;
    
    private styleable() {}
  }
}
