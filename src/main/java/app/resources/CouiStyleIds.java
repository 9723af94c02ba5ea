/*
 * Defines a table of 201 public static final int identifiers keyed by style and theme names, with
 * no methods or instances; callers only read its fields. Of these, 191 are initialized in their
 * declarations, so they are compile-time constants that javac copies into each reading class, and
 * a changed number reaches callers only when they are recompiled. The other ten are blank finals
 * assigned by the static initializer at the end. Reading one of those goes through this class at
 * run time and triggers its initialization first, and none of them can appear as a switch case
 * label or an annotation value.
 */
package app.resources;

public final class CouiStyleIds {
  /**
   * The three Animation_COUI entries take the consecutive values 2131886109 to 2131886111, in the
   * same order as their names sort.
   */
  public static final int Animation_COUI = 2131886109;
  
  public static final int Animation_COUI_Activity = 2131886110;
  
  public static final int Animation_COUI_Activity_NoAlpha = 2131886111;
  
  /**
   * Ten consecutive values, 2131886186 to 2131886195, run through this Base_TextAppearance group
   * in alphabetical name order, so Large is 2131886189 and Large_Inverse follows directly at
   * 2131886190.
   */
  public static final int Base_TextAppearance_AppCompatSupport = 2131886186;
  
  public static final int Base_TextAppearance_AppCompatSupport_Headline = 2131886187;
  
  public static final int Base_TextAppearance_AppCompatSupport_Inverse = 2131886188;
  
  public static final int Base_TextAppearance_AppCompatSupport_Large = 2131886189;
  
  public static final int Base_TextAppearance_AppCompatSupport_Large_Inverse = 2131886190;
  
  public static final int Base_TextAppearance_AppCompatSupport_Medium = 2131886191;
  
  public static final int Base_TextAppearance_AppCompatSupport_Medium_Inverse = 2131886192;
  
  public static final int Base_TextAppearance_AppCompatSupport_Small = 2131886193;
  
  public static final int Base_TextAppearance_AppCompatSupport_Small_Inverse = 2131886194;
  
  public static final int Base_TextAppearance_AppCompatSupport_Subhead = 2131886195;
  
  /**
   * 2131886402 lies apart from its neighbours, well above the Base_TextAppearance run that ends at
   * 2131886195 and below the overlay run that starts at 2131886487.
   */
  public static final int ButtonBar_COUI = 2131886402;
  
  /**
   * Forty-seven overlay entries fill the unbroken range 2131886487 to 2131886533 in alphabetical
   * name order: six each for Blue, Green, Orange, Red, SkyBlue and Yellow, one Default_Patch_R and
   * ten Single entries.
   */
  public static final int COUIOverlay_Theme_Blue_Default = 2131886487;
  
  public static final int COUIOverlay_Theme_Blue_Fifth = 2131886488;
  
  /**
   * Within each colour the suffixes sort as Default, Fifth, First, Fourth, Second, Third, so the
   * values do not follow the ordinal that the suffix names. For example, Blue_Fifth is 2131886488,
   * Blue_First is 2131886489 and Blue_Second is 2131886491, so each entry must be read by its
   * field name and cannot be reached by adding an offset to a base value.
   */
  public static final int COUIOverlay_Theme_Blue_First = 2131886489;
  
  public static final int COUIOverlay_Theme_Blue_Fourth = 2131886490;
  
  public static final int COUIOverlay_Theme_Blue_Second = 2131886491;
  
  public static final int COUIOverlay_Theme_Blue_Third = 2131886492;
  
  public static final int COUIOverlay_Theme_Default_Patch_R = 2131886493;
  
  public static final int COUIOverlay_Theme_Green_Default = 2131886494;
  
  public static final int COUIOverlay_Theme_Green_Fifth = 2131886495;
  
  public static final int COUIOverlay_Theme_Green_First = 2131886496;
  
  public static final int COUIOverlay_Theme_Green_Fourth = 2131886497;
  
  public static final int COUIOverlay_Theme_Green_Second = 2131886498;
  
  public static final int COUIOverlay_Theme_Green_Third = 2131886499;
  
  public static final int COUIOverlay_Theme_Orange_Default = 2131886500;
  
  public static final int COUIOverlay_Theme_Orange_Fifth = 2131886501;
  
  public static final int COUIOverlay_Theme_Orange_First = 2131886502;
  
