/*
 * Runs one database task for a ContentManagerConnectorProviderImpl while keeping a provider-wide
 * transaction tied to the caller that began it. The constructor records the Binder caller's pid
 * and uid and the current thread id. execute compares these with the provider's transaction owner
 * and, on a mismatch, parks the request in cancelQueue until wakeUp releases it. setTask or
 * setTaskOnly must be called before execute, since execute dereferences task.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.util.Log;

class DbRequest{

    /**
     * Thread management object.
     */
    private DatabaseTask task;

    /**
     * Provider implementation.
     */
    final ContentManagerConnectorProviderImpl impl;

    /**
     * sql type.
     */
    int sqlType;

    /**
     * Thread Status.
     */
    private boolean done;

    /**
     * Thread Status.
     */
    private boolean waiting;

    /**
     * Exception.
     */
    SQLiteException error;
    
    /** pid of calling application */
    private int pid;
    
    /** uid of calling application */
    private int uid;
    
    /** thread id */
    private long threadId;

    /**
     * Constructor.
     *
     * @param impl ContentProviderImpl
     */
    public DbRequest(ContentManagerConnectorProviderImpl impl) {
        this.impl = impl;
        pid = -1;
        uid = -1;
        threadId = -1;
        sqlType = impl.SQL_TYPE_OTHER;
        done = false;
        waiting = false;
        error = null;
        // Captured on the constructing thread, so execute judges ownership by who built the
        // request, not by which thread later runs it.
        pid = Binder.getCallingPid();
        uid = Binder.getCallingUid();
        threadId = Thread.currentThread().getId();
    }

    /**
     * Sets the task and its sql type.
     *
     * @param task Thread management object.
     * @param sqlType sql type.
     */
    final void setTask(DatabaseTask task, int sqlType) {
        this.task = task;
        this.sqlType = sqlType;
    }

    /**
     * Database access execution.
     */
    public synchronized void execute() {
        Log.v("ThreadInfo", "pid=" + Binder.getCallingPid() + " uid=" + Binder.getCallingUid() + " threadId=" +Thread.currentThread().getId() + " threadName=" + Thread.currentThread().getName());
        Log.v("ThreadInfo", "mypid=" + pid + " myuid=" + uid + " mythreadId=" + threadId);
        if(impl.isTransaction) {
            // A request from any pid, uid or thread other than the transaction owner must wait;
            // requests from the owner run inside its transaction.
            if ((impl.transactionpid != pid) || (impl.transactionuid != uid || impl.transactionThreadId != threadId)) {
                Log.d(ContentManagerConnectorProviderImpl.LogTag, "reschedule pid=" + pid + " threadid=" + threadId + " sql :" + task.sql);
                waiting = true;
                impl.cancelQueue.add(this);

                while (waiting) {
                    try {
                        // wait releases this object's monitor, letting the synchronized wakeUp
                        // clear waiting; interrupts are logged and the loop keeps waiting.
                        wait();
                    } catch (InterruptedException e) {
                        Log.v(ContentManagerConnectorProviderImpl.LogTag, "Interrupted!");
                    }
                }
                // Re-enters execute so ownership is checked again after waking instead of assuming
                // the transaction has ended.
                execute();
                return;
            }
        }
        if (sqlType == impl.SQL_TYPE_BEGIN_TRANSACTION) {
            impl.beginTransaction(pid, uid, threadId);
        }
        Log.v(ContentManagerConnectorProviderImpl.LogTag, "db=" + task.database.toString());
        // Clears any error from an earlier run before the task runs; only an exception passed to
        // complete after this point is thrown below.
        complete(null);
        task.run();
        // The provider's transaction state is ended after a commit or rollback task has run, even
        // when error is set.
        if (sqlType == impl.SQL_TYPE_COMMIT_TRANSACTION
            || sqlType == impl.SQL_TYPE_ROLLBACK_TRANSACTION) {
            impl.endTransaction();
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * Request complete.
     *
     * @param exception exception.
     */
    public synchronized void complete(SQLiteException exception) {
        error = exception;
        done = true;
        notify();
    }

    /**
     * Sets the task with the default sql type.
     * @param task Thread management object.
     */
    public void setTaskOnly(DatabaseTask task) {
        // Unlike setTask, resets the type, so a reused request does not repeat a begin, commit or
        // rollback step.
        this.task = task;
        sqlType = impl.SQL_TYPE_OTHER;
    }
    
    public synchronized void wakeUp() {
        waiting = false;
        notify();
    }

}
