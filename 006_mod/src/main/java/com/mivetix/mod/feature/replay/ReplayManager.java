package com.mivetix.mod.feature.replay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/** Manages replay recording state and the list of recordings. */
public class ReplayManager {
    private static final Logger log = LoggerFactory.getLogger(ReplayManager.class);
    private static final List<String> recordings = new ArrayList<>();
    private static boolean recording = false;
    private static String status = "Ready";
    private static long startTime = 0;
    public static void startRecording() { recording=true; status="Recording..."; startTime=System.currentTimeMillis(); String n="Recording "+(recordings.size()+1); recordings.add(0,n); log.info("Started recording: {}",n); }
    public static void stopRecording() { if(!recording) return; recording=false; long d=(System.currentTimeMillis()-startTime)/1000; status="Ready ("+d+"s)"; log.info("Stopped recording ({}s)",d); }
    public static void deleteRecording(int i) { if(i>=0&&i<recordings.size()){String n=recordings.remove(i);log.info("Deleted recording: {}",n);} }
    public static boolean isRecording(){return recording;} public static String getStatus(){return status;}
    public static List<String> getRecordings(){return List.copyOf(recordings);}
}
