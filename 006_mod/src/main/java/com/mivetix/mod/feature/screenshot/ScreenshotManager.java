package com.mivetix.mod.feature.screenshot;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the list of screenshot file names, newest first. */
public class ScreenshotManager {
    private static final Logger log = LoggerFactory.getLogger(ScreenshotManager.class);
    private static final CopyOnWriteArrayList<String> screenshots = new CopyOnWriteArrayList<>();
    public static void capture() {
        long ts = System.currentTimeMillis();
        String fn = "screenshot_"+ts+".png";
        screenshots.add(0, fn);
        log.info("Screenshot captured: {}", fn);
    }
    public static void remove(String fn) { screenshots.remove(fn); log.info("Screenshot removed: {}",fn); }
    public static void rename(String o, String n) { for(int i=0;i<screenshots.size();i++) if(screenshots.get(i).equals(o)) { screenshots.set(i,n); break; } }
    public static List<String> getScreenshots() { return List.copyOf(screenshots); }
    public static int size(){return screenshots.size();} public static void clear(){screenshots.clear();}
}
