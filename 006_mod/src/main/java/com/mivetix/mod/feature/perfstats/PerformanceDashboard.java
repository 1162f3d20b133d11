/*
 * Combines a frame-time monitor and a resource monitor behind one object, built lazily as a
 * process-wide singleton by get() or directly through the public constructor. beginFrame forwards
 * frame marks to the frame monitor. snapshot reads three FPS figures and one resource snapshot
 * into an insertion-ordered map, and formatReport prints that map after a title line, one "key:
 * value" line per entry.
 */
package com.mivetix.mod.feature.perfstats;

import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

/** Performance dashboard — aggregates monitor metrics. */
public class PerformanceDashboard {
    /**
     * Volatile so the double-checked locking in get() hands other threads a fully constructed
     * instance.
     */
    private static volatile PerformanceDashboard instance;
    private final FrameTimeMonitor frameTimeMonitor;
    private final ResourceMonitor resourceMonitor;
    public PerformanceDashboard(FrameTimeMonitor ftm, ResourceMonitor rm) {
        this.frameTimeMonitor=ftm; this.resourceMonitor=rm;
    }
    public static PerformanceDashboard get() {
        if (instance==null) {
            synchronized (PerformanceDashboard.class) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from building two dashboards.
                if (instance==null) instance=new PerformanceDashboard(new FrameTimeMonitor(),new ResourceMonitor());
            }
        }
        return instance;
    }
    public FrameTimeMonitor frameTimeMonitor() { return frameTimeMonitor; }
    public ResourceMonitor resourceMonitor() { return resourceMonitor; }
    public void beginFrame() { frameTimeMonitor.beginFrame(); }
    public Map<String,Object> snapshot() {
        // LinkedHashMap keeps insertion order, so formatReport always lists fps first and
        // threadCount last.
        Map<String,Object> data=new LinkedHashMap<>();
        data.put("fps",frameTimeMonitor.currentFps());
        data.put("avgFps",frameTimeMonitor.averageFps());
        data.put("onePercentLow",frameTimeMonitor.onePercentLow());
        ResourceMonitor.ResourceSnapshot rs=resourceMonitor.snapshot();
        data.put("memoryUsedMB",rs.usedMemory()); data.put("memoryTotalMB",rs.totalMemory());
        data.put("cpuLoad",rs.systemLoad()); data.put("threadCount",rs.threadCount());
        return data;
    }
    public String formatReport() {
        StringBuilder sb=new StringBuilder("MiveTix Performance Report\n");
        for (Map.Entry<String,Object> entry : snapshot().entrySet())
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        return sb.toString();
    }
}
