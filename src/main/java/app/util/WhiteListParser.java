/*
 * Loads an app whitelist and blacklist from an XML file chosen between an online copy under data
 * and local copies in system directories. resolveListFile reads the version tag of each candidate
 * and keeps the newer one; readListVersion and loadLists both go through it with a fresh pull
 * parser. Each file is read into one string by readFileText before parsing. parseKtvLists passes
 * the parser to parseWhitelist and parseBlacklist, which consume events up to the end tag of their
 * list and fill the caller's collections. Read and parse failures are swallowed and show up as -1,
 * null or partly filled collections.
 */
package app.util;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhiteListParser {

    /**
     * Searched in this order, and the first directory that holds the local list file wins.
     */
    public static final String[] searchDirs = new String[]{
            "system_ext/etc/",
            "system/etc/",
            "oppo_product/etc/"
    };

    public static int readListVersion() {
        XmlPullParser parser = Xml.newPullParser();
        File file = resolveListFile(parser);
        if (file != null && file.exists()) {
            return readTagInt(parser, file, "version");
        }
        return -1;
    }

    /**
     * Before OS version 22 the online list lives under a different data directory.
     */
    public static String getOnlineListPath() {
        if (OsVersion.isOs22OrLater()) {
            return "data/oplus/multimedia/Multimedia_Daemon_Online_List.xml";
        } else {
            return "data/oppo/multimedia/Multimedia_Daemon_Online_List.xml";
        }
    }

    /**
     * Returns the integer text of the first element named tagName, or -1 when the file is null or
     * unreadable, the tag is absent, or its text is not a bare integer, since any surrounding
     * spaces also make parseInt fail.
     */
    public static int readTagInt(XmlPullParser parser, File file, String tagName) {
        if (file == null) {
            return -1;
        }

        String text = readFileText(file);
        if (text == null) {
            return -1;
        }
        StringReader input = new StringReader(text);
        try {
            parser.setInput(input);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals(tagName)) {
                    eventType = parser.next();
                    return Integer.parseInt(parser.getText());
                }
                eventType = parser.next();
            }
        } catch (Exception ignored) {

        }
        return -1;
    }

    public static File resolveListFile(XmlPullParser parser) {
        return chooseListFile(parser, getOnlineListPath(), searchDirs);
    }

    /**
     * Compares the online file with the first existing local file. E.g. online version 5 and local
     * 7 returns the local file, and a tie at 5 returns the online one; when neither has a readable
     * version both stay -1 and the result is null.
     */
    public static File chooseListFile(XmlPullParser parser, String onlinePath, String[] dirs) {
        Logger.debug("XMLUtils", "[getWhiteListFile]:onlinePath=" + onlinePath);

        int onlineVersion = -1;
        int localVersion = -1;
        File file = new File(onlinePath);
        if (file.exists()) {
            onlineVersion = readTagInt(parser, file, "version");
        }
        File localFile = null;
        // Only the first existing local file is read; later directories are not checked even if
        // they hold a newer list.
        for (String path : dirs) {
            localFile = new File(path + "Multimedia_Daemon_List.xml");
            if (localFile.exists()) {
                localVersion = readTagInt(parser, localFile, "version");
                break;
            }
        }

        Logger.debug("XMLUtils", onlineVersion + " | " + localVersion);
        // The higher version wins; on a tie the online list is used if it has a version
        if (onlineVersion > localVersion) {
            return file;
        } else if (onlineVersion < localVersion) {
            return localFile;
        } else if (onlineVersion != -1) {
            return file;
        }
        return null;
    }

    /**
     * The pattern also matches an empty string and allows no sign, so parseVersionCode checks for
     * empty text first.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static void loadLists(HashMap<String, Boolean> packages, HashSet<String> blackList, HashMap<String, Long> versions) {
        XmlPullParser parser = Xml.newPullParser();
        File file = resolveListFile(parser);
        parseKtvLists(parser, file, packages, blackList, versions);
    }

    /**
     * Parsing stops once two list elements have been handed off, so nothing after them is read. An
     * exception ends parsing silently and keeps whatever entries were already added.
     */
    public static void parseKtvLists(XmlPullParser parser, File file, HashMap<String, Boolean> packages, HashSet<String> blackList, HashMap<String, Long> versions) {
        if (file == null || !file.exists()) {
            Logger.debug("XMLUtils", "ktv list file not exit");
            return;
        }
        String text = readFileText(file);
        if (text == null) {
            return;
        }
        StringReader input = new StringReader(text);
        try {
            parser.setInput(input);
            int eventType = parser.getEventType();
            int foundListCount = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("ktv_whitelist")) {
                        parseWhitelist(parser, packages, versions);
                        foundListCount++;
                    } else if (parser.getName().equals("ktv_blacklist")) {
                        parseBlacklist(parser, blackList);
                        foundListCount++;
                    }
                }
                if (foundListCount == 2) {
                    // Both lists have been read
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Called while the parser sits on the list's start tag; it records that tag's name and returns
     * at the matching end tag. Each name element's text goes into the set, and a null set skips
     * the entries but still consumes the list.
     */
    public static void parseBlacklist(XmlPullParser parser, HashSet<String> blackList)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String parent = parser.getName();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals(parent)) {
                return;
            }
            if (eventType == XmlPullParser.START_TAG && blackList != null && parser.getName().equals("name")) {
                eventType = parser.next();
                blackList.add(parser.getText());
            }
            eventType = parser.next();
        }
    }

    /**
     * Each entry is a name element followed by an attribute element, and it is stored when the
     * attribute closes, so name must come first. Attribute text true or false, in any case, sets
     * the flag with no version; a digit string means enabled with that version, e.g. 1200 stores
     * true and 1200. name and the flag carry over between entries until overwritten.
     */
    public static void parseWhitelist(XmlPullParser parser, HashMap<String, Boolean> packages, HashMap<String, Long> versions)
            throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        String parent = parser.getName();
        boolean enabled = true;
        long versionCode = -1;
        String name = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals(parent)) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("name")) {
                // next moves onto the element's text, and the loop's own next then steps past it.
                parser.next();
                name = parser.getText();
            }
            if (eventType == XmlPullParser.START_TAG && CharSequenceUtils.contentEquals(parser.getName(), "attribute")) {
                parser.next();
                if ("false".equalsIgnoreCase(parser.getText()) || "true".equalsIgnoreCase(parser.getText())) {
                    enabled = !"false".equalsIgnoreCase(parser.getText());
                    versionCode = -1;
                } else {
                    enabled = true;
                    versionCode = parseVersionCode(parser.getText());
                }
            }
            if (eventType == XmlPullParser.END_TAG && CharSequenceUtils.contentEquals(parser.getName(), "attribute")) {
                Logger.debug("XMLUtils", "[parserMap]:name:" + name + " Enabled:" + enabled + ",Version:" + versionCode);
                if (!CharSequenceUtils.isEmpty(name)) {
                    packages.put(name, enabled);
                    // Non-numeric attribute text yields -1, so only a real version code is stored.
                    if (versionCode >= 0) {
                        versions.put(name, versionCode);
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns -1 for empty or non-digit text. A digit string beyond the long range makes parseLong
     * throw, which ends parsing in parseKtvLists.
     */
    public static long parseVersionCode(String versionCode) {
        if (CharSequenceUtils.isEmpty(versionCode)) {
            Logger.error("XMLUtils", "[parserAttribute]:versionCode is empty");
            return -1;
        }
        if (!isNumeric(versionCode)) {
            Logger.error("XMLUtils", "[parserAttribute]:attribute is not versionCode,versionCode=" + versionCode);
            return -1;
        }
        return Long.parseLong(versionCode);
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator. Returns null on any read
     * failure and an empty string for a null file; the stream is closed in every case.
     */
    public static String readFileText(File file) {
        if (file == null) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
            String str;
            StringBuilder builder = new StringBuilder();
            while ((str = in.readLine()) != null) {
                builder.append(str);
            }
            return builder.toString();
        } catch (Exception ex) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
