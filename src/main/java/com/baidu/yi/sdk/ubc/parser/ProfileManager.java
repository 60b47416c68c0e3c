/*
 * Loads, replaces and persists the active UBCProfile, which is a set of metrics keyed by id plus a
 * flow threshold and an enable flag. On construction it copies the bundled asset ubcprofile.xml
 * into the app's private profile.xml if that file does not exist yet, then parses profile.xml into
 * mProfile. parseResponse builds an XmlParser over a server reply and holds it in mParser, which
 * the private helpers then query. It reads GlobalSettings, collects the Task nodes and turns each
 * Task's ResponseType into an entry of the task queue. A ResponseType of 3 parses that Task's Body
 * into a new profile, which replaces the old one under mProfileMutex, is written back to
 * profile.xml and has its version recorded in the registry.
 */
package com.baidu.yi.sdk.ubc.parser;

import android.content.Context;

import com.baidu.yi.sdk.ubc.bean.Metric;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    
    private static final String PROFILE = "profile.xml";
    
    public static final String VER_DTD_TAG = "VerDTD";
    public static final String VER_DTD_VAL = "1.0";
    
    /**
     * Single shared instance created by the first getInstance call; later calls return it and
     * ignore their arguments.
     */
    private static ProfileManager instance = null;
    
    /**
     * Holds one Integer ResponseType per Task header. parseResponse clears it and sets it to null
     * for each non-null stream, and reassigns it only once the task list has been built.
     */
    private Queue mTaskQ = null;    // queue of task item.
    
    /**
     * Parser over the latest server response. getResponseList and parseGlobalSettings query it
     * instead of reading their stream argument, so parseResponse must set it before calling them.
     */
    private XmlParser mParser = null;
    
    /**
     * Lock held while parseUpdateProfileResponse merges, swaps and stores a new profile.
     */
    private Object mProfileMutex = new Object();
    private UBCProfile mProfile = null;
    
    /**
     * Registry for the values persisted here: the flow threshold in bytes under "mft" and the
     * profile version under "pv".
     */
    private Configuration mRegistry = null;
    
    private Context mContext = null;
    private StorageManager mStorageManager = null;
    
    /**
     * Loading happens eagerly. An IOException while copying or reading the profile file is only
     * logged and leaves mProfile null, so isValidMetric then answers false for every id.
     */
    private ProfileManager(Context c, Configuration r, StorageManager m) {
        
        mContext = c;
        mRegistry = r;
        mStorageManager = m;
        
        try {
            if (null != mContext) {
                loadPreconfigProfile();
            } else {
                Logger.e(TAG, "Cannot get server context");
            }
        } catch (IOException e) {
            Logger.d(TAG, "IOException" + e.getMessage());
        }

        Logger.d(TAG, "ProfileManager created");
    }
    
    public static ProfileManager getInstance(Context c, Configuration r, StorageManager m) {
        if (null == instance) {
            instance = new ProfileManager(c, r, m);
        }
        
        return instance;
    }
    
    private String getNodeName(Node n) {
        if (null == n) {
            Logger.e(TAG, "node is null");
        }
        
        String n_name = n.getNodeName();
        if (null == n_name) {
            Logger.e(TAG, "node name is null");
        }
        
        return n_name;
    }
    
    /**
     * Reads an element's text from its first child only. For example, <Weight>5</Weight> gives
     * "5", while an empty <Weight/>, or an element whose first child is itself an element, gives
     * null. The do/while(false) is a block that break can leave early; the same pattern is used
     * throughout the class.
     */
    private String getNodeValue(Node n) {
        
        String value = null;
        String n_name = n.getNodeName();
        
        do {
            if (!n.hasChildNodes()) {
                
                Logger.d(TAG, String.format("<%s/> found", n_name));
                break;
            }
            
            n = n.getFirstChild();
            value = n.getNodeValue();
            if (null == value) {
                Logger.d(TAG, String.format("<%s/> found", n_name));
                break;
            }
        } while(false);
        
        return value;
    }
    
    // retrieve all the response items of xml into a queue
    // input:   the xml string.
    // return:  a queue that contains all the response items
    private Queue getResponseList(InputStream is) {
        Queue q = new LinkedList();
        
        // Searches the document already held by mParser, not the stream passed in, for every
        // <Task> element; the name check below keeps only nodes named Task, ignoring case.
        NodeList nl = mParser.getNodeListByTagName("Task");
        if (null == nl) {
            Logger.e(TAG, "<Task> not found");
        } else {
            Logger.d(TAG, "task number of xml is " + nl.getLength());
            
            // A reply with no Task elements yields an empty queue, so getTaskList then produces an
            // empty task queue.
            if (nl.getLength() <= 0) {
                return q;
            }
            
            for (int i=0; i<nl.getLength(); ++i) {
                Node n = nl.item(i);
                String name = getNodeName(n);
                
                if (null != name && name.equalsIgnoreCase("Task")){
                    q.offer(n);
                }                
            }
        }
        
        return q;
    }
    
    // convert response list to task queue.
    // Input:   node queue contains response 
    // Return:  a queue that contains all the profile tasks
    private Queue getTaskList(Queue resq) {
        // Drains resq: poll removes each Task node, so the response queue is empty afterwards.
        Queue taskq = new LinkedList();
        
        Node n = null;
        
        while ((n = (Node)resq.poll()) != null) {
            do {
                // get child nodes.
                NodeList nl = n.getChildNodes();
                if (null == nl) {
                    Logger.e(TAG, "node list is null");
                    break;
                }
                
                for (int i=0; i<nl.getLength(); ++i) {
                    Node ni = nl.item(i);
                    
                    String name = getNodeName(ni);
                    
                    // Only children named Header are searched for the type. The Body is handled by
                    // parseUpdateProfileResponse, which receives the whole Task node.
                    if (null != name && name.equalsIgnoreCase("Header")) {
                        NodeList nl2 = ni.getChildNodes();
                        if (null == nl2) {
                            Logger.e(TAG, "node list is null");
                            continue;
                        }
                        
                        for (int j=0; j<nl2.getLength(); ++j) {
                            Node n2 = nl2.item(j);
                            
                            String n2_name = getNodeName(n2);
                            
                            // extract the task type.
                            if (n2_name != null && n2_name.equalsIgnoreCase("ResponseType")) {
                                String task_type_str = getNodeValue(n2);
                                if (null != task_type_str) {
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric type. It is not caught here and reaches the
                                    // catch in parseResponse, which then returns false.
                                    int task_type = Integer.parseInt(task_type_str);
                                    Logger.d(TAG, "ResponseType = " + task_type);
                                    
                                    // Every parsed type is queued, including types the switch
                                    // below does not handle.
                                    taskq.offer(task_type);
                                    
                                    switch(task_type) {
                                    // Type 3 replaces the current profile with the Body of this
                                    // same Task. If a reply holds several type-3 tasks, each one
                                    // replaces the previous profile in turn, so the last one stays
                                    // active.
                                    case 3: 
                                    {    
                                        // parser the response xml
                                        parseUpdateProfileResponse(n);
                                        Logger.d(TAG, "parseUpdateProfileResponse()");
                                        
                                        break;
                                    }
                                    default:
                                    {
                                        Logger.e(TAG, "Invalid task type - " + task_type);
                                    }
                                    }
                                }
                            }
                        }
                    }
                }
            } while(false);
        }
        
        return taskq;
    }
    
    private void loadPreconfigProfile() throws IOException {
        
        // The asset is copied only when profile.xml is missing, so on later starts a profile saved
        // by storeProfile after an update is loaded instead of the asset.
        File pf = mContext.getFileStreamPath(PROFILE);
        if (!pf.exists()) {
            populatePreconfigProfile();
        }
        
        FileInputStream is = new FileInputStream(mContext.getFileStreamPath(PROFILE));
        
        try {
            do {       
                // A parse failure returns null and leaves mProfile untouched; the finally block
                // closes the stream either way.
                UBCProfile profile = parseProfile(is);
                if (null == profile) {
                    Logger.e(TAG, "preconfig profile loaded failed!!");
                    break;
                }
                
                Logger.d(TAG, "preconfig profile loaded successfully");
                
                // free profile instance if necessary.
                if (mProfile != null) {
                    mProfile.clear();
                }
                
                mProfile = profile;
            } while(false); 
        } finally {
            is.close();
        }
        
        return;
    }
    
    /**
     * Applies the side effects of switching from current to nxt. When there is an existing
     * profile, both profiles go to the storage manager, and the registry flow threshold is
     * rewritten if it changed. This runs before mProfile is replaced, so current is still the live
     * profile.
     */
    private void onUpdateProfile(UBCProfile current, UBCProfile nxt) {
        do {
            if (null == nxt) {
                Logger.e(TAG, "newProfile is null");
                break;
            }
            
            // when merge new profile, the capacity of metric
            // item should be concerned.
            if (null != current) {
                Logger.d(TAG, "current profile contains:");
                Iterator itr = current.getMetricsMap().keySet().iterator();
                while (itr.hasNext()) {
                    long metric = (long)itr.next();
                    Logger.d(TAG, String.format("metric : 0x%08x", metric));
                }
                
                // merge profile
                mStorageManager.setCapacitys(current, nxt);
            }
            
            // net flow throughput threshold should be updated.
            if (mRegistry.getInt("mft") != nxt.getThroughputThreshold() * 1024) {
                mRegistry.setInt("mft", 
                    nxt.getThroughputThreshold() * 1024); // convert kb to byte
                
                Logger.d(TAG, "update net throughput threshold " + nxt.getThroughputThreshold() * 1024);
            }                     
        } while(false);
    }
    
    /**
     * Reads only the first <GlobalSettings> element held by mParser; the stream argument is only
     * checked for null. Each Register child's value is parsed and logged, and a non-numeric value
     * throws NumberFormatException, which parseResponse catches.
     */
    private void parseGlobalSettings(InputStream is) {
        Logger.d(TAG, "enter parseGlobalSettings");

        do {
            if (is == null) {
                Logger.e(TAG, "parameter is null");
                
                break;
            }
            
            NodeList nl = mParser.getNodeListByTagName("GlobalSettings");
            if (null == nl) {
                Logger.d(TAG, "no global settings at this time");
                break;
            }
            
            Logger.d(TAG, nl.getLength() + " items in GlobalSettings");
            
            if (nl.getLength() == 0) {
                Logger.d(TAG, "no GlobalSettings in this response");
                break;
            }
            
            NodeList nl2 = nl.item(0).getChildNodes();
            if (nl2 == null) {
                Logger.e(TAG, "no settings in <GlobalSettings>");
                break;
            }
            
            for (int i=0; i<nl2.getLength(); ++i) {
                Node n = nl2.item(i);
                String name = getNodeName(n);
                
                if (null != name && name.equalsIgnoreCase("Register")) {
                    String reg_status = getNodeValue(n);
                    if (null != reg_status) {
                        int status = Integer.parseInt(reg_status);
                        Logger.d(TAG, "Register status: " + status);
                    }
                }
            }
            
            Logger.d(TAG, "leave parseGlobalSettings");
        } while(false);
        
        return;
    }
    
    /**
     * Builds a Metric from its MetricId, Weight and MaxItem children, skipping text nodes such as
     * the whitespace between elements; other children such as MetricType are ignored. A non-null
     * node always yields a Metric, even one with no children, and its fields then keep whatever
     * the Metric constructor sets.
     */
    private Metric parseMetric(Node n) {
        Metric metric = null;
        do {            
            if (null == n) {
                Logger.d(TAG, "parameter is null");
                break;
            }
            
            metric = new Metric();
            
            NodeList nl = n.getChildNodes();
            if (null == nl) {
                Logger.e(TAG, "node list is null");
                break;
            }
            
            for (int i=0; i<nl.getLength(); ++i) {
                Node ni = nl.item(i);
                
                String ni_name = getNodeName(ni);
                if (null != ni_name) {
                    if (ni.getNodeType() == Node.TEXT_NODE) {
                        continue;
                    }
                    if (ni_name.equalsIgnoreCase("MetricId")) {                     
                        
                        // convert hex to int.
                        String hexval = getNodeValue(ni);
                        if (null != hexval) {
                            // MetricId is hexadecimal: toDecNumber drops the x from "0x0000ab12"
                            // and parses the rest as 0xab12 = 43794.
                            metric.id = toDecNumber(hexval, 16);
                        }
                    } else if (ni_name.equalsIgnoreCase("Weight")) {
                        String weight = getNodeValue(ni);
                        if (null != weight) {
                            metric.weight = toDecNumber(weight, 10);
                        }
                    } else if (ni_name.equalsIgnoreCase("MaxItem")) {
                        String max_item = getNodeValue(ni);
                        if (null != max_item) {
                            metric.maxItem = toDecNumber(max_item, 10);
                            
                            // A MaxItem of zero or below means no limit and is stored as
                            // Integer.MAX_VALUE; UBCProfile.getCapacity later caps it at 1000.
                            if (metric.maxItem <= 0) {
                                metric.maxItem = Integer.MAX_VALUE;
                            }
                        }
                    }
                }
            }
        } while(false);

        return metric;
    }
    
    /**
     * Builds a fresh profile from the Body of a Task node and then makes it the active profile; ok
     * is false only for a null node. Sections missing from the Body keep the UBCProfile defaults,
     * so an update without FlowThreshold sets the threshold back to 1024 KB.
     */
    private boolean parseUpdateProfileResponse(Node n) {
        boolean ok = false;
        
        UBCProfile profile = null;
        // Stays 0 when ProfileVersion is absent or not a number, and 0 is then written as the
        // version.
        int p_ver = 0;
        
        do {    
            if (null == n) {
                Logger.e(TAG, "parameter is null");
                break;
            }
            
            profile = new UBCProfile();
            
            NodeList nl = n.getChildNodes();
            if (null == nl) {
                Logger.e(TAG, "node list is null");
                
                break;
            }
            
            for (int i=0; i<nl.getLength(); ++i) {                
                Node ni = nl.item(i);
                
                String name = getNodeName(ni);
                
                if (null == name) {
                    continue;
                }
                
                if (name.equalsIgnoreCase("Body")) {                    
                    NodeList nl2 = ni.getChildNodes();
                    if (null == nl2) {
                        Logger.e(TAG, "node list is null");
                        
                        continue;
                    }                 
                    
                    for (int j=0; j<nl2.getLength(); ++j) {
                        Node n2 = nl2.item(j);
                        
                        String n2_name = getNodeName(n2);
                        
                        if (null == n2_name) {
                            continue;
                        }
                        
                        if (n2_name.equalsIgnoreCase("ProfileVersion")) {                            
                            // ProfileVersion is parsed with its NumberFormatException caught here.
                            // A bad FlowThreshold below is not caught and throws out to
                            // parseResponse.
                            if (n2.hasChildNodes()) {
                                Node n3 = n2.getFirstChild();
                                String n3_value = n3.getNodeValue();//versionInfo
                                if (null != n3_value) {
                                    try {
                                        p_ver = Integer.parseInt(n3_value);
                                        
                                        Logger.d(TAG, "profile version is " + n3_value);
                                    }catch(NumberFormatException e) {
                                        Logger.d(TAG, "profile version is eorro!" + n3_value);
                                    }
                                }
                            }
                        } else if (n2_name.equalsIgnoreCase("Settings")) {
                            NodeList nl3 = n2.getChildNodes();
                            if (null == nl3) {
                                Logger.e(TAG, "node list is null");
                                
                                continue;
                            } 
                            
                            for(int k=0; k<nl3.getLength(); ++k) {
                                Node n3 = nl3.item(k);
                                
                                String n3_name = getNodeName(n3);
                                
                                if (null == n3_name) {
                                    continue;
                                }
                                
                                if (n3_name.equalsIgnoreCase("FlowThreshold")) {
                                    String flow = getNodeValue(n3);
                                    if (null != flow) {
                                        profile.setThroughputThreshold(Integer.parseInt(flow));
                                    }
                                }
                            }
                        } else if (n2_name.equalsIgnoreCase("Metric")) {                            
                            Metric metric = parseMetric(n2);
                            if (null != metric) {
                                Logger.d(TAG, "add metric " + String.format("0x%08x", metric.id));
                                
                                profile.addMetric(metric);
                            } else {
                                Logger.e(TAG, "<Metric/> found");
                            }
                        }
                    }
                }                
            }
            
            ok = true;
        } while(false);

        // The merge, swap, save and version write all happen inside this lock, so two updates
        // cannot interleave between these steps.
        if (ok) {            
            synchronized(mProfileMutex) {
                Logger.d(TAG, "start to re-organize metric items");
                
                onUpdateProfile(mProfile, profile); 
                
                // free profile instance if necessary.
                if (mProfile != null) {
                    mProfile.clear();
                }
                mProfile = profile;
                // An update always enables the profile; in the shown code only a stored EnableFlag
                // read by parseProfile can make a profile start disabled.
                mProfile.enable(true);
                
                Logger.d(TAG, "start to save updated profile");
                
                // save updated profile
                storeProfile();
    
                // update profile version tag
                mRegistry.setInt("pv", p_ver);
            }
        }
        
        return ok;
    }
    
    /**
     * Copies the bundled asset ubcprofile.xml into the private profile.xml in 512-byte chunks. The
     * finally block closes whichever streams were opened, and any IOException then propagates to
     * the constructor.
     */
    private void populatePreconfigProfile() throws IOException{
        InputStream assets = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        
        try {    
            // open resource of preconfig profile file.
            assets = mContext.getAssets().open("ubcprofile.xml");
    
            bis = new BufferedInputStream(assets);
            
            // open the private file of output stream.
            File f = mContext.getFileStreamPath(PROFILE);
            fos = new FileOutputStream(f);
    
            byte[] bytes = new byte[512];
            int bytes_read = -1;
            while (true) {
                bytes_read = bis.read(bytes);
                if (bytes_read == -1) {
                    break;
                }
                fos.write(bytes, 0, bytes_read);
            }
            
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
            
            if (bis != null) {
                bis.close();
            }
            
            if (assets != null) {
                assets.close();
            }
        }
        
        return;
    }
    
    // method of profile persistence.
    // save profile bean to the configuration file to ensure the validation 
    // of profile over the times of system reboot.
    private boolean storeProfile() {
        boolean ok = false;
        
        do {
            if (null == mProfile) {
                Logger.d(TAG, "profile instance is empty");
                break;
            }
            
            Document doc = null;
            
            try {
                doc = XmlParser.createDocument();
                
                Element root = XmlParser.createElement(doc, "Profile");
                
                Element stg = XmlParser.createElement(doc, "Settings");
                
                XmlParser.appendChild(stg, "FlowThreshold", 
                    String.valueOf(mProfile.getThroughputThreshold()), doc);
                
                XmlParser.appendChild(root, stg);
                
                Collection metrics_set = mProfile.getMetricsMap().values();
                for (Iterator itr = metrics_set.iterator(); 
                    itr.hasNext(); ) {
                    
                    Metric metric = (Metric)itr.next();
                    
                    Element metric_node = XmlParser.createElement(doc, "Metric");
                    
                    // Ids are written as 0x followed by eight hex digits, for example 43794 as
                    // 0x0000ab12, which toDecNumber turns back into the same number.
                    XmlParser.appendChild(metric_node, "MetricId", String.format("0x%08x", metric.id), doc);
                    
                    XmlParser.appendChild(metric_node, "MetricType", String.valueOf(metric.type), doc);
                                        
                    XmlParser.appendChild(metric_node, "Weight", String.valueOf(metric.weight), doc);
                    
                    // An unlimited MaxItem is written as 2147483647 and read back unchanged,
                    // because only values of zero or below are remapped.
                    XmlParser.appendChild(metric_node, "MaxItem", String.valueOf(metric.maxItem), doc);
                    
                    XmlParser.appendChild(root, metric_node);
                    
                }
                
                XmlParser.appendChild(root, "EnableFlag", 
                    mProfile.isEnabled() ? "true" : "false", doc);
                
                XmlParser.appendChild(doc, root);
                
            } catch (ParserConfigurationException e) {
                Logger.d(TAG, "ParserConfigurationException" + e.getMessage());
                
                break;
            }
                        
            // serialize dom object to file.
            if (doc != null) {                
                try {
                    // create temp file before rename.
                    File tmp_profile = mContext.getFileStreamPath("tmp_profile.xml");
                    XmlParser.transformToFile(tmp_profile, doc);
                    
                    File profile = mContext.getFileStreamPath(PROFILE);
                    // If the rename fails, the temporary file is deleted below, profile.xml keeps
                    // its old content, and ok still becomes true.
                    if (!tmp_profile.renameTo(profile)) {
                        Logger.e(TAG, "Could not rename " + tmp_profile.getName() + " to " + profile.getName() +
                            "!!!");
                    }
                    
                    if (tmp_profile.exists()) {
                        tmp_profile.delete();
                    }
                } catch (TransformerException e) {
                    Logger.d(TAG, "TransformerException" + e.getMessage());
                    
                    break;
                }
            }            
            
            ok = true;
        } while(false);
               
        return ok;
    }

    /**
     * Parses val in base 10 or 16; any other base, or a null val, returns 0. For base 16, every
     * character that is neither a digit nor a-f/A-F is removed first, which strips the x of a 0x
     * prefix. Integer.parseInt throws NumberFormatException on text it cannot read, such as a hex
     * value above 0x7fffffff or a decimal like "12a".
     */
    private static int toDecNumber(String val, int base) {
        int number = 0;
        
        if (null != val) {   
            if (10 == base) {
                number = Integer.parseInt(val);
            } else if (16 == base) {
                String pattern = "[\\D&&[^a-fA-F]]";
                val = val.replaceAll(pattern, "");
                number = Integer.parseInt(val, base);
            }    
        }
        
        return number;
    }

    // getter method of members.
    public UBCProfile getProfile() {
        return mProfile;
    }
    
    /**
     * Returns the queue built by the last parseResponse itself, not a copy, or null when no queue
     * was built.
     */
    public Queue getTaskQueue() {
        if (mTaskQ == null) {
            Logger.d(TAG, "no task");
        }
        
        return mTaskQ;
    }

    /**
     * Returns true only when a profile is loaded, that profile is enabled, and its metrics map has
     * id as a key; a disabled profile rejects every id.
     */
    public boolean isValidMetric (long id) {
        boolean ok = false;
        
        Logger.d(TAG, "isValidMetric(" + String.format("0x%08x", id) + ")?");
        
        do {            
            if (mProfile == null) {
                Logger.e(TAG, "cannot get profile instance");
                break;
            }
            
            // check whether profile is enable.
            if (!mProfile.isEnabled()) {
                Logger.d(TAG, "profile is disabled now");
                break;
            }
            
            HashMap m = mProfile.getMetricsMap();
            if (null == m) {
                Logger.e(TAG, "cannot get metrics map");
                break;
            }
            
            if (m.containsKey(id)) {                
                Logger.d(TAG, "valid metric");
                ok = true;
            } else {
                Logger.d(TAG, "invalid metric");
            }
        } while(false);
        
        return ok;
    }
    
    // method to parse a profile from the given stream.
    public UBCProfile parseProfile(InputStream is) {
        // Parses a stored profile document with its own XmlParser and leaves mParser alone.
        // Returns null when there is no <Profile> element or the stream cannot be parsed, while a
        // non-numeric FlowThreshold throws NumberFormatException to the caller. EnableFlag text
        // "true" in any case enables the profile, and any other text disables it.
        UBCProfile profile = null;
        
        do {
            profile = new UBCProfile();
            
            try {
                XmlParser parser = new XmlParser(is);
                
                // get profile node
                Node prf = parser.getNodeByTagName("Profile");
                
                if (null == prf) {
                    Logger.e(TAG, "<Profile> not found");
                    profile = null;
                    break;
                }
                
                NodeList nl = prf.getChildNodes();
                if (null == nl) {
                    Logger.e(TAG, "<Profile> has no child nodes");
                    profile = null;
                    break;
                }
                
                for (int i=0; i<nl.getLength(); ++i) {
                    Node n = nl.item(i);
                    
                    String name = getNodeName(n);
                    if (null == name) {
                        continue;
                    }
                    
                    if (name.equalsIgnoreCase("Settings")) {
                        String flow_th_str = parser.getTextContentsByTagName(n, "FlowThreshold");
                        if (null != flow_th_str && !flow_th_str.isEmpty()) {
                            profile.setThroughputThreshold(Integer.parseInt(flow_th_str));
                        }
                    }  else if (name.equalsIgnoreCase("EnableFlag")) {
                        String enable_flag_str = getNodeValue(n);
                        if (null != enable_flag_str && !enable_flag_str.isEmpty()) {
                            profile.enable(Boolean.parseBoolean(enable_flag_str));
                        }
                    } else if (name.equalsIgnoreCase("Metric")) {                   
                        Metric metric = parseMetric(n);
                        
                        if (null != metric) {
                            // well parser the metric node,
                            // add it to profile's map.
                            profile.addMetric(metric);
                        }
                    } 
                }                 
            } catch (ParserConfigurationException e) {
                Logger.e(TAG, "<<< ParserConfigurationException >>>");
                profile = null;
                break;
            } catch (SAXException e) {
                Logger.e(TAG, "<<< SAXException >>>");
                profile = null;
                break;
            } catch (IOException e) {
                Logger.e(TAG, "<<< IOException >>>");
                profile = null;
                break;
            }
        } while(false);
        
        return profile;
    }
    
    /**
     * Entry point for a server reply. Returns false for a null stream, or when parsing throws
     * anything, including NumberFormatException from a numeric field. A profile update already
     * made by an earlier Task stays in effect after such a failure, while mTaskQ is left null.
     */
    public boolean parseResponse(InputStream is) {
        boolean ok = false;
        
        do {
            if (is == null) {
                Logger.e(TAG, "parameter is null");
                
                break;
            }
            
            if (null != mParser) {
                mParser = null;
            }
            
            if (null != mTaskQ) {
                mTaskQ.clear();
                mTaskQ = null;
            }
            
            try {
                // init the xml parser.
                mParser = new XmlParser(is);
                
                // retrieve the global settings
                parseGlobalSettings(is);
                
                Queue resp_q = getResponseList(is);
                
                // convert the response queue to task queue.
                mTaskQ = getTaskList(resp_q);
                
                Logger.d(TAG, "how many responses in task = " + mTaskQ.size());
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                
                break;
            }
            
            ok = true;
        } while(false);
        
        return ok;
    }
}
