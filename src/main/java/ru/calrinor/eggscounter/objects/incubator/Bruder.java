/*
 * Keeps a brooder's name, its list of tasks and its timestamped comments. At most one task is
 * started at a time. startBruderTask adds a task only when none is started, and stop and finish
 * act on whichever task is currently started. Finding the current task means a linear scan for the
 * first task that reports isStarted.
 */
package ru.calrinor.eggscounter.objects.incubator;

import com.badlogic.gdx.utils.Array;

public class Bruder {
    private Array<BruderTask> bruderTasks;

    private String name;
    private Array<Comment> comments;

    public Bruder() {
        bruderTasks = new Array<>();
        comments = new Array<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ignored when a started task already exists, so a second start does not add a second active
     * task.
     */
    public void startBruderTask(BruderTask task) {
        if (!hasCurrentTask()) {
            bruderTasks.add(task);
        }
    }

    public void stopBruderTask() {
        if (hasCurrentTask()) {
            getCurrentBruderTask().stop();
        }
    }

    public void finishBruderTask() {
        if (hasCurrentTask()) {
            getCurrentBruderTask().finish();
        }
    }

    /**
     * An id outside 0..size-1 yields a new, unstored BruderTask instead of an exception.
     */
    public BruderTask getBruderTask(int id) {
        if (id >= 0 && id < bruderTasks.size) {
            return bruderTasks.get(id);
        } else {
            return new BruderTask();
        }
    }

    public BruderTask getCurrentBruderTask() {
        for (BruderTask task: bruderTasks) {
            if (task.isStarted()) return task;
        }
        return null;
    }

    public boolean hasCurrentTask() {
        for (BruderTask task: bruderTasks) {
            if (task.isStarted()) return true;
        }
        return false;
    }

    /**
     * Uses an identity search; when no task is started it looks up null, which gives -1 unless the
     * list holds a null.
     */
    public int getCurrentBruderTaskId() {
        return bruderTasks.indexOf(getCurrentBruderTask(), true);
    }

    public Array<Comment> getComments() {
        return comments;
    }

    /**
     * Stamps the comment with the current time in milliseconds.
     */
    public void addComment(String comment) {
        this.comments.add(new Comment(comment, System.currentTimeMillis()));
    }

    /**
     * Returns a new list of the tasks whose state is not 0, meaning the stopped and finished ones.
     */
    public Array<BruderTask> getLastBruderTasks() {
        Array<BruderTask> tasks = new Array<>();
        for (BruderTask task: bruderTasks) {
            if (task.getState() != 0) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public void removeTask(BruderTask task) {
        bruderTasks.removeValue(task, true);
    }
}