  public static final int COUIOverlay_Theme_Orange_Fourth = 2131886503;
  
  public static final int COUIOverlay_Theme_Orange_Second = 2131886504;
  
  public static final int COUIOverlay_Theme_Orange_Third = 2131886505;
  
  public static final int COUIOverlay_Theme_Red_Default = 2131886506;
  
  public static final int COUIOverlay_Theme_Red_Fifth = 2131886507;
  
  public static final int COUIOverlay_Theme_Red_First = 2131886508;
  
  public static final int COUIOverlay_Theme_Red_Fourth = 2131886509;
  
  public static final int COUIOverlay_Theme_Red_Second = 2131886510;
  
  public static final int COUIOverlay_Theme_Red_Third = 2131886511;
  
  /**
   * The ten Single entries span 2131886512 (Eighth) to 2131886521 (Third), again sorted by name
   * rather than by ordinal.
   */
  public static final int COUIOverlay_Theme_Single_Eighth = 2131886512;
  
  public static final int COUIOverlay_Theme_Single_Fifth = 2131886513;
  
  /**
   * Blank final that the static block sets to 2131886514, the slot between Single_Fifth at
   * 2131886513 and Single_Fourth at 2131886515; unlike those two, it is not inlined into callers.
   */
  public static final int COUIOverlay_Theme_Single_First;
  
  public static final int COUIOverlay_Theme_Single_Fourth = 2131886515;
  
  public static final int COUIOverlay_Theme_Single_Ninth = 2131886516;
  
  public static final int COUIOverlay_Theme_Single_Second = 2131886517;
  
  public static final int COUIOverlay_Theme_Single_Seventh = 2131886518;
  
  public static final int COUIOverlay_Theme_Single_Sixth = 2131886519;
  
  public static final int COUIOverlay_Theme_Single_Tenth = 2131886520;
  
  public static final int COUIOverlay_Theme_Single_Third = 2131886521;
  
  public static final int COUIOverlay_Theme_SkyBlue_Default = 2131886522;
  
  public static final int COUIOverlay_Theme_SkyBlue_Fifth = 2131886523;
  
  public static final int COUIOverlay_Theme_SkyBlue_First = 2131886524;
  
  public static final int COUIOverlay_Theme_SkyBlue_Fourth = 2131886525;
  
  public static final int COUIOverlay_Theme_SkyBlue_Second = 2131886526;
  
  public static final int COUIOverlay_Theme_SkyBlue_Third = 2131886527;
  
  public static final int COUIOverlay_Theme_Yellow_Default = 2131886528;
  
  public static final int COUIOverlay_Theme_Yellow_Fifth = 2131886529;
  
  public static final int COUIOverlay_Theme_Yellow_First = 2131886530;
  
  public static final int COUIOverlay_Theme_Yellow_Fourth = 2131886531;
  
  public static final int COUIOverlay_Theme_Yellow_Second = 2131886532;
  
  public static final int COUIOverlay_Theme_Yellow_Third = 2131886533;
  
  /**
   * The switch style and its Dark and Light variants take the consecutive values 2131886553 to
   * 2131886555.
   */
  public static final int COUISwitchStyle = 2131886553;
  
  public static final int COUISwitchStyle_Dark = 2131886554;
  
  public static final int COUISwitchStyle_Light = 2131886555;
  
  public static final int COUIWindowTitle = 2131886567;
  
  public static final int COUIWindowTitleBackground = 2131886568;
  
  public static final int OverFlowMenuStyle = 2131886620;
  
  /**
   * The TextAppearance_COUI values are not contiguous: the base is 2131886849 and Inverse is
   * 2131886855, while the three PopupMenu entries and WindowTitle form a run from 2131886868 to
   * 2131886871.
   */
  public static final int TextAppearance_COUI = 2131886849;
  
  public static final int TextAppearance_COUI_Inverse = 2131886855;
  
  public static final int TextAppearance_COUI_List_Title = 2131886861;
  
  public static final int TextAppearance_COUI_Preference_Summary = 2131886865;
  
  public static final int TextAppearance_COUI_Widget_PopupMenu = 2131886868;
  
  public static final int TextAppearance_COUI_Widget_PopupMenu_Large = 2131886869;
  
  public static final int TextAppearance_COUI_Widget_PopupMenu_Small = 2131886870;
  
