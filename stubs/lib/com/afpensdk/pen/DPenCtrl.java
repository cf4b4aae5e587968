// Stand-in for the AFPen SDK's pen controller: simulates one connected pen whose dots come from stroke files.
package com.afpensdk.pen;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.afpensdk.pen.penmsg.IAFPenDotListener;
import com.afpensdk.pen.penmsg.IAFPenMsgListener;
import com.afpensdk.pen.penmsg.IAFPenOfflineDataListener;
import com.afpensdk.pen.penmsg.PenMsg;
import com.afpensdk.structure.AFDot;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pen is found by the app's BLE scan; this class plays the pen once connected. System properties:
 * afpen.strokes - file of dots written after each connect, sent to the dot listener;
 * afpen.offline - file of dots kept in the pen's memory, sent on request to the offline listener;
 * afpen.battery - battery level in tenths (default 9).
 * A file has one dot a line: "book page x y pressure type", type down, move or up (or 1, 0, 2);
 * blank lines and lines starting with # are skipped. A relative path is taken from the app's files folder.
 * Every message and dot is delivered in order on one background thread, as a pen's reply: only after
 * the app's call that asked for it has returned (the app calls on the main thread).
 */
public class DPenCtrl {
    public static final int MSG_CONNECTED = 2;
    public static final int MSG_DISCONNECTED = 4;
    public static final int MSG_BATTERY = 7;
    public static final int MSG_OFFLINE_COUNT = 9;
    public static final int MSG_OFFLINE_DONE = 11;

