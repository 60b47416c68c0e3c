/*
 * Checks a remote XML version document for a newer build of the installed package. checkForUpdate
 * fetches and parses the document into a map held in a field, and reports whether the remote
 * version code exceeds the local one. Fetches are limited to one per interval through a last-check
 * timestamp in shared preferences. The getters and getApkFileName read that map, so they work only
 * after a call has stored it. getDownloadUrl joins the document's url with the file name chosen
 * from the channel settings.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class UpdateChecker
{

    private final String apkExtension = ".apk";
    private final String appName = "DDBootAnimation";
    /**
     * Equals 86,400,000 ms, one day, the same value checkForUpdate uses as its check interval.
     */
    private final long checkIntervalMs = 0x5265c00L;
    private Context context;
    private final String lastCheckKey = "last_checktime";
    private final String prefsName = "app_update";
    /**
     * Stays null until a document is parsed; a later failed fetch leaves the previous map in
     * place.
     */
    private HashMap versionInfo;
    /**
     * A system property can replace the built-in address of the version document.
     */
    private final String versionUrl = SystemProperties.get("bootanim_update_url", "https://update-server.example/bkt-platform/bootanimation/apps/version.xml");

    public UpdateChecker(Context context1)
    {
        context = context1;
    }

    private String getDefaultChannel()
    {
        return (String)versionInfo.get("usedefaultchannel");
    }

    /**
     * Returns 0 when the package lookup fails, so any positive remote version code counts as
     * newer.
     */
    private static int getVersionCode(Context context1)
    {
        int i = 0;
        try
        {
            i = context1.getPackageManager().getPackageInfo("com.calvilor.bootanimation", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
        }
        return i;
    }

    // Reads the known child elements of the version document's root into a map
    private static HashMap parseVersionXml(InputStream inputstream)
        throws IOException, ParserConfigurationException, SAXException
    {
        HashMap hashmap = new HashMap();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        // Only direct children of the root element are visited; deeper nesting is ignored.
        NodeList nodelist = factory.newDocumentBuilder().parse(inputstream).getDocumentElement().getChildNodes();
        for (int k = 0; k < nodelist.getLength(); k++)
        {
            Node node = nodelist.item(k);
            // Type 1 is an element node; text, comments and whitespace between elements are
            // skipped.
            if (node.getNodeType() != 1)
                continue;
            Element element = (Element)node;
            // Each recognised element stores the value of its first child, normally its text.
            // Unrecognised names are ignored, and a repeated name keeps the last value.
            if ("versionname".equals(element.getNodeName()))
                hashmap.put("versionname", element.getFirstChild().getNodeValue());
            else if ("versioncode".equals(element.getNodeName()))
                hashmap.put("versioncode", element.getFirstChild().getNodeValue());
            else if ("usedefaultchannel".equals(element.getNodeName()))
                hashmap.put("usedefaultchannel", element.getFirstChild().getNodeValue());
            else if ("force".equals(element.getNodeName()))
                hashmap.put("force", element.getFirstChild().getNodeValue());
            else if ("updatetime".equals(element.getNodeName()))
                hashmap.put("updatetime", element.getFirstChild().getNodeValue());
            else if ("url".equals(element.getNodeName()))
                hashmap.put("url", element.getFirstChild().getNodeValue());
            else if ("versiondetail".equals(element.getNodeName()))
                hashmap.put("versiondetail", element.getFirstChild().getNodeValue());
        }
        return hashmap;
    }

    public final String getApkFileName()
    {
        ChannelManager channelmanager = ChannelManager.getInstance(context);
        boolean flag;
        // Channel-specific naming is used unless usedefaultchannel is true, compared
        // case-insensitively.
        if (getDefaultChannel() != null && getDefaultChannel().equalsIgnoreCase("true"))
            flag = true;
        else
            flag = false;
        if (!flag && channelmanager.getStatChannel() != null)
        {
            // Example: version name 1.0, update time 10-20 and channel c1 give
            // DDBootAnimation_1.0_1020_c1.apk.
            return (new StringBuilder("DDBootAnimation_")).append(getVersionName()).append("_").append(getUpdateTime().replaceAll("-", "")).append("_").append(channelmanager.getStatChannel()).append(".apk").toString();
        } else
        {
            return "DDBootAnimation.apk";
        }
    }

    public final boolean checkForUpdate(boolean flag)
    {
        int j = getVersionCode(context);
        if (!flag)
        {
            // Unless forced, check at most once per interval
            long l = context.getSharedPreferences("app_update", 0).getLong("last_checktime", 0L);
            long l1 = System.currentTimeMillis();
            // Unless forced, the fetch is skipped while at most one day has passed. For example, a
            // last check at 1,000 skips every call until the clock passes 86,401,000. A clock
            // earlier than the stored time forces a new check.
            if (l1 - l <= 0x5265c00L && l1 >= l)
                return false;
        }
        try
        {
            URL url = new URL(versionUrl);
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            // Only reads are bounded, by a 5-second timeout; no connect timeout is set.
            httpurlconnection.setReadTimeout(5000);
            try
            {
                // The nested finally blocks close the stream and drop the connection even when
                // parsing throws.
                InputStream inputstream = httpurlconnection.getInputStream();
                try
                {
                    versionInfo = parseVersionXml(inputstream);
                }
                finally
                {
                    inputstream.close();
                }
            }
            finally
            {
                httpurlconnection.disconnect();
            }
        }
        catch (IOException ioexception)
        {
            // Network and parse errors are only logged, and the method falls through to whatever
            // map is stored.
            ioexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        if (versionInfo != null)
        {
            // The timestamp is written whenever a map exists, even one kept from an earlier call
            // after this fetch failed, which restarts the one-day wait.
            context.getSharedPreferences("app_update", 0).edit().putLong("last_checktime", System.currentTimeMillis()).commit();
            // The remote code must be strictly greater than the installed one; equal codes report
            // no update.
            if (Integer.valueOf((String)versionInfo.get("versioncode")).intValue() > j)
                return true;
        }
        return false;
    }

    public final String getDownloadUrl()
    {
        // No separator is inserted between the url value and the file name.
        return (String)versionInfo.get("url") + getApkFileName();
    }

    /**
     * This and the other getters return the raw string from the map, or null when the document
     * lacked that element.
     */
    public final String getForceFlag()
    {
        return (String)versionInfo.get("force");
    }

    public final String getUpdateTime()
    {
        return (String)versionInfo.get("updatetime");
    }

    public final String getVersionDetail()
    {
        return (String)versionInfo.get("versiondetail");
    }

    public final String getVersionName()
    {
        return (String)versionInfo.get("versionname");
    }
}