  public static final int TextAppearance_COUI_WindowTitle = 2131886871;
  
  /**
   * Declared ahead of the Theme_COUI group but valued above every one of its entries, whose
   * highest is 2131887007, so declaration order in this class does not follow numeric order.
   */
  public static final int ThemeOverrideBase = 2131887187;
  
  /**
   * Blank final that the static block sets to 2131886967; the named colour themes start two above
   * it, with Blue at 2131886969.
   */
  public static final int Theme_COUI;
  
  public static final int Theme_COUI_Blue = 2131886969;
  
  public static final int Theme_COUI_Blue_Alert = 2131886970;
  
  public static final int Theme_COUI_Blue_COUIBottomSheetDialog = 2131886971;
  
  /**
   * Dark is 2131886972 and its seven colour variants follow at 2131886973 to 2131886979 in name
   * order, Blue through Yellow; the Light block from 2131886986 to 2131886993 repeats the same
   * layout.
   */
  public static final int Theme_COUI_Dark = 2131886972;
  
  public static final int Theme_COUI_Dark_Blue = 2131886973;
  
  public static final int Theme_COUI_Dark_Green = 2131886974;
  
  public static final int Theme_COUI_Dark_Orange = 2131886975;
  
  public static final int Theme_COUI_Dark_Purple = 2131886976;
  
  public static final int Theme_COUI_Dark_Red = 2131886977;
  
  public static final int Theme_COUI_Dark_Skyblue = 2131886978;
  
  public static final int Theme_COUI_Dark_Yellow = 2131886979;
  
  public static final int Theme_COUI_Green = 2131886983;
  
  public static final int Theme_COUI_Light = 2131886986;
  
  public static final int Theme_COUI_Light_Blue = 2131886987;
  
  public static final int Theme_COUI_Light_Green = 2131886988;
  
  public static final int Theme_COUI_Light_Orange = 2131886989;
  
  public static final int Theme_COUI_Light_Purple = 2131886990;
  
  public static final int Theme_COUI_Light_Red = 2131886991;
  
  public static final int Theme_COUI_Light_Skyblue = 2131886992;
  
  public static final int Theme_COUI_Light_Yellow = 2131886993;
  
  /**
   * Blank final set to 2131886994 in the static block, one below Main_Dark at 2131886995 and two
   * below Main_Light.
   */
  public static final int Theme_COUI_Main;
  
  public static final int Theme_COUI_Main_Dark = 2131886995;
  
  public static final int Theme_COUI_Main_Light = 2131886996;
  
  /**
   * The values run unbroken from Orange at 2131886997 to Yellow_COUIBottomSheetDialog at
   * 2131887007; Purple and Skyblue have no Alert or bottom-sheet variants beside them.
   */
  public static final int Theme_COUI_Orange = 2131886997;
  
  public static final int Theme_COUI_Orange_Alert = 2131886998;
  
  public static final int Theme_COUI_Orange_COUIBottomSheetDialog = 2131886999;
  
  public static final int Theme_COUI_Purple = 2131887000;
  
  public static final int Theme_COUI_Red = 2131887001;
  
  public static final int Theme_COUI_Red_Alert = 2131887002;
  
  public static final int Theme_COUI_Red_COUIBottomSheetDialog = 2131887003;
  
  public static final int Theme_COUI_Skyblue = 2131887004;
  
  public static final int Theme_COUI_Yellow = 2131887005;
  
  public static final int Theme_COUI_Yellow_Alert = 2131887006;
  
  public static final int Theme_COUI_Yellow_COUIBottomSheetDialog = 2131887007;
  
  /**
   * 2131887265 begins a run that continues through all twenty-five Button entries up to
   * 2131887290: Button and Button_Dark, then twelve Large entries from 2131887268 to 2131887279.
   */
  public static final int Widget_COUI_AutoCompleteTextView = 2131887265;
  
  public static final int Widget_COUI_Button = 2131887266;
  
  public static final int Widget_COUI_Button_Dark = 2131887267;
  
  public static final int Widget_COUI_Button_Large = 2131887268;
  
  public static final int Widget_COUI_Button_Large_Borderless = 2131887269;
  
  public static final int Widget_COUI_Button_Large_ButtonNew = 2131887270;
  
  public static final int Widget_COUI_Button_Large_ButtonNew_HalfColor = 2131887271;
  