    private static final String TAG = "DPenCtrl";
    /** Records sent in one offline chunk. */
    private static final int OFFLINE_CHUNK = 100;
    private static final DPenCtrl INSTANCE = new DPenCtrl();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "afpen");
        t.setDaemon(true);
        return t;
    });
    private final List<PaperSize> paperSizes = new ArrayList<>();
    private Application context;
    private volatile IAFPenMsgListener listener;
    private volatile IAFPenDotListener dotListener;
    private volatile IAFPenOfflineDataListener offlineListener;
    private volatile boolean connected;
    private boolean jitterFilter;
    /** The pen's offline memory, read from afpen.offline; offlinePath is the file it came from. */
    private List<AFDot> offlineDots = Collections.emptyList();
    private String offlinePath;

    public static DPenCtrl getInstance() {
        return INSTANCE;
    }

    public void setContext(Application context) {
        this.context = context;
    }

    public void setListener(IAFPenMsgListener listener) {
        this.listener = listener;
    }

    public void setOffLineDataListener(IAFPenOfflineDataListener listener) {
        this.offlineListener = listener;
    }

    public void setDotListener(IAFPenDotListener listener) {
        this.dotListener = listener;
    }

    public synchronized void SetPaperSize(ArrayList<PaperSize> sizes) {
        paperSizes.clear();
        paperSizes.addAll(sizes);
    }

    /** When on, a move dot within one unit of the dot before it is dropped. */
    public void enableJitter(boolean enable) {
        jitterFilter = enable;
    }

    /** Starts connecting to the one simulated pen; message 2 follows, then the dots of afpen.strokes. */
    public boolean connect(String mac, String name) {
        if (mac == null || mac.isEmpty()) return false;
        reply(() -> {
            connected = true;
            send(MSG_CONNECTED, new JSONObject());
            List<AFDot> dots;
            try {
                dots = readStrokeFile(System.getProperty("afpen.strokes"));
            } catch (IOException e) {
                Log.e(TAG, "cannot read afpen.strokes", e);
                return;
            }
            for (AFDot dot : dots) {
                IAFPenDotListener l = dotListener;
                if (!connected) break;
                if (l != null) l.onReceiveDot(dot);
            }
        });
        return true;
    }

    public void disconnect() {
        reply(() -> {
            if (!connected) return;
            connected = false;
            send(MSG_DISCONNECTED, new JSONObject());
        });
    }

    /** Answers with message 9: INT_DOTS_MEMORY_OFFSET, the number of records in the pen. */
    public void getOfflineAvailableCnt() {
        reply(() -> {
            if (!connected) return;
            JSONObject content = new JSONObject();
            put(content, "INT_DOTS_MEMORY_OFFSET", offlineMemory().size());
            send(MSG_OFFLINE_COUNT, content);
        });
    }

    public void requestDeleteOfflineData() {
        reply(() -> {
            if (!connected) return;
            offlineMemory();
            offlineDots = Collections.emptyList();
        });
    }

    /** Answers with message 7: INT_BATT_VAL, the level in tenths. */
    public void requestBatInfo() {
        reply(() -> {
            if (!connected) return;
            JSONObject content = new JSONObject();
            put(content, "INT_BATT_VAL", Integer.getInteger("afpen.battery", 9));
            send(MSG_BATTERY, content);
        });
    }

    /** Sends records from (inclusive) to to (exclusive) in chunks, then message 11. */
    public void requestOfflineDataWithRange(int from, int to) {
        reply(() -> {
            if (!connected) return;
            List<AFDot> memory = offlineMemory();
            int end = Math.min(to, memory.size());
            for (int i = Math.max(from, 0); i < end; i += OFFLINE_CHUNK) {
                List<AFDot> chunk = new ArrayList<>(memory.subList(i, Math.min(i + OFFLINE_CHUNK, end)));
                JSONObject info = new JSONObject();
                put(info, "readCnt", chunk.size());
                IAFPenOfflineDataListener l = offlineListener;
                if (l != null) l.offlineDataDidReceivePenData(chunk, info);
            }
            send(MSG_OFFLINE_DONE, new JSONObject());
        });
    }

    /** Runs task on the worker once the main thread is free, so after the app's call has returned. */
    private void reply(Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> worker.execute(task));
    }

    private void send(int type, JSONObject content) {
        IAFPenMsgListener l = listener;
        if (l != null) l.onReceiveMessage(new PenMsg(type, content));
    }

    /** The pen's memory; read again when afpen.offline names another file. */
    private List<AFDot> offlineMemory() {
        String path = System.getProperty("afpen.offline");
        if (path != null && !path.equals(offlinePath)) {
            offlinePath = path;
            try {
                offlineDots = readStrokeFile(path);
            } catch (IOException e) {
                Log.e(TAG, "cannot read afpen.offline", e);
                offlineDots = Collections.emptyList();
            }
        }
        return offlineDots;
    }

    private List<AFDot> readStrokeFile(String path) throws IOException {
        List<AFDot> dots = new ArrayList<>();
        if (path == null || path.isEmpty()) return dots;
        File file = new File(path);
        if (!file.isAbsolute() && context != null) file = new File(context.getFilesDir(), path);
        AFDot previous = null;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\s+");
                if (f.length < 6) throw new IOException("expected book page x y pressure type: " + line);
                AFDot dot = new AFDot();
                dot.book_no = Integer.parseInt(f[0]);
                dot.page = Integer.parseInt(f[1]);
                dot.X = Float.parseFloat(f[2]);
                dot.Y = Float.parseFloat(f[3]);
                dot.reserved1 = Integer.parseInt(f[4]);
                dot.type = dotType(f[5]);
                PaperSize paper = paperOf(dot.book_no, dot.page);
                if (paper != null) {
                    dot.book_width = paper.width;
                    dot.book_height = paper.height;
                }
                if (jitterFilter && dot.type == 0 && previous != null
                        && Math.hypot(dot.X - previous.X, dot.Y - previous.Y) < 1) continue;
                dots.add(dot);
                previous = dot;
            }
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
        return dots;
    }

    private static int dotType(String word) {
        switch (word.toLowerCase(Locale.ROOT)) {
            case "down": return 1;
            case "move": return 0;
            case "up": return 2;
            default: return Integer.parseInt(word);
        }
    }

    /** The size registered for the book and page, else the first one for the book. */
    private synchronized PaperSize paperOf(int book, int page) {
        PaperSize anyPage = null;
        for (PaperSize p : paperSizes) {
            if (p.bookNum != book) continue;
            if (page >= p.pageFrom && page <= p.pageTo) return p;
            if (anyPage == null) anyPage = p;
        }
        return anyPage;
    }

    private static void put(JSONObject o, String key, int value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
