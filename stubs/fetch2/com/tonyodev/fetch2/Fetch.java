// Stand-in for the download manager library (Fetch): downloads URLs to files over OkHttp.
package com.tonyodev.fetch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file at a time on a background thread. Downloads are kept in SharedPreferences,
 * so they survive a restart; one that was running then is queued again.
 */
public class Fetch {

    private final File folder;
    private final SharedPreferences prefs;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fetch");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Item> downloads = new ConcurrentHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The library's Fetch is an interface obtained through Fetch.Impl.getInstance with a
     * FetchConfiguration, and it stores downloads in a database; this Fetch is a plain class built
     * from a context and a download folder.
     */
    public Fetch(Context context, File folder) {
        this.folder = folder;
        prefs = context.getSharedPreferences("com.tonyodev.fetch2", Context.MODE_PRIVATE);
        for (Object value : prefs.getAll().values()) {
            String[] v = ((String) value).split("\n");
            Item d = new Item(v[0], v[1]);
            d.status = Status.valueOf(v[2]);
            d.total = Long.parseLong(v[3]);
            d.done = new File(d.file).length();
            downloads.put(d.id, d);
            if (d.status == Status.QUEUED || d.status == Status.DOWNLOADING) {
                d.status = Status.QUEUED;
                executor.execute(() -> run(d));
            }
        }
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /**
     * The list is returned at once, while the library's getDownloads delivers it through a
     * callback.
     */
    public List<Download> getDownloads() {
        return new ArrayList<>(downloads.values());
    }

    /** file is relative to the folder unless absolute. The same url and file give the same download. */
    public synchronized Download enqueue(String url, String file) {
        // This enqueue takes a url and a file path and returns the download at once, while the
        // library enqueues a Request object and reports the outcome through callbacks.
        File f = new File(file);
        if (!f.isAbsolute()) f = new File(folder, file);
        Item d = new Item(url, f.getAbsolutePath());
        Item old = downloads.get(d.id);
        if (old != null) return old;
        downloads.put(d.id, d);
        set(d, Status.QUEUED, l -> l.onQueued(d));
        executor.execute(() -> run(d));
        return d;
    }

    public synchronized void pause(int id) {
        Item d = downloads.get(id);
        if (d == null || (d.status != Status.QUEUED && d.status != Status.DOWNLOADING)) return;
        set(d, Status.PAUSED, l -> l.onPaused(d));
        if (d.call != null) d.call.cancel();
    }

    public synchronized void resume(int id) {
        Item d = downloads.get(id);
        if (d == null || d.status != Status.PAUSED) return;
        set(d, Status.QUEUED, l -> l.onResumed(d));
        executor.execute(() -> run(d));
    }

    public synchronized void retry(int id) {
        Item d = downloads.get(id);
        if (d == null || d.status != Status.FAILED) return;
        set(d, Status.QUEUED, l -> l.onQueued(d));
        executor.execute(() -> run(d));
    }

    /** Stops the download, forgets it and deletes its file. */
    public synchronized void remove(int id) {
        end(id, Status.REMOVED);
    }

    public synchronized void delete(int id) {
        end(id, Status.DELETED);
    }

    private void end(int id, Status status) {
        Item d = downloads.remove(id);
        if (d == null) return;
        d.status = status;
        if (d.call != null) d.call.cancel();
        // Both remove and delete erase the file here, while in the Fetch library remove keeps the
        // downloaded file and only delete erases it.
        new File(d.file).delete();
        prefs.edit().remove("" + id).apply();
        post(status == Status.REMOVED ? l -> l.onRemoved(d) : l -> l.onDeleted(d));
    }

    private void set(Item d, Status status, Consumer<FetchListener> event) {
        d.status = status;
        prefs.edit().putString("" + d.id, d.url + "\n" + d.file + "\n" + status + "\n" + d.total).apply();
        post(event);
    }

    private synchronized void finish(Item d, Status status) {
        if (d.status == Status.DOWNLOADING) {
            set(d, status, status == Status.COMPLETED ? l -> l.onCompleted(d) : l -> l.onError(d));
        }
    }

    private void post(Consumer<FetchListener> event) {
        main.post(() -> {
            for (FetchListener l : listeners) event.accept(l);
        });
    }

    private void run(Item d) {
        File f = new File(d.file);
        long have = f.length();
        Request.Builder request = new Request.Builder().url(d.url);
        if (have > 0) request.header("Range", "bytes=" + have + "-");
        synchronized (this) {
            if (d.status != Status.QUEUED) return;
            d.status = Status.DOWNLOADING;
            d.call = client.newCall(request.build());
        }
        try (Response response = d.call.execute()) {
            if (response.code() == 416 && have > 0) {
                d.done = d.total = have;
            } else {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                boolean append = response.code() == 206;
                long length = response.body().contentLength();
                d.done = append ? have : 0;
                d.total = length < 0 ? -1 : d.done + length;
                f.getParentFile().mkdirs();
                post(l -> l.onProgress(d));
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(f, append)) {
                    byte[] buffer = new byte[8192];
                    int n, last = d.getProgress();
                    while ((n = in.read(buffer)) != -1 && d.status == Status.DOWNLOADING) {
                        out.write(buffer, 0, n);
                        d.done += n;
                        if (d.getProgress() != last) {
                            last = d.getProgress();
                            post(l -> l.onProgress(d));
                        }
                    }
                }
                if (d.total < 0) d.total = d.done;
            }
            finish(d, Status.COMPLETED);
        } catch (IOException e) {
            finish(d, Status.FAILED);
        }
        if (downloads.get(d.id) != d) f.delete();
    }

    private static class Item implements Download {
        final int id;
        final String url, file;
        volatile Status status = Status.NONE;
        volatile long done, total = -1;
        volatile Call call;

        Item(String url, String file) {
            this.url = url;
            this.file = file;
            this.id = (url + "\n" + file).hashCode();
        }

        @Override public int getId() { return id; }

        @Override public String getUrl() { return url; }

        @Override public String getFile() { return file; }

        @Override public Status getStatus() { return status; }

        @Override public int getProgress() {
            if (status == Status.COMPLETED) return 100;
            return total > 0 ? (int) (done * 100 / total) : -1;
        }
    }
}