  public static final int Widget_COUI_Button_Large_ButtonNew_Secondary = 2131887272;
  
  public static final int Widget_COUI_Button_Large_ButtonNew_Secondary_NoMargin = 2131887273;
  
  public static final int Widget_COUI_Button_Large_ButtonNew_Translate = 2131887274;
  
  public static final int Widget_COUI_Button_Large_Light = 2131887275;
  
  public static final int Widget_COUI_Button_Large_TinyFull = 2131887276;
  
  public static final int Widget_COUI_Button_Large_TinyFull_Dark = 2131887277;
  
  public static final int Widget_COUI_Button_Large_TinyFull_Light = 2131887278;
  
  public static final int Widget_COUI_Button_Large_TinyFull_Secondary = 2131887279;
  
  /**
   * The eleven Small button entries take 2131887280 to 2131887290, directly after the last Large
   * entry at 2131887279.
   */
  public static final int Widget_COUI_Button_Small = 2131887280;
  
  public static final int Widget_COUI_Button_Small_Borderless = 2131887281;
  
  public static final int Widget_COUI_Button_Small_ButtonNew = 2131887282;
  
  public static final int Widget_COUI_Button_Small_ButtonNew_HalfColor = 2131887283;
  
  public static final int Widget_COUI_Button_Small_ButtonNew_Secondary = 2131887284;
  
  public static final int Widget_COUI_Button_Small_ButtonNew_Translate = 2131887285;
  
  public static final int Widget_COUI_Button_Small_Light = 2131887286;
  
  public static final int Widget_COUI_Button_Small_TinySmall = 2131887287;
  
  public static final int Widget_COUI_Button_Small_TinySmall_HalfColor = 2131887288;
  
  public static final int Widget_COUI_Button_Small_TinySmall_Secondary = 2131887289;
  
  public static final int Widget_COUI_Button_Small_TinySmall_Translate = 2131887290;
  
  public static final int Widget_COUI_COUINoContentStyle = 2131887322;
  
  /**
   * The CompoundButton entries take 2131887330 to 2131887335, and CoreToolbar takes the next
   * value, 2131887336, which the EditText group follows directly.
   */
  public static final int Widget_COUI_CompoundButton_COUICheckBox = 2131887330;
  
  public static final int Widget_COUI_CompoundButton_COUICheckBox_Shape = 2131887331;
  
  public static final int Widget_COUI_CompoundButton_CheckBox = 2131887332;
  
  public static final int Widget_COUI_CompoundButton_CheckBox_Icon = 2131887333;
  
  public static final int Widget_COUI_CompoundButton_CheckBox_Shape = 2131887334;
  
  public static final int Widget_COUI_CompoundButton_RadioButton = 2131887335;
  
  public static final int Widget_COUI_CoreToolbar = 2131887336;
  
  /**
   * Eleven EditText entries fill 2131887337 to 2131887347 in name order, with the Dark variants
   * first; HintAnim_Line at 2131887344 is the only one of them assigned in the static block.
   */
  public static final int Widget_COUI_EditText = 2131887337;
  
  public static final int Widget_COUI_EditText_Dark = 2131887338;
  
  public static final int Widget_COUI_EditText_Dark_HintAnim = 2131887339;
  
  public static final int Widget_COUI_EditText_Dark_HintAnim_Line = 2131887340;
  
  public static final int Widget_COUI_EditText_Dark_HintAnim_Line_HintDisable = 2131887341;
  
  public static final int Widget_COUI_EditText_Dark_HintAnim_Rectangle = 2131887342;
  
  public static final int Widget_COUI_EditText_HintAnim = 2131887343;
  
  public static final int Widget_COUI_EditText_HintAnim_Line;
  
  public static final int Widget_COUI_EditText_HintAnim_Line_HintDisable = 2131887345;
  
  public static final int Widget_COUI_EditText_HintAnim_Rectangle = 2131887346;
  
  public static final int Widget_COUI_EditText_Light = 2131887347;
  
  /**
   * Blank final set to 2131887359 in the static block; its DropDown variant takes the next value,
   * 2131887360.
   */
  public static final int Widget_COUI_ListView;
  
  public static final int Widget_COUI_ListView_DropDown = 2131887360;
  
