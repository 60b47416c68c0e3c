/*
 * Loads, updates and saves the UBC metric profile, which decides which metric ids are accepted. On
 * construction it makes sure a profile file exists in app-private storage, copying the bundled
 * asset ubcprofile.xml if needed, and parses that file into a UBCProfile. parseResponse takes a
 * server XML reply and keeps its parser in a field that parseGlobalSettings and parseTasks read,
 * then collects Task nodes. For each task whose ResponseType is 3 it builds a new profile, hands
 * the old and new ones to the StorageManager, swaps the new one in under profileLock and writes it
 * back to the same file. isValidMetric and getProfile then read the current profile.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.parser;

import android.content.Context;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.Metric;
import com.calvilor.appdeliversdk.web.internal.ubc.storage.StorageManager;
import com.calvilor.appdeliversdk.web.internal.ubc.util.Configuration;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    public static final String VER_DTD_TAG = "VerDTD";
    public static final String VER_DTD_VAL = "1.0";
    private static ProfileManager instance = null;
    private Context mContext = null;
    private Configuration configuration = null;
    private StorageManager storageManager = null;
    /**
     * Integer response types from the last parseResponse; null before the first call or after a
     * call that threw.
     */
    private Queue taskQueue = null;
    /**
     * Parser for the response being processed; parseResponse sets it before the helper parsers
     * run, because they read this field instead of their stream argument.
     */
    private XmlParser xmlParser = null;
    /**
     * Guards the swap and save in parseUpdateProfileResponse; readers such as isValidMetric and
     * getProfile do not take it.
     */
    private Object profileLock = new Object();
    /**
     * Current profile; it stays null if the stored file cannot be parsed at startup, and then
     * isValidMetric rejects every id.
     */
    private UBCProfile profile = null;

    /**
     * Loading happens only with a non-null context, because every file path comes from it. An
     * IOException while copying or opening the file is logged and leaves profile null.
     */
    private ProfileManager(final Context mContext, final Configuration configuration,
        final StorageManager storageManager) {
        this.mContext = mContext;
        this.configuration = configuration;
        this.storageManager = storageManager;
        try {
            if (this.mContext != null) {
                this.loadPreconfigProfile();
            }
            else {
                Logger.e(ProfileManager.TAG, "Cannot get server context");
            }
        }
        catch (IOException ex) {
            Logger.d(ProfileManager.TAG, "IOException" + ex.getMessage());
        }
        Logger.d(ProfileManager.TAG, "ProfileManager created");
    }

    /**
     * Handles replacing ubcProfile (current, may be null) with ubcProfile2 (new): logs the current
     * ids, lets storageManager adjust capacities using both profiles, then syncs the "mft"
     * configuration value. It must run before the old profile is cleared, since storage is given
     * the old metrics.
     */
    private void applyProfile(final UBCProfile ubcProfile, final UBCProfile ubcProfile2) {
        if (ubcProfile2 == null) {
            Logger.e(ProfileManager.TAG, "newProfile is null");
            return;
        }
        if (ubcProfile != null) {
            Logger.d(ProfileManager.TAG, "current profile contains:");
            for (Long key : (Set<Long>) ubcProfile.getMetricsMap().keySet()) {
                final long longValue = key;
                Logger.d(ProfileManager.TAG, String.format("metric : 0x%08x", Long.valueOf(longValue)));
            }
            // Storage is told about capacities only when there was a previous profile; on a first
            // update only the threshold is synced.
            this.storageManager.setCapacitys(ubcProfile, ubcProfile2);
        }
        // The profile threshold is scaled by 1024 before it is compared with "mft", so a threshold
        // of 1024 is stored as 1048576. The write is skipped when the stored value already
        // matches.
        if (this.configuration.getInt("mft") == ubcProfile2.getThroughputThreshold() * 1024) {
            return;
        }
        this.configuration.setInt("mft", ubcProfile2.getThroughputThreshold() * 1024);
        Logger.d(ProfileManager.TAG, "update net throughput threshold " + ubcProfile2.getThroughputThreshold() * 1024);
    }

    /**
     * Copies the bundled asset ubcprofile.xml byte for byte to the app file named "profile" +
     * 53248 + ".xml", which is the same path that loadPreconfigProfile and saveProfile use.
     */
    private void copyDefaultProfile() throws IOException {
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream open = null;
        try {
            // getFileStreamPath only builds a path under the app's private files directory; the
            // FileOutputStream then creates or truncates that file.
            open = this.mContext.getAssets().open("ubcprofile.xml");
            bufferedInputStream = new BufferedInputStream(open);
            final File fileStreamPath = this.mContext.getFileStreamPath(
                String.valueOf(String.valueOf("profile") + 53248) + ".xml");
            fileOutputStream = new FileOutputStream(fileStreamPath);
            // Copies in 512-byte chunks until read returns -1. The count from each read is passed
            // to write, so a short final chunk is not padded.
            final byte[] array = new byte[512];
            while (true) {
                final int read = bufferedInputStream.read(array);
                if (read == -1) {
                    fileOutputStream.flush();
                    break;
                }
                fileOutputStream.write(array, 0, read);
            }
        }
        finally {
            // Each stream that was opened is closed even if the open or a read fails midway, and
            // the IOException still propagates to the caller.
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (open != null) {
                open.close();
            }
        }
    }

    /**
     * Creates the instance on the first call only, so the context, configuration and storage
     * manager passed then are kept for its lifetime and later arguments are ignored; no locking is
     * done here.
     */
    public static ProfileManager getInstance(final Context context, final Configuration configuration,
        final StorageManager storageManager) {
        if (ProfileManager.instance == null) {
            ProfileManager.instance = new ProfileManager(context, configuration, storageManager);
        }
        return ProfileManager.instance;
    }

    /**
     * Returns the DOM node name; callers treat a null name as an entry to skip.
     */
    private String getNodeName(final Node node) {
        if (node == null) {
            Logger.e(ProfileManager.TAG, "node is null");
        }
        final String nodeName = node.getNodeName();
        if (nodeName == null) {
            Logger.e(ProfileManager.TAG, "node name is null");
        }
        return nodeName;
    }

    /**
     * Returns the value of the node's first child, which for an element like <Weight>5</Weight> is
     * "5". It returns null for an empty element, and per DOM also when the first child is an
     * element rather than text.
     */
    private String getNodeText(final Node node) {
        final String nodeName = node.getNodeName();
        if (!node.hasChildNodes()) {
            Logger.d(ProfileManager.TAG, String.format("<%s/> found", nodeName));
            return null;
        }
        final String nodeValue = node.getFirstChild().getNodeValue();
        if (nodeValue == null) {
            Logger.d(ProfileManager.TAG, String.format("<%s/> found", nodeName));
        }
        return nodeValue;
    }

    /**
     * Makes sure the stored profile file exists, seeding it from the asset on first run, then
     * parses it. On success the old profile's metrics are cleared before the field is replaced; on
     * failure the field is left as it was.
     */
    private void loadPreconfigProfile() throws IOException {
        if (!this.mContext.getFileStreamPath(
            String.valueOf(String.valueOf("profile") + 53248) + ".xml").exists()) {
            this.copyDefaultProfile();
        }
        final UBCProfile parseProfile = this.parseProfile(
            new FileInputStream(this.mContext.getFileStreamPath(
                String.valueOf(String.valueOf("profile") + 53248) + ".xml")));
        if (parseProfile != null) {
            Logger.d(ProfileManager.TAG, "preconfig profile loaded successfully");
            if (this.profile != null) {
                this.profile.clear();
            }
            this.profile = parseProfile;
            return;
        }
        Logger.e(ProfileManager.TAG, "preconfig profile loaded failed!!");
    }

    /**
     * Parses s in base 10 or 16, and returns 0 for a null string or any other radix. For base 16,
     * each character that is neither a digit nor a-f/A-F is removed first. So "0x0001a2b3" becomes
     * "00001a2b3" and parses to 0x1a2b3, which matches the "0x%08x" form that saveProfile writes.
     */
    private static int parseNumber(final String s, final int n) {
        int n2 = 0;
        if (s != null) {
            if (10 == n) {
                n2 = Integer.parseInt(s);
            }
            else if (16 == n) {
                n2 = Integer.parseInt(s.replaceAll("[\\D&&[^a-fA-F]]", ""), 16);
            }
        }
        return n2;
    }

    /**
     * Builds a Metric from the child elements MetricId (hex), Weight and MaxItem, matched
     * case-insensitively. Other children, including MetricType, are ignored, and missing ones
     * leave the Metric's defaults. Returns null only for a null node.
     */
    private Metric parseMetric(final Node node) {
        if (node == null) {
            Logger.d(ProfileManager.TAG, "parameter is null");
            return null;
        }
        final Metric metric = new Metric();
        final NodeList childNodes = node.getChildNodes();
        if (childNodes == null) {
            Logger.e(ProfileManager.TAG, "node list is null");
            return metric;
        }
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item = childNodes.item(i);
            final String nodeName = this.getNodeName(item);
            // Node type 3 is the DOM text node, so whitespace between child elements is skipped.
            if (nodeName != null && item.getNodeType() != 3) {
                if (nodeName.equalsIgnoreCase("MetricId")) {
                    final String nodeText = this.getNodeText(item);
                    if (nodeText != null) {
                        metric.id = parseNumber(nodeText, 16);
                    }
                }
                else if (nodeName.equalsIgnoreCase("Weight")) {
                    final String nodeText2 = this.getNodeText(item);
                    if (nodeText2 != null) {
                        metric.weight = parseNumber(nodeText2, 10);
                    }
                }
                else if (nodeName.equalsIgnoreCase("MaxItem")) {
                    final String nodeText3 = this.getNodeText(item);
                    if (nodeText3 != null) {
                        metric.maxItem = parseNumber(nodeText3, 10);
                        // A MaxItem of zero or less means no limit and is stored as
                        // Integer.MAX_VALUE. UBCProfile.getCapacity caps it later, so a MaxItem of
                        // 0 ends up as a capacity of 1000.
                        if (metric.maxItem <= 0) {
                            metric.maxItem = Integer.MAX_VALUE;
                        }
                    }
                }
            }
        }
        return metric;
    }

    /**
     * Builds a new profile from a Task node's Body, reading ProfileVersion, Settings/FlowThreshold
     * and Metric elements, then installs it. A missing or non-numeric ProfileVersion leaves
     * version at 0, and a missing FlowThreshold keeps the default 1024. The new profile is enabled
     * whatever the response says, since EnableFlag is not read here. Returns false only for a null
     * node or child list.
     */
    private boolean parseUpdateProfileResponse(final Node node) {
        int version = 0;
        if (node == null) {
            Logger.e(ProfileManager.TAG, "parameter is null");
            return false;
        }
        final UBCProfile ubcProfile = new UBCProfile();
        final NodeList childNodes = node.getChildNodes();
        if (childNodes == null) {
            Logger.e(ProfileManager.TAG, "node list is null");
            return false;
        }
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item = childNodes.item(i);
            final String nodeName = this.getNodeName(item);
            // Only children named Body are searched here; the Header with the response type is
            // read by parseResponseTypes.
            if (nodeName != null && nodeName.equalsIgnoreCase("Body")) {
                final NodeList childNodes2 = item.getChildNodes();
                if (childNodes2 == null) {
                    Logger.e(ProfileManager.TAG, "node list is null");
                }
                else {
                    for (int j = 0; j < childNodes2.getLength(); ++j) {
                        final Node item2 = childNodes2.item(j);
                        final String nodeName2 = this.getNodeName(item2);
                        if (nodeName2 != null) {
                            if (nodeName2.equalsIgnoreCase("ProfileVersion")) {
                                if (!item2.hasChildNodes()) {
                                    continue;
                                }
                                final String nodeValue = item2.getFirstChild().getNodeValue();
                                if (nodeValue == null) {
                                    continue;
                                }
                                try {
                                    version = Integer.parseInt(nodeValue);
                                    Logger.d(ProfileManager.TAG, "profile version is " + nodeValue);
                                }
                                catch (NumberFormatException ex) {
                                    // The parse failure is only logged; version keeps its earlier
                                    // value, 0 if none was read.
                                    Logger.d(ProfileManager.TAG, "profile version is eorro!" + nodeValue);
                                }
                            }
                            else if (nodeName2.equalsIgnoreCase("Settings")) {
                                final NodeList childNodes3 = item2.getChildNodes();
                                if (childNodes3 == null) {
                                    Logger.e(ProfileManager.TAG, "node list is null");
                                }
                                else {
                                    for (int k = 0; k < childNodes3.getLength(); ++k) {
                                        final Node item3 = childNodes3.item(k);
                                        final String nodeName3 = this.getNodeName(item3);
                                        if (nodeName3 != null && nodeName3.equalsIgnoreCase("FlowThreshold")) {
                                            final String nodeText = this.getNodeText(item3);
                                            if (nodeText == null) {
                                                continue;
                                            }
                                            ubcProfile.setThroughputThreshold(Integer.parseInt(nodeText));
                                        }
                                    }
                                }
                            }
                            else {
                                if (!nodeName2.equalsIgnoreCase("Metric")) {
                                    continue;
                                }
                                final Metric metric = this.parseMetric(item2);
                                if (metric != null) {
                                    Logger.d(ProfileManager.TAG,
                                        "add metric " + String.format("0x%08x", Long.valueOf(metric.id)));
                                    ubcProfile.addMetric(metric);
                                }
                                else {
                                    Logger.e(ProfileManager.TAG, "<Metric/> found");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Order matters: applyProfile must see the old profile's metrics before clear() empties
        // them. The version "pv" is written after saveProfile, even when saveProfile returns
        // false.
        synchronized (this.profileLock) {
            Logger.d(ProfileManager.TAG, "start to re-organize metric items");
            this.applyProfile(this.profile, ubcProfile);
            if (this.profile != null) {
                this.profile.clear();
            }
            this.profile = ubcProfile;
            this.profile.enable(true);
            Logger.d(ProfileManager.TAG, "start to save updated profile");
            this.saveProfile();
            this.configuration.setInt("pv", version);
            return true;
        }
    }

    /**
     * Reads the first GlobalSettings element from this.xmlParser, which parseResponse must set
     * first; the stream argument is only checked for null. The only setting handled, Register, is
     * parsed as an integer and logged, with no other effect.
     */
    private void parseGlobalSettings(final InputStream inputStream) {
        Logger.d(ProfileManager.TAG, "enter parseGlobalSettings");
        if (inputStream == null) {
            Logger.e(ProfileManager.TAG, "parameter is null");
            return;
        }
        final NodeList nodeListByTagName = xmlParser.getNodeListByTagName("GlobalSettings");
        if (nodeListByTagName == null) {
            Logger.d(ProfileManager.TAG, "no global settings at this time");
            return;
        }
        Logger.d(ProfileManager.TAG,
            String.valueOf(String.valueOf(nodeListByTagName.getLength())) + " items in GlobalSettings");
        if (nodeListByTagName.getLength() == 0) {
            Logger.d(ProfileManager.TAG, "no GlobalSettings in this response");
            return;
        }
        final NodeList childNodes = nodeListByTagName.item(0).getChildNodes();
        if (childNodes == null) {
            Logger.e(ProfileManager.TAG, "no settings in <GlobalSettings>");
            return;
        }
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item = childNodes.item(i);
            final String nodeName = this.getNodeName(item);
            if (nodeName != null && nodeName.equalsIgnoreCase("Register")) {
                final String nodeText = this.getNodeText(item);
                if (nodeText != null) {
                    Logger.d(ProfileManager.TAG, "Register status: " + Integer.parseInt(nodeText));
                }
            }
        }
        Logger.d(ProfileManager.TAG, "leave parseGlobalSettings");
    }

    /**
     * Drains the queue of Task nodes and returns, in order, every ResponseType found in each
     * task's Header. Type 3 makes the whole Task node be applied as a profile update through
     * parseUpdateProfileResponse; other types are only logged.
     */
    private Queue parseResponseTypes(final Queue queue) {
        final Queue<Integer> queue2 = new LinkedList<Integer>();
        while (true) {
            final Node node = (Node) queue.poll();
            if (node == null) {
                break;
            }
            final NodeList childNodes = node.getChildNodes();
            if (childNodes == null) {
                Logger.e(ProfileManager.TAG, "node list is null");
            }
            else {
                for (int i = 0; i < childNodes.getLength(); ++i) {
                    final Node item = childNodes.item(i);
                    final String nodeName = this.getNodeName(item);
                    if (nodeName != null && nodeName.equalsIgnoreCase("Header")) {
                        final NodeList childNodes2 = item.getChildNodes();
                        if (childNodes2 == null) {
                            Logger.e(ProfileManager.TAG, "node list is null");
                        }
                        else {
                            for (int j = 0; j < childNodes2.getLength(); ++j) {
                                final Node item2 = childNodes2.item(j);
                                final String nodeName2 = this.getNodeName(item2);
                                if (nodeName2 != null && nodeName2.equalsIgnoreCase("ResponseType")) {
                                    final String nodeText = this.getNodeText(item2);
                                    if (nodeText == null) {
                                        continue;
                                    }
                                    final int responseType = Integer.parseInt(nodeText);
                                    Logger.d(ProfileManager.TAG, "ResponseType = " + responseType);
                                    // The type is queued before dispatch, so the returned queue
                                    // also lists unsupported types and its size counts all
                                    // ResponseType entries, not only applied ones.
                                    queue2.offer(responseType);
                                    switch (responseType) {
                                    case 3: {
                                        this.parseUpdateProfileResponse(node);
                                        Logger.d(ProfileManager.TAG, "parseUpdateProfileResponse()");
                                        break;
                                    }
                                    default: {
                                        Logger.e(ProfileManager.TAG, "Invalid task type - " + responseType);
                                        break;
                                    }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return queue2;
    }

    /**
     * Collects the Task elements from this.xmlParser into a queue in document order; the stream
     * argument is not read. An absent or empty list gives an empty queue rather than null.
     */
    private Queue parseTasks(final InputStream inputStream) {
        final Queue<Node> queue = new LinkedList<Node>();
        final NodeList nodeListByTagName = xmlParser.getNodeListByTagName("Task");
        if (nodeListByTagName == null) {
            Logger.e(ProfileManager.TAG, "<Task> not found");
            return queue;
        }
        Logger.d(ProfileManager.TAG, "task number of xml is " + nodeListByTagName.getLength());
        if (nodeListByTagName.getLength() <= 0) {
            return queue;
        }
        for (int i = 0; i < nodeListByTagName.getLength(); ++i) {
            final Node item = nodeListByTagName.item(i);
            final String nodeName = this.getNodeName(item);
            if (nodeName != null && nodeName.equalsIgnoreCase("Task")) {
                queue.offer(item);
            }
        }
        return queue;
    }

    /**
     * Writes the current profile in the layout parseProfile reads: a Profile element holding
     * Settings/FlowThreshold, one Metric per map entry (MetricId in "0x%08x" form plus MetricType,
     * Weight and MaxItem), and EnableFlag. The document goes to a tmp_ file that is then renamed
     * over the profile file, so a failed transform leaves the previous file in place.
     */
    private boolean saveProfile() {
        if (this.profile == null) {
            Logger.d(ProfileManager.TAG, "profile instance is empty");
            return false;
        }
        Document document;
        try {
            document = XmlParser.createDocument();
            final Element element = XmlParser.createElement(document, "Profile");
            final Element element2 = XmlParser.createElement(document, "Settings");
            XmlParser.appendChild(element2, "FlowThreshold",
                String.valueOf(this.profile.getThroughputThreshold()), document);
            XmlParser.appendChild(element, element2);
            for (Metric metric : (Collection<Metric>) this.profile.getMetricsMap().values()) {
                final Element element3 = XmlParser.createElement(document, "Metric");
                XmlParser.appendChild(element3, "MetricId", String.format("0x%08x", Long.valueOf(metric.id)), document);
                XmlParser.appendChild(element3, "MetricType", String.valueOf(metric.type), document);
                XmlParser.appendChild(element3, "Weight", String.valueOf(metric.weight), document);
                XmlParser.appendChild(element3, "MaxItem", String.valueOf(metric.maxItem), document);
                XmlParser.appendChild(element, element3);
            }
            String s;
            if (this.profile.isEnabled()) {
                s = "true";
            }
            else {
                s = "false";
            }
            XmlParser.appendChild(element, "EnableFlag", s, document);
            XmlParser.appendChild(document, element);
        }
        catch (ParserConfigurationException ex) {
            Logger.d(ProfileManager.TAG, "ParserConfigurationException" + ex.getMessage());
            return false;
        }
        if (document != null) {
            try {
                final File fileStreamPath = this.mContext.getFileStreamPath("tmp_" + String.valueOf(String.valueOf("profile") + 53248) + ".xml");
                XmlParser.transformToFile(fileStreamPath, document);
                final File fileStreamPath2 = this.mContext.getFileStreamPath(String.valueOf(String.valueOf("profile") + 53248) + ".xml");
                // If the rename fails, the temporary file still exists and is deleted, and the old
                // profile file stays unchanged. Apart from a null profile, only parser or
                // transform errors make the method return false.
                if (!fileStreamPath.renameTo(fileStreamPath2)) {
                    Logger.e(ProfileManager.TAG,
                        "Could not rename " + fileStreamPath.getName() + " to " + fileStreamPath2.getName() + "!!!");
                }
                if (fileStreamPath.exists()) {
                    fileStreamPath.delete();
                }
            }
            catch (TransformerException ex2) {
                Logger.d(ProfileManager.TAG, "TransformerException" + ex2.getMessage());
                return false;
            }
        }
        return true;
    }

    public UBCProfile getProfile() {
        return this.profile;
    }

    /**
     * Returns the response types from the last parseResponse, or null if none has run or the last
     * one failed.
     */
    public Queue getTaskQueue() {
        if (this.taskQueue == null) {
            Logger.d(ProfileManager.TAG, "no task");
            return this.taskQueue;
        }
        return this.taskQueue;
    }

    /**
     * Accepts n only when a profile is loaded, is enabled and has a metric whose map key equals n
     * boxed as a Long. A disabled profile rejects every id.
     */
    public boolean isValidMetric(final long n) {
        Logger.d(ProfileManager.TAG, "isValidMetric(" + String.format("0x%08x", Long.valueOf(n)) + ")?");
        if (this.profile == null) {
            Logger.e(ProfileManager.TAG, "cannot get profile instance");
            return false;
        }
        if (!this.profile.isEnabled()) {
            Logger.d(ProfileManager.TAG, "profile is disabled now");
            return false;
        }
        final HashMap metricsMap = this.profile.getMetricsMap();
        if (metricsMap == null) {
            Logger.e(ProfileManager.TAG, "cannot get metrics map");
            return false;
        }
        if (metricsMap.containsKey(n)) {
            Logger.d(ProfileManager.TAG, "valid metric");
            return true;
        }
        Logger.d(ProfileManager.TAG, "invalid metric");
        return false;
    }

    /**
     * Parses a stored profile document into a new UBCProfile without replacing the current one.
     * Settings/FlowThreshold, EnableFlag and Metric children are read case-insensitively, and
     * anything else is skipped. Returns null when <Profile> is absent or the stream cannot be
     * parsed, so callers can keep the old profile.
     */
    public UBCProfile parseProfile(final InputStream inputStream) {
        final UBCProfile ubcProfile = new UBCProfile();
        try {
            final XmlParser xmlParser = new XmlParser(inputStream);
            final Node nodeByTagName = xmlParser.getNodeByTagName("Profile");
            if (nodeByTagName == null) {
                Logger.e(ProfileManager.TAG, "<Profile> not found");
                return null;
            }
            final NodeList childNodes = nodeByTagName.getChildNodes();
            if (childNodes == null) {
                Logger.e(ProfileManager.TAG, "<Profile> has no child nodes");
                return null;
            }
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final Node item = childNodes.item(i);
                final String nodeName = this.getNodeName(item);
                if (nodeName != null) {
                    if (nodeName.equalsIgnoreCase("Settings")) {
                        final String textContentsByTagName = xmlParser.getTextContentsByTagName(item,
                            "FlowThreshold");
                        // An empty or missing FlowThreshold keeps the default of 1024.
                        if (textContentsByTagName == null || textContentsByTagName.isEmpty()) {
                            continue;
                        }
                        ubcProfile.setThroughputThreshold(Integer.parseInt(textContentsByTagName));
                    }
                    else if (nodeName.equalsIgnoreCase("EnableFlag")) {
                        final String nodeText = this.getNodeText(item);
                        if (nodeText == null || nodeText.isEmpty()) {
                            continue;
                        }
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // other text such as "1" disables the profile.
                        ubcProfile.enable(Boolean.parseBoolean(nodeText));
                    }
                    else {
                        if (!nodeName.equalsIgnoreCase("Metric")) {
                            continue;
                        }
                        final Metric metric = this.parseMetric(item);
                        if (metric == null) {
                            continue;
                        }
                        ubcProfile.addMetric(metric);
                    }
                }
            }
            return ubcProfile;
        }
        catch (ParserConfigurationException ex) {
            Logger.e(ProfileManager.TAG, "<<< ParserConfigurationException >>>");
            return null;
        }
        catch (SAXException ex2) {
            Logger.e(ProfileManager.TAG, "<<< SAXException >>>");
            return null;
        }
        catch (IOException ex3) {
            Logger.e(ProfileManager.TAG, "<<< IOException >>>");
            return null;
        }
    }

    /**
     * Parses one server response. The previous parser and task queue are dropped first. The new
     * XmlParser is then stored in the field before parseGlobalSettings and parseTasks run, because
     * both read the field. Any exception, such as a non-numeric ResponseType or Register value, is
     * caught and returns false, leaving taskQueue null.
     */
    public boolean parseResponse(final InputStream inputStream) {
        if (inputStream == null) {
            Logger.e(ProfileManager.TAG, "parameter is null");
            return false;
        }
        if (this.xmlParser != null) {
            this.xmlParser = null;
        }
        if (this.taskQueue != null) {
            this.taskQueue.clear();
            this.taskQueue = null;
        }
        try {
            this.xmlParser = new XmlParser(inputStream);
            this.parseGlobalSettings(inputStream);
            this.taskQueue = this.parseResponseTypes(this.parseTasks(inputStream));
            Logger.d(ProfileManager.TAG, "how many responses in task = " + this.taskQueue.size());
            return true;
        }
        catch (Exception ex) {
            Logger.d(ProfileManager.TAG, ex.getMessage());
            return false;
        }
    }
}
