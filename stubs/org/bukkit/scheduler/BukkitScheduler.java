// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bukkit.plugin.Plugin;

// Sync tasks run on the server's main thread (the one in runMainThread), async ones on a thread pool.
public class BukkitScheduler {

    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor async = (ThreadPoolExecutor) Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(guard(task));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(guard(task));
    }

    // Runs the sync tasks on the calling thread while running says so, then until no task is left (at most 5 s more).
    public void runMainThread(BooleanSupplier running) throws InterruptedException {
        long end = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            Runnable task = mainThread.poll(50, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.run();
            } else if (!running.getAsBoolean()) {
                if (async.getActiveCount() == 0) {
                    return;
                }
                end = Math.min(end, System.currentTimeMillis() + 5000);
            }
        }
    }

    // Lets the async tasks finish (at most 10 s).
    public void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
    }

    // A task's error is printed; the server goes on.
    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                System.out.println("A scheduled task threw an exception");
                e.printStackTrace(System.out);
            }
        };
    }
}