  /**
   * ListSeparator at 2131887379 and WebTextView at 2131887383 are the last Widget_COUI entries and
   * are not consecutive with each other.
   */
  public static final int Widget_COUI_TextView_ListSeparator = 2131887379;
  
  public static final int Widget_COUI_WebTextView = 2131887383;
  
  /**
   * The values from couiTextAppearance at 2131887661 through couiTextTag at 2131887700 form one
   * unbroken run, and couiEditTextTextAppearance sits just below it at 2131887659.
   */
  public static final int couiEditTextTextAppearance = 2131887659;
  
  public static final int couiTextAppearance = 2131887661;
  
  public static final int couiTextAppearanceArticleBody = 2131887662;
  
  /**
   * couiTextAppearanceBody, BodyL and Button are blank finals that take 2131887663 to 2131887665
   * in the static block, which keeps the run consecutive between ArticleBody at 2131887662 and
   * ButtonL at 2131887666.
   */
  public static final int couiTextAppearanceBody;
  
  public static final int couiTextAppearanceBodyL;
  
  public static final int couiTextAppearanceButton;
  
  public static final int couiTextAppearanceButtonL = 2131887666;
  
  public static final int couiTextAppearanceCaption = 2131887667;
  
  public static final int couiTextAppearanceDescription = 2131887668;
  
  public static final int couiTextAppearanceDisplay = 2131887669;
  
  public static final int couiTextAppearanceDisplayL = 2131887670;
  
  public static final int couiTextAppearanceDisplayM = 2131887671;
  
  public static final int couiTextAppearanceHeadline1 = 2131887672;
  
  public static final int couiTextAppearanceHeadline2 = 2131887673;
  
  public static final int couiTextAppearanceHeadline3 = 2131887674;
  
  public static final int couiTextAppearanceHeadline4 = 2131887675;
  
  public static final int couiTextAppearanceHeadline5 = 2131887676;
  
  public static final int couiTextAppearanceHeadline6 = 2131887677;
  
  public static final int couiTextAppearanceSmallButton = 2131887678;
  
  public static final int couiTextAppearanceTag = 2131887679;
  
  public static final int couiTextAppearanceTinyHeadline1 = 2131887680;
  
  public static final int couiTextAppearanceTinyHeadline2 = 2131887681;
  
  public static final int couiTextAppearanceTinyHeadline3 = 2131887682;
  
  /**
   * 2131887683 follows straight on from couiTextAppearanceTinyHeadline3 at 2131887682; this field
   * and couiTextBodyXS at 2131887686 are assigned in the static block, while the sizes between
   * them are inlined constants.
   */
  public static final int couiTextBodyL;
  
  public static final int couiTextBodyM = 2131887684;
  
  public static final int couiTextBodyS = 2131887685;
  
  public static final int couiTextBodyXS;
  
  public static final int couiTextButtonL = 2131887687;
  
  public static final int couiTextButtonM = 2131887688;
  
  public static final int couiTextButtonS = 2131887689;
  
  public static final int couiTextCaption = 2131887690;
  
  public static final int couiTextDescription = 2131887691;
  
  public static final int couiTextDisplayL = 2131887692;
  
  public static final int couiTextDisplayM = 2131887693;
  
  public static final int couiTextDisplayS = 2131887694;
  
  public static final int couiTextDisplayXS = 2131887695;
  
  public static final int couiTextHeadlineL = 2131887696;
  
  public static final int couiTextHeadlineM = 2131887697;
  
  public static final int couiTextHeadlineS = 2131887698;
  
  public static final int couiTextHeadlineXS = 2131887699;
  
  public static final int couiTextTag = 2131887700;
  
  static {
    // Assigns each of the ten blank finals declared above exactly once during class
    // initialization; javac rejects the class if any is left unassigned or assigned twice, and a
    // value changed here reaches callers without recompiling them.
    COUIOverlay_Theme_Single_First = 2131886514;
    Theme_COUI = 2131886967;
    Theme_COUI_Main = 2131886994;
    Widget_COUI_EditText_HintAnim_Line = 2131887344;
    Widget_COUI_ListView = 2131887359;
    couiTextAppearanceBody = 2131887663;
    couiTextAppearanceBodyL = 2131887664;
    couiTextAppearanceButton = 2131887665;
    couiTextBodyL = 2131887683;
    couiTextBodyXS = 2131887686;
  }
}
