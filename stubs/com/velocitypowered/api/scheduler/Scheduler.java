// Stand-in for the Velocity API (not served by any reachable registry): called members only.
// Runs tasks on daemon threads; a task's error is printed and a repeating task goes on.
package com.velocitypowered.api.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "velocity-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The plugin argument is ignored here; Velocity's scheduler checks that it is a registered
     * plugin and rejects any other object.
     */
    public TaskBuilder buildTask(Object plugin, Runnable task) {
        return new TaskBuilder(task);
    }

    public class TaskBuilder {
        private final Runnable task;
        private long delay;
        private long repeat;

        private TaskBuilder(Runnable task) {
            this.task = () -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            };
        }

        public TaskBuilder delay(long time, TimeUnit unit) {
            this.delay = unit.toMillis(time);
            return this;
        }

        public TaskBuilder repeat(long time, TimeUnit unit) {
            this.repeat = unit.toMillis(time);
            return this;
        }

        /**
         * Nothing is returned, so a scheduled task cannot be cancelled; Velocity's schedule()
         * returns a ScheduledTask that can be.
         */
        public void schedule() {
            if (repeat > 0) {
                executor.scheduleAtFixedRate(task, delay, repeat, TimeUnit.MILLISECONDS);
            } else {
                executor.schedule(task, delay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
