/*
 * Runs a background queue of files that BDAVScanner checks one at a time, reporting each verdict
 * to an OnScanListener. Callers add work through either enqueue method; run wakes every 100 ms
 * and, when pendingCount shows work, scanNext scans the head entry, builds a message from the scan
 * result and threat type, notifies the listener, then removes the entry with deleteEntry. Four
 * parallel lists hold the queue and must stay the same length with matching indexes, which the
 * synchronized add and remove methods keep.
 */
package com.solrelia.smartmedic.core;

import android.os.Handler;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVScanner;
import com.dalleria.mvaccine.crypto.bb;
import com.dalleria.mvaccine.crypto.fb;
import com.solrelia.smartmedic.OnScanListener;

import java.util.ArrayList;

public final class BDScanThread extends Thread {

    /**
     * The polling loop in run continues while this is true.
     */
    boolean running = true;

    /**
     * Counts each entry scanNext has taken, whether or not the scan itself succeeded.
     */
    int scannedCount = 0;

    ArrayList paths = new ArrayList();

    ArrayList scanners = new ArrayList();

    ArrayList names = new ArrayList();

    ArrayList threatIds = new ArrayList();

    /**
     * One listener serves the whole queue: each call to the listener overload of enqueue replaces
     * it, and results go to whichever was stored last.
     */
    OnScanListener listener;

    BDScanThread() {}

    /**
     * Handles at most one entry per call and returns true only when an entry was taken.
     */
    boolean scanNext(){
        boolean work = false;

        if(paths.isEmpty() == false && scanners.isEmpty() == false){
            String path = (String) paths.get(0);
            BDAVScanner scanner = (BDAVScanner) scanners.get(0);
            String name = (String) names.get(0);
            Integer threatId = (Integer) threatIds.get(0);

            scannedCount++;

            // If scanFile throws, ret stays 0 and the file is reported through the final else
            // branch.
            int ret = 0;
            try{
                ret = scanner.scanFile(path, 0);
            }catch (BDAVException e) {
                e.printStackTrace();
            }

            String msg = "";

            if(ret == 2 || ret == 3){ // 위험 파일 발견시
                String str = "";
                if(ret == 2){
                    str = bb.anyValidIdentifierName("");
                }else{
                    str = fb.anyValidIdentifierName("");
                }

                int threatType = scanner.getThreatType();

                // Types 2, 3 and any unlisted type append the bb text, and types 4 and 5 append
                // the fb text; for example, ret 3 with type 4 gives two fb pieces followed by the
                // threat name.
                switch(threatType){
                    case 2: str = new StringBuilder().insert(0, str).append(bb.anyValidIdentifierName("")).toString(); break;
                    case 3: str = new StringBuilder().insert(0, str).append(bb.anyValidIdentifierName("")).toString(); break;
                    case 4: str = new StringBuilder().insert(0, str).append(fb.anyValidIdentifierName("")).toString(); break;
                    case 5: str = new StringBuilder().insert(0, str).append(fb.anyValidIdentifierName("")).toString(); break;
                    default: str = new StringBuilder().insert(0, str).append(bb.anyValidIdentifierName("")).toString(); break;
                }

                msg = new StringBuilder().insert(0, scanner.getThreatName()).toString();
                msg = new StringBuilder().insert(0, str).append(msg).toString();
            }else if(ret == 1){
                msg = fb.anyValidIdentifierName("");
            }else{
                msg = bb.anyValidIdentifierName("");
            }

            final String m1 = new StringBuilder().insert(0, name).append(fb.anyValidIdentifierName("")).append(msg).toString();

            // A message equal to the bb text, ignoring case, is reported as an empty string; any
            // other message gets an fb prefix.
            if(listener != null){
                if(msg.equalsIgnoreCase(bb.anyValidIdentifierName("")) == false){
                    listener.onScanResult(path, new StringBuilder().insert(0, fb.anyValidIdentifierName("")).append(msg).toString());
                }else{
                    listener.onScanResult(path, "");
                }
            }
            // The head entry is removed only after the listener has returned.
            deleteEntry();
            Log.d(bb.anyValidIdentifierName(""), new StringBuilder().insert(0, fb.anyValidIdentifierName("")).append(m1).toString());
            work = true;
        }

        return work;
    }

    synchronized void enqueue(String path, BDAVScanner scanner, String name, int threatId, OnScanListener listener){
        paths.add(path);
        scanners.add(scanner);
        names.add(name);
        threatIds.add(threatId);

        this.listener = listener;
    }

    synchronized void deleteEntry(){
        paths.remove(0);
        scanners.remove(0);
        names.remove(0);
        threatIds.remove(0);
    }

    @Override
    public void run() {
        while(running){
            try {
                // Sleeping on every round keeps the loop from spinning, so at most about ten
                // entries are scanned per second.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(pendingCount() > 0){
                scanNext();
            }

        }
    }

    synchronized int pendingCount(){
        return paths.size();
    }

    /**
     * Adds an entry just like the listener overload, but leaves listener unchanged.
     */
    synchronized void enqueue(String path, BDAVScanner scanner, String name, int threatId, Handler handler){
        paths.add(path);
        scanners.add(scanner);
        names.add(name);
        threatIds.add(threatId);
    }

}
