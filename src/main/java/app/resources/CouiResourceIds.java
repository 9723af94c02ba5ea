/*
 * Holds a table of 44 public static final int identifiers, with no methods or instances; other
 * classes only read its fields. Sixteen of them are initialized in their declarations, so they are
 * compile-time constants that javac copies into each class that reads them. The other 28 are blank
 * finals filled in by the static initializer, so reading one goes through this class at run time
 * and triggers its initialization first.
 */
package app.resources;

public final class CouiResourceIds {
  /**
   * Blank final that gets 2131820580 from the static block, so it is not a constant expression and
   * cannot be used as a switch case label.
   */
  public static final int byteShort;
  
  public static final int byteSpeed;
  
  public static final int coui_accessibility_checked;
  
  /**
   * 2131820589 sits inside the unbroken run from coui_accessibility_checked at 2131820588 to
   * coui_accessibility_unselected at 2131820597; the other members of that run are set in the
   * static block.
   */
  public static final int coui_accessibility_chosen = 2131820589;
  
  public static final int coui_accessibility_partchecked;
  
  public static final int coui_accessibility_select;
  
  public static final int coui_accessibility_select_all;
  
  public static final int coui_accessibility_selected = 2131820593;
  
  public static final int coui_accessibility_switch;
  
  public static final int coui_accessibility_unchecked;
  
  public static final int coui_accessibility_unchosen = 2131820596;
  
  public static final int coui_accessibility_unselected;
  
  public static final int coui_loading_rotating_json = 2131820603;
  
  public static final int coui_loading_rotating_json_dark = 2131820604;
  
  public static final int coui_loading_rotating_json_light = 2131820605;
  
  public static final int coui_slide_delete;
  
  public static final int coui_toolbar_navigation_back = 2131820629;
  
  public static final int coui_view_inflater_class = 2131820630;
  
  public static final int ymdw;
  
  public static final int ymdwhm;
  
  public static final int ymdwshm;
  
  public static final int gigaByteSpeed;
  
  public static final int gigabyteShort;
  
  public static final int kiloByteSpeed;
  
  public static final int kilobyteShort;
  
  /**
   * Initialized here, so javac copies 2131820544 into each class that reads it, and changing it
   * only takes effect once those classes are recompiled.
   */
  public static final int abc = 2131820544;
  
  public static final int def = 2131820632;
  
  public static final int ghi = 2131820673;
  
  public static final int jkl = 2131820679;
  
  public static final int mno = 2131820722;
  
  public static final int pqrs = 2131820772;
  
  public static final int tuv = 2131820808;
  
  public static final int wxyz = 2131820811;
  
  public static final int megaByteSpeed;
  
  public static final int megabyteShort;
  
  public static final int more_time_download;
  
  public static final int most_time_download;
  
  public static final int petaByteSpeed;
  
  public static final int petabyteShort;
  
  public static final int switch_loading;
  
  public static final int switch_off;
  
  public static final int switch_on;
  
  public static final int teraByteSpeed;
  
  public static final int terabyteShort;
  
  static {
    // Runs once at class initialization and assigns each of the 28 blank finals above; javac
    // rejects the class if any of them is left unassigned or assigned twice.
    byteShort = 2131820580;
    byteSpeed = 2131820581;
    coui_accessibility_checked = 2131820588;
    coui_accessibility_partchecked = 2131820590;
    coui_accessibility_select = 2131820591;
    coui_accessibility_select_all = 2131820592;
    coui_accessibility_switch = 2131820594;
    coui_accessibility_unchecked = 2131820595;
    coui_accessibility_unselected = 2131820597;
    coui_slide_delete = 2131820627;
    gigaByteSpeed = 2131820674;
    gigabyteShort = 2131820675;
    kiloByteSpeed = 2131820680;
    kilobyteShort = 2131820681;
    megaByteSpeed = 2131820719;
    megabyteShort = 2131820720;
    more_time_download = 2131820724;
    most_time_download = 2131820725;
    petaByteSpeed = 2131820769;
    petabyteShort = 2131820770;
    switch_loading = 2131820798;
    switch_off = 2131820799;
    switch_on = 2131820800;
    teraByteSpeed = 2131820801;
    terabyteShort = 2131820802;
    ymdw = 2131820812;
    ymdwhm = 2131820813;
    ymdwshm = 2131820814;
  }
}
