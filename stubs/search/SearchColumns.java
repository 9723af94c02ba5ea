package search;

/** Stand-in for the settings-search library's cursor columns. */
public class SearchColumns {
    /** A searchable entry; the xml-resources query is filled in this same shape. */
    public static final String[] XML_COLUMNS = {
            "rank", "title", "summaryOn", "summaryOff", "entries", "keywords", "screenTitle",
            "className", "iconResId", "intentAction", "intentTargetPackage", "intentTargetClass",
            "key"};
    public static final String[] RAW_DATA_COLUMNS = XML_COLUMNS;
    public static final String[] NON_INDEXABLE_COLUMNS = {"key"};
}
